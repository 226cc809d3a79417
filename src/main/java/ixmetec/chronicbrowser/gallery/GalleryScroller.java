/*
 * Keeps the activity in step with the gallery RecyclerView as it scrolls. A drag or a settling
 * fling hides the activity's quick text viewer. Every onScrolled callback picks the event at the
 * middle of the visible range and passes it to the activity's timeline. It also stores the latest
 * horizontal scroll delta in a static field that the adapter reads when it batches image loads.
 */
package ixmetec.chronicbrowser.gallery;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.HistoryData;

public class GalleryScroller extends RecyclerView.OnScrollListener {

	private final InteractActivityNew interactActivityNew;
	/**
	 * This field is static, so it is shared by all instances. It holds the dx of the most recent
	 * onScrolled call, not an absolute offset.
	 */
	private static int currentScrollX ;

	public GalleryScroller(InteractActivityNew interactActivityNew) {
		this.interactActivityNew = interactActivityNew;
	}
	
	public static int getCurrentScrollX() {
		return currentScrollX;
	}


	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		if (newState == RecyclerView.SCROLL_STATE_SETTLING
				|| newState == RecyclerView.SCROLL_STATE_DRAGGING
		) {
			interactActivityNew.hideQuickTextViewer();
		}
		super.onScrollStateChanged(recyclerView, newState);
	}

	private int getMiddlePosition(RecyclerView recyclerView) {
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

		final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
		final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

		// Visible positions 10..14 give 12, and 10..13 give 11 because integer division rounds
		// down. With nothing visible, both ends are NO_POSITION (-1), so the result is -1.
		final int mid = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
		return mid;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		currentScrollX=dx;
		final int middlePosition = getMiddlePosition(recyclerView);

		interactActivityNew.setTimelineEventFromGallery(HistoryData.getEvent(middlePosition));
	}
}
