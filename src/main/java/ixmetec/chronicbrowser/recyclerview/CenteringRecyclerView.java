package ixmetec.chronicbrowser.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A RecyclerView that brings an item to its middle, for a LinearLayoutManager or a
 * StaggeredGridLayoutManager in either orientation. Near the ends of the list the item goes as
 * far towards the middle as the list can scroll.
 */
public class CenteringRecyclerView extends RecyclerView {

    public CenteringRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the item at position in the middle. A position outside the list is ignored. The jump
     * happens at once, assuming the item is as large as those shown now; once it is laid out, it
     * is moved by what its own size differs.
     */
    public void center(final int position) {
        if (!isInList(position)) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int offset = getOffsetToMiddle(layoutManager);
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
        post(() -> scrollItemToMiddle(position));
    }

    /**
     * Selects the item at position, clamped to the list, and centers it: smoothly when it is at
     * most maxSmoothDistance items from the item now in the middle, at once when it is farther.
     */
    public void setSelection(int position, int maxSmoothDistance) {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }
        int target = Math.max(0, Math.min(position, getAdapter().getItemCount() - 1));
        int middle = getMiddlePosition();
        if (middle != NO_POSITION && Math.abs(target - middle) <= maxSmoothDistance) {
            smoothCenter(target);
        } else {
            center(target);
        }
    }

    /**
     * The first item of which any part shows; the smallest over all columns of a staggered grid.
     * NO_POSITION when nothing shows.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return smallest(((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    /**
     * The first item that shows completely; the smallest over all columns of a staggered grid.
     * NO_POSITION when no item shows completely.
     */
    public int getFirstCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return smallest(((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null));
        }
        return NO_POSITION;
    }

    private boolean isInList(int position) {
        return getAdapter() != null && position >= 0 && position < getAdapter().getItemCount();
    }

    private static int smallest(int[] positions) {
        int result = NO_POSITION;
        for (int position : positions) {
            if (position != NO_POSITION && (result == NO_POSITION || position < result)) {
                result = position;
            }
        }
        return result;
    }

    /**
     * The item under the middle of the view, or NO_POSITION.
     */
    public int getMiddlePosition() {
        View child = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        return child == null ? NO_POSITION : getChildAdapterPosition(child);
    }

    /**
     * Distance from the start of the list to an item of the size of the first one shown, when it
     * sits in the middle; 0 while nothing is shown.
     */
    private int getOffsetToMiddle(LayoutManager layoutManager) {
        if (layoutManager == null || getChildCount() == 0) {
            return 0;
        }
        View shown = getChildAt(0);
        if (layoutManager.canScrollHorizontally()) {
            return (getWidth() - shown.getWidth()) / 2;
        }
        return (getHeight() - shown.getHeight()) / 2;
    }

    private void scrollItemToMiddle(int position) {
        LayoutManager layoutManager = getLayoutManager();
        View item = layoutManager == null ? null : layoutManager.findViewByPosition(position);
        if (item == null) {
            return;
        }
        if (layoutManager.canScrollHorizontally()) {
            scrollBy((item.getLeft() + item.getRight()) / 2 - getWidth() / 2, 0);
        } else {
            scrollBy(0, (item.getTop() + item.getBottom()) / 2 - getHeight() / 2);
        }
    }

    private void smoothCenter(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }
}
