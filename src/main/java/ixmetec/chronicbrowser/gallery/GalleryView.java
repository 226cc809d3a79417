/*
 * A centering RecyclerView for the event gallery that creates and registers its own
 * GalleryScroller when it is constructed. Because of that, it must be inflated with an
 * InteractActivityNew as its context. Navigation works from the LinearLayoutManager's visible
 * range. The step methods smooth-scroll one item past the visible edge, and the jump methods
 * offset from the centre index and call setSelection. centerHistoryEntity centres an event by its
 * index in HistoryData.
 */
package ixmetec.chronicbrowser.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class GalleryView extends CenteringRecyclerView {

	private Integer selectedItem = null;
	private final GalleryScroller scroller;

	public GalleryScroller getScroller() {
		return scroller;
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This cast throws ClassCastException if the view is inflated in any context other than
		// InteractActivityNew.
		scroller = new GalleryScroller((InteractActivityNew) context);
		addOnScrollListener(scroller);

		setOnClickListener(view -> {
		});
	}

	public Integer getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Integer selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	@Override
	public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
		super.addOnScrollListener(listener);
	}

	@Override
	public void scrollToPosition(int position) {
		super.scrollToPosition(position);
	}

	public void nextEvent() {
		RecyclerView.LayoutManager layoutManager = getLayoutManager();
		int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		// Scrolling to one past the last visible item brings the next item into view from the
		// right.
		smoothScrollToPosition(lastVisibleItemPosition + 1);
	}

	public void previousEvent() {
		RecyclerView.LayoutManager layoutManager = getLayoutManager();
		int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		// The guard keeps the target from going negative at the start of the list, and it also
		// skips the NO_POSITION (-1) case.
		if (firstVisibleItemPosition > 0) {
			smoothScrollToPosition(firstVisibleItemPosition - 1);
		}
	}

	public void jumpNextEvent(int count) {
		// The target is relative to the centre index from getCurrentIndex, so count 5 with centre
		// 12 selects item 17.
		final int newItem = getCurrentIndex() + count;
		setSelection(newItem, 2);
	}

	public void jumpPreviousEvent(int count) {
		final int newItem = getCurrentIndex() - count;
		setSelection(newItem, 2);
	}

	private int getCurrentIndex() {
		RecyclerView.LayoutManager layoutManager = getLayoutManager();
		int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
		int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
		// Completely visible items 4..8 give 6. If no item is completely visible, both ends are -1
		// and the result is -1.
		return (lastCompletelyVisibleItemPosition + firstCompletelyVisibleItemPosition) / 2;
	}

	public void flingFast(int count) {
		final int newItem = getCurrentIndex() + count;
		try {
			smoothScrollToPosition(newItem);
		}
		catch (Error e) {
			Log.e("GalleryView: ", "error: " + e.getMessage());
		}
	}

	public void centerHistoryEntity(HistoryEntity historyEntity) {
		// Only EVENT entities are centred. Any other entity type is ignored.
		if(historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
			center(HistoryData.getEventIndex((Event)historyEntity,HistoryData.getEvents()));
		}
	}
}
