/*
 * Binds the gallery's Event list to item views. Overview events get the "na" placeholder on yellow
 * with large date labels, built from SummaryLabelCreater when the summary table exists and from
 * the event date otherwise. In the demo version, events outside the demo year range show "???" and
 * a question mark. Other events show their title, a short date and a cached image. On a cache miss
 * the adapter asks BitmapLoader for a batch of uncached ids around the bound position. The loader
 * calls back bitmapLoaded, which rebinds everything so the holders pick up the newly cached
 * bitmaps.
 */
package ixmetec.chronicbrowser.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoadedHandler;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoader;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.version.VersionService;

public class GalleryViewAdapter extends RecyclerView.Adapter<GalleryViewAdapter.ViewHolder>
		implements BitmapLoadedHandler {

	private final DateFormatterService dateFormatterService;
	private List<Event> events;
	private int imageSize;
	/**
	 * The "na" placeholder is fetched once at imageSize in the constructor and reused for both
	 * overview and demo tiles.
	 */
	private Bitmap bmna;

	private BitmapLoader bitmapLoader;

	private final String TAG = "RecyclerAdapter";
	private AppProperties appProperties;
	private final InteractActivityNew interactActivityNew;
	private SummaryLabelCreater summaryLabelCreater;
	private boolean summaryEventsTableExists;

	// data is passed into the constructor
	public GalleryViewAdapter(Context context, List<Event> events, AppProperties appProperties, int imageSize,
							  SummaryLabelCreater summaryLabelCreater, boolean summaryEventsTableExists,
							  ImageFetcher imageFetcher) {
		this.events = events;
		this.appProperties = appProperties;
		this.imageSize = imageSize;
		this.interactActivityNew = (InteractActivityNew) context;
		this.summaryLabelCreater = summaryLabelCreater;
		this.summaryEventsTableExists = summaryEventsTableExists;
		dateFormatterService = new DateFormatterService(context, appProperties.getAppLanguage());
		bmna = imageFetcher.getBitmap("na", imageSize, WebImageType.NORMAL);
		// The adapter passes itself as the BitmapLoadedHandler, so load completion comes back
		// through bitmapLoaded().
		bitmapLoader = new BitmapLoader(this, BitmapCacher.getInstance(), CACHECONTENT.GALLERY, false);
	}

	// inflates the row layout from xml when needed
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.galleryitem, parent, false);
		return new ViewHolder(view);
	}

	// binds the data to the TextView in each row
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final Event event = events.get(position);
		// Overview events take the label layouts; all other events go through the demo check and
		// then the normal title-and-image layout.
		boolean isOverview = event.getEventType() == EventType.OVERVIEW;
		if (isOverview) {
			if (summaryEventsTableExists) {
				setOverviewHolder(holder, event);
			} else {
				setOverviewHolderOld(holder, event);
			}
			// Overview tiles always get the placeholder image and a yellow background, whatever
			// their clickable state.
			holder.imageView.setImageBitmap(bmna);
			holder.imageView.setBackgroundColor(Color.YELLOW);
		} else {
			if (VersionService.isDemoVersion() && ! VersionService.isYearInDemoRange(event.getYear())){
				setEventDemoHolder(holder, event);
				holder.imageView.setImageBitmap(bmna);
				// The listener captures the position at bind time, so a recycled holder is rewired
				// on every bind.
				holder.bigQuestionMarkForDemo.setOnClickListener(view -> interactActivityNew.galleryItemClicked(position));
			} else {
				setEventHolder(holder, event, event.getTitle());
				setImageFromEvent(holder, position);
			}
			int backgroundColor = getBackgroundColor(event);
			holder.imageView.setBackgroundColor(backgroundColor);

		}
		// The image click is reset on every bind, so the listener always reports this holder's
		// current position.
		holder.imageView.setOnClickListener(view -> interactActivityNew.galleryItemClicked(position));
	}

	private int getBackgroundColor(Event event) {
		// Clickable events get a black background, and non-clickable ones get yellow.
		return event.isClickable() ? Color.BLACK : Color.YELLOW;
	}

	private void setImageFromEvent(ViewHolder holder, int position) {
		BitmapCacher bitmapCacher = BitmapCacher.getInstance();
		final String wikiId = events.get(position).getWikiId();
		// A cache hit whose stored bitmap is null still clears the image. No load is started for
		// it, because the id already counts as cached.
		if (bitmapCacher.contains(CACHECONTENT.GALLERY, wikiId)) {
			Bitmap bitmap = bitmapCacher.getBitmap(CACHECONTENT.GALLERY, wikiId);
			if (bitmap != null) {
				holder.imageView.setImageBitmap(bitmap);
			} else {
				holder.imageView.setImageBitmap(null);
			}
		} else {
			// The image is cleared before loading so that a recycled holder does not keep showing
			// the previous item's bitmap.
			holder.imageView.setImageBitmap(null);
			// A new batch starts only after the previous one has finished. Items bound during a
			// load stay blank until the notifyDataSetChanged that follows it rebinds them.
			if (bitmapLoader.finished()) {
				List<String> imagesNotToLoad = getImagesToLoad(position, bitmapCacher, GalleryScroller.getCurrentScrollX());
				// The batch size of 13 matches the cap that getImagesToLoad uses for its list.
				bitmapLoader.loadBitmaps(imagesNotToLoad, 13 , 0, WebImageType.NORMAL);
			}
		}
	}

	/**
	 * get a list of images to load in order to have the visible images and some more
	 * in list without trying to load and blocking the already loaded images
	 */
	private List<String> getImagesToLoad(int position, BitmapCacher bitmapCacher, int currentScrollX) {
		Log.i(TAG, "getImagesToLoad: currentScrollX" + currentScrollX);
		List<String> imagesNotToLoad = new ArrayList<>();
		boolean foundEnoughMissingImages = true;
		int count = 0;
		// The search moves outward from the position, one step each way per pass. Position 20
		// checks 20, then 21 and 19, then 22 and 18, and so on. The loop stops once 13 or more ids
		// are collected or after the pass with count 13, so it covers at most 20-13..20+13.
		// Because each pass can add two ids, the list may end with 14.
		while (foundEnoughMissingImages) {
			addMissingImageWikiId(position + count, bitmapCacher, imagesNotToLoad);
			if (count != 0) {
				addMissingImageWikiId(position - count, bitmapCacher, imagesNotToLoad);
			}
			foundEnoughMissingImages = imagesNotToLoad.size() < 13 && count < 13;
			count++;
		}
		return imagesNotToLoad;
	}

	private void addMissingImageWikiId(int ii, BitmapCacher bitmapCacher, List<String> imagesNotToLoad) {
		// Offsets that fall off either end are skipped, so near the start or end of the list the
		// window becomes one-sided.
		if (ii >= 0 && ii <= events.size() - 1) {
			final String wikiImageId = events.get(ii).getWikiId();
			// Only ids not yet in the GALLERY cache are added, so images already loaded are never
			// requested again.
			if (!bitmapCacher.contains(CACHECONTENT.GALLERY, wikiImageId)) {
				imagesNotToLoad.add(wikiImageId);
			}
		}
	}

	/**
	 * A normal event uses only the title and date views, so all four large label views are hidden.
	 */
	private void setEventHolder(ViewHolder holder, Event event, String title) {
		holder.bigSubLabel.setVisibility(View.INVISIBLE);
		holder.bigLabel.setVisibility(View.INVISIBLE);
		holder.bigSubLabel2.setVisibility(View.INVISIBLE);
		holder.bigLabel2.setVisibility(View.INVISIBLE);
		holder.textView.setVisibility(View.VISIBLE);
		holder.textView.setText(title);
		holder.itemEventyear.setText(dateFormatterService.getDateLabelShortMonth(event.getEventDate(), appProperties.getAppLanguage()));
		holder.itemEventyear.setVisibility(View.VISIBLE);
		holder.bigQuestionMarkForDemo.setVisibility(View.INVISIBLE);
	}

	private void setEventDemoHolder(ViewHolder holder, Event event) {
		holder.bigSubLabel.setVisibility(View.INVISIBLE);
		holder.bigLabel.setVisibility(View.INVISIBLE);
		holder.bigSubLabel2.setVisibility(View.INVISIBLE);
		holder.bigLabel2.setVisibility(View.INVISIBLE);
		holder.textView.setVisibility(View.VISIBLE);
		holder.textView.setText("???");
		holder.itemEventyear.setText(dateFormatterService.getDateLabelShortMonth(event.getEventDate(), appProperties.getAppLanguage()));
		holder.itemEventyear.setVisibility(View.VISIBLE);
		holder.itemEventyear.setText(dateFormatterService.getDateLabelShortMonth(event.getEventDate(), appProperties.getAppLanguage()));
		holder.bigQuestionMarkForDemo.setVisibility(View.VISIBLE);
	}

	private void setOverviewHolder(ViewHolder holder, Event event) {
		holder.textView.setVisibility(View.INVISIBLE);
		holder.bigLabel.setVisibility(View.VISIBLE);
		holder.itemEventyear.setVisibility(View.INVISIBLE);
		holder.bigQuestionMarkForDemo.setVisibility(View.INVISIBLE);
		SummaryLabel summaryLabel = summaryLabelCreater.createLabel(event);
		// With no summary label, every large label is hidden and only the placeholder image
		// remains.
		if (summaryLabel == null) {
			holder.bigSubLabel.setVisibility(View.INVISIBLE);
			holder.bigSubLabel2.setVisibility(View.INVISIBLE);
			holder.bigLabel2.setVisibility(View.INVISIBLE);
			holder.bigLabel.setVisibility(View.INVISIBLE);
		} else {
			// A year-only label uses just bigLabel, which was made visible above.
			if (summaryLabel.onlyYear()) {
				holder.bigSubLabel.setVisibility(View.INVISIBLE);
				holder.bigSubLabel2.setVisibility(View.INVISIBLE);
				holder.bigLabel2.setVisibility(View.INVISIBLE);
				String dputext = summaryLabel.getMainLabel();
				holder.bigLabel.setText(dputext);
			} else {
				// getFirstBig picks which pair of label views shows the main label and the
				// sublabel; the other pair is hidden.
				if (summaryLabel.getFirstBig()) {
					holder.bigSubLabel2.setVisibility(View.INVISIBLE);
					holder.bigLabel2.setVisibility(View.INVISIBLE);
					holder.bigSubLabel.setVisibility(View.VISIBLE);
					holder.bigLabel.setVisibility(View.VISIBLE);
					String dputext = summaryLabel.getMainLabel();
					holder.bigLabel.setText(dputext);
					String sputext = summaryLabel.getSubLabel();
					holder.bigSubLabel.setText(sputext);
				} else {
					holder.bigSubLabel2.setVisibility(View.VISIBLE);
					holder.bigLabel2.setVisibility(View.VISIBLE);
					holder.bigSubLabel.setVisibility(View.INVISIBLE);
					holder.bigLabel.setVisibility(View.INVISIBLE);
					String dputext = summaryLabel.getMainLabel();
					holder.bigLabel2.setText(dputext);
					String sputext = summaryLabel.getSubLabel();
					holder.bigSubLabel2.setText(sputext);
				}
			}
		}
	}

	private void setOverviewHolderOld(ViewHolder holder, Event event) {
		holder.textView.setVisibility(View.INVISIBLE);
		holder.bigSubLabel.setVisibility(View.VISIBLE);
		HistoryDate date = event.getEventDate();
		holder.bigSubLabel2.setVisibility(View.INVISIBLE);
		holder.bigLabel2.setVisibility(View.INVISIBLE);
		holder.bigSubLabel.setVisibility(View.VISIBLE);
		holder.bigLabel.setVisibility(View.VISIBLE);
		// Only years after 1888 get a short month sublabel. Earlier years show the year alone.
		if (date.getYear() > 1888) {
			holder.bigSubLabel.setVisibility(View.VISIBLE);
			holder.bigSubLabel.setText(dateFormatterService.getMonthShort(date.getMonth()));
		} else {
			holder.bigSubLabel.setVisibility(View.INVISIBLE);
		}
		// The year text comes from getYearStringWithBc, and the empty-string prefix makes the
		// argument a String.
		holder.bigLabel.setText(
				"" + dateFormatterService.getYearStringWithBc(
						date.getYear()));
		holder.itemEventyear.setVisibility(View.INVISIBLE);

	}

	// total number of rows
	@Override
	public int getItemCount() {
		return events.size();
	}

	@Override
	public void bitmapLoaded() {
		// Rebinding every item makes each visible holder read its bitmap from the cache again.
		notifyDataSetChanged();
	}

	// stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView bigLabel2;
		private ImageView imageView;
		private TextView textView;
		private TextView bigLabel;
		private TextView bigSubLabel;
		private TextView bigSubLabel2;
		private TextView itemEventyear;
		private TextView bigQuestionMarkForDemo;

		/**
		 * Each holder looks up its child views once, and the bind methods then only toggle their
		 * visibility and text.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.gallery_item_image);
			textView = itemView.findViewById(R.id.gallery_item_title);
			bigQuestionMarkForDemo = itemView.findViewById(R.id.gallery_item_questionmark);
			bigLabel = itemView.findViewById(R.id.gallery_item_label);
			bigSubLabel = itemView.findViewById(R.id.gallery_item_sublabel);
			bigLabel2 = itemView.findViewById(R.id.gallery_item_label2);
			bigSubLabel2 = itemView.findViewById(R.id.gallery_item_sublabel2);
			itemEventyear = itemView.findViewById(R.id.gallery_item_eventyear);
		}
	}
}
