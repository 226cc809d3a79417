/*
 * Fills the bookmark dialog's list rows. For each bookmark subclass it chooses the type icon, the
 * date label, the title, the extra info line and a thumbnail. The trashcan is wired to remove the
 * bookmark through the dialog. A row click clears the access history, asks the hosting
 * InteractActivityNew to show the bookmarked view, and always dismisses the dialog. Date ranges
 * for themes and phases and the thumbnails' events are looked up in HistoryData, and the images
 * come from ImageFetcher.
 */
package ixmetec.chronicbrowser.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class BookmarkListAdapter extends ArrayAdapter<Bookmark> {

    private int resourceLayout;
    private Context context;
    private List<Bookmark> bookmarksList;
    private String imagePath;
    private final int imageSize;
    private AccessHistoryService accessHistoryService;
    private BookmarksDialog bookmarksDialog;

    private DateFormatterService dateFormatterService;
    private final ImageFetcher imageFetcher;

    public BookmarkListAdapter(final Context context, final BookmarksDialog bookmarksDialog, final int resource, final List<Bookmark> objects, final String imagePath, final DateFormatterService dateFormatterService, final AccessHistoryService accessHistoryService, final AppProperties appProperties) {
        super(context, resource, objects);

        this.bookmarksDialog = bookmarksDialog;
        this.resourceLayout = resource;
        this.context = context;
        this.bookmarksList = objects;
        this.imagePath = imagePath;
        // The dimension resource is returned in pixels as a float; the cast truncates it for use
        // as the fetch size.
        this.imageSize = (int) context.getResources().getDimension(R.dimen.bookmark_image_size);
        this.dateFormatterService = dateFormatterService;
        this.accessHistoryService = accessHistoryService;
        this.imageFetcher = ImageFetcher.getInstance(appProperties);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return bookmarksList == null ? 0 : bookmarksList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View bookmarkItem = convertView;

        // Recycled rows are reused; only a missing row is inflated, and it is inflated without a
        // parent.
        if (bookmarkItem == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(context);
            bookmarkItem = vi.inflate(resourceLayout, null);
        }

        final Bookmark bookmark = getItem(position);

        if (bookmark != null) {
            // The variable names are crossed with their ids: tvDate holds the title view and
            // tvPhaseTitle holds the date view.
            TextView tvDate = bookmarkItem.findViewById(R.id.bookmark_row_title);
            TextView tvPhaseTitle = bookmarkItem.findViewById(R.id.bookmark_row_date);
            ImageView imageView = bookmarkItem.findViewById(R.id.bookmark_trashcan);
            ImageView ivTypeIcon = bookmarkItem.findViewById(R.id.bookmark_type_icon);
            TextView tvAdditionalInfo = bookmarkItem.findViewById(R.id.bookmark_additional_info);

            setTypeIcon(ivTypeIcon, bookmark);

            // The listener captures this position's bookmark and is set again on every getView, so
            // a recycled row acts on its current item.
            imageView.setOnClickListener(v -> bookmarksDialog.removeBookmark(bookmark));

            tvPhaseTitle.setText(getDateLabel(bookmark));

            final String bookmarkTitle = bookmark.getTitle();
            if (bookmark instanceof TimelineBookmark) {
                tvDate.setText(bookmarkTitle);
                final String wikiId = ((TimelineBookmark) bookmark).getWikiId();
                setImage(bookmarkItem, wikiId);
                tvAdditionalInfo.setText("");
            } else if (bookmark instanceof WorldmapBookmark) {
                tvDate.setText(bookmarkTitle);
                final WorldmapBookmark worldmapBookmark = (WorldmapBookmark) bookmark;
                tvAdditionalInfo.setText(worldmapBookmark.getMapInfo());
                final String wikiId = worldmapBookmark.getWikiId();
                setImage(bookmarkItem, wikiId);
            } else if (bookmark instanceof TextBookmark) {
                tvDate.setText(bookmarkTitle);
                final TextBookmark textBookmark = (TextBookmark) bookmark;
                tvAdditionalInfo.setText(textBookmark.getTitle());
                final String wikiId = textBookmark.getWikiId();
                setImage(bookmarkItem, wikiId);
            } else if (bookmark instanceof ChronologyBookmark) {
                // Chronology titles are passed through SummaryEventTitleCreator before display,
                // unlike the other kinds.
                tvDate.setText(SummaryEventTitleCreator.createTitle(bookmarkTitle, 10));
                tvAdditionalInfo.setText("");
                final String wikiId = ((ChronologyBookmark) bookmark).getWikiId();
                setImage(bookmarkItem, wikiId);
            }
        }

        // The history is cleared before the jump so that back navigation starts from the bookmark.
        // The cast needs the context to be InteractActivityNew; any exception, including a
        // ClassCastException, is printed, and the dialog is dismissed either way.
        bookmarkItem.setOnClickListener(v -> {
            accessHistoryService.clearHistory();
            try {
                ((InteractActivityNew) context).showViewFromBookmark(bookmark);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                bookmarksDialog.dismiss();
            }
        });

        return bookmarkItem;
    }

    /**
     * Wikipedia-reference text bookmarks get an empty label, while map-theme and phase text
     * bookmarks show a "from - to" range taken from their HistoryData entity. The checks run in
     * that order, and all other bookmarks use their own date. The casts assume that HistoryData
     * returns an entity of the requested type for that wiki id.
     */
    private String getDateLabel(final Bookmark bookmark) {
        if (bookmark instanceof TextBookmark) {
            final TextBookmark textBookmark = (TextBookmark) bookmark;
            if (textBookmark.isWikipediaReference()) {
                return "";
            }
            if (textBookmark.isMapTheme()) {
                final Theme theme = (Theme) HistoryData.getHistoryEntity(textBookmark.getWikiId(), HistoryEntityType.MAPTHEME);
                return dateFormatterService.getDateLabelShort(theme.getDateFrom()) + " - " + dateFormatterService.getDateLabelShort(theme.getDateTo());
            }

            if (textBookmark.isPhase()) {
                final Phase phase = (Phase) HistoryData.getHistoryEntity(textBookmark.getWikiId(), HistoryEntityType.PHASE);
                return dateFormatterService.getDateLabelShort(phase.getDateFrom()) + " - " + dateFormatterService.getDateLabelShort(phase.getDateTo());
            }
        }

        return dateFormatterService.getDateLabelShort(bookmark.getHistoryDate());
    }

    private void setTypeIcon(final ImageView icon, final Bookmark bookmark) {
        if (bookmark instanceof TimelineBookmark) {
            icon.setImageResource(R.drawable.ic_timeline);
        } else if (bookmark instanceof WorldmapBookmark) {
            icon.setImageResource(R.drawable.ic_world);
        } else if (bookmark instanceof TextBookmark) {
            icon.setImageResource(R.drawable.ic_book);
        } else if (bookmark instanceof ChronologyBookmark) {
            icon.setImageResource(R.drawable.ic_chronology);
        }
    }

    private void setImage(final View bookmarkItem, final String wikiId) {
        final ImageView ivImage = bookmarkItem.findViewById(R.id.bookmark_row_icon);
        // The ic_bookmark fallback is shown when there is no wiki id, no event for it, an empty
        // image name, or a null bitmap.
        if (wikiId == null || wikiId.isEmpty()) {
            ivImage.setImageResource(R.drawable.ic_bookmark);
            return;
        }

        final Event event = HistoryData.getEvent(wikiId);

        if (event == null || event.getImageName().isEmpty()) {
            ivImage.setImageResource(R.drawable.ic_bookmark);
        } else {
            // The fetch is keyed by the event's wiki id rather than its image name, and runs
            // synchronously while the row is built.
            final Bitmap bitmap = imageFetcher.getBitmap(event.getWikiId(), imageSize, WebImageType.SMALL);
            if (bitmap == null) {
                ivImage.setImageResource(R.drawable.ic_bookmark);
            } else {
                ivImage.setImageBitmap(bitmap);
            }
        }
    }
}
