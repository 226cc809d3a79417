package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.HistoryDataService;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * Recycler view that shows the chronology cards.
 */

public class ChronogyView extends CenteringRecyclerView {
    /**
     * Scroll listener registered for the chronology
     */


    private final ChronologyScroller scroller;

    /**
     * Registers its own scroller as a scroll listener and sets an empty click handler; setting any
     * click listener also makes the view clickable, so taps are taken here and nothing happens.
     */
    public ChronogyView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        scroller = new ChronologyScroller(context);
        addOnScrollListener(scroller);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public void setOnClickListener(OnClickListener l) {

        super.setOnClickListener(l);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);

    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    /**
     * Move to next
     */
    public void nextEvent() {
        // Staggered layouts move by the configured column count. Linear layouts go one card back
        // or a column count forward.
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            moveStaggered(getResources().getInteger(R.integer.chronology_horizontal_view_count));
        } else
            nextNormal();
    }

    /**
     * Move to previous
     */
    public void previousEvent() {
        if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            moveStaggered(-getResources().getInteger(R.integer.chronology_horizontal_view_count));

        } else
            previousNormal();
    }

    /**
     * Goto the lefts card. Use the first theoretical element on the screen
     */
    private void previousNormal() {
        int first = ChronologyHelper.getFirstVisibleItemIndex(this);
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(first - 1, 0);
    }


    /**
     * Move by the given number of positions, starting at the first completely
     * visible item if it is also the first visible one, otherwise at the first visible item
     */

    private void moveStaggered(int directionFactor) {
        // Example: first visible 4 and a factor of 3 scrolls to position 7, aligned at offset 0; a
        // negative factor moves back the same way.
        int first = getFirstVisiblePosition();
        int firstFull = getFirstCompletelyVisiblePosition();

        RecyclerView.LayoutManager mgr = getLayoutManager();

        if (first == firstFull) {
            ((StaggeredGridLayoutManager) mgr).scrollToPositionWithOffset(firstFull + directionFactor, 0);
        } else {
            ((StaggeredGridLayoutManager) mgr).scrollToPositionWithOffset(first + directionFactor, 0);
        }
    }

    /**
     * Goto the rights card. First theor. visible Item plus the number of rows
     */
    private void nextNormal() {
        // Example: first visible 10 and a count of 3 scrolls to 13 at offset 0.
        int rows = getResources().getInteger(R.integer.chronology_horizontal_view_count);
        int first = ChronologyHelper.getFirstVisibleItemIndex(this);
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(first + rows, 0);
    }

    /**
     * the center is halfway between the first and the last full visible views
     */
    private int getCurrentIndex() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        // The sum is halved with integer division, so 4 and 9 give 6. If no item is fully visible,
        // both calls return -1 and the result is -1.
        int indexOfMiddle = lm.findLastCompletelyVisibleItemPosition() + lm.findFirstCompletelyVisibleItemPosition();
        indexOfMiddle = indexOfMiddle / 2;
        return indexOfMiddle;
    }

    /**
     * Smoothly scrolls the given number of cards away from the current center
     */
    public void flingFast(int cards) {
        // A negative count scrolls backwards from the current center.
        smoothScrollToPosition(getCurrentIndex() + cards);
    }


    /**
     * Real events and summary events are centered themselves; for anything else
     * the event closest to the current history date is used.
     */
    private HistoryEntity getHistoryEntityForCenteringChronology(HistoryEntity p) {

        // Only real events and summary events are centered as given. Null, eras and any other type
        // fall back to the event nearest the current history date.
        boolean lookForClosestSpecial = ((p == null) ||
                !(((p.getHistoryEntityType() == HistoryEntityType.EVENT) && ((Event) p).isRealEvent()) ||
                p.getHistoryEntityType() == HistoryEntityType.SUMMARYEVENT));

        if (lookForClosestSpecial) {
            return HistoryDataService.getClosestEvent(getEventsOnly(), HistoryState.getHistoryDate());
        }
        return p;
    }

    /**
     * Get a list of events only without story events/eras
     */
    private List<Event> getEventsOnly() {
        List<Event> eventsOnly = new ArrayList<>();
        // Keeps only the EVENT type, so the fallback never lands on a summary event or era. The
        // list is rebuilt on every call.
        for (HistoryEntity entity : HistoryData.getChronologyEvents()) {
            if (entity.getHistoryEntityType() == HistoryEntityType.EVENT)
                eventsOnly.add((Event) entity);
        }
        return eventsOnly;
    }

    /**
     * run Logic to center data
     */
    public void centerHistoryEntity(HistoryEntity p) {

        p = getHistoryEntityForCenteringChronology(p);

        // The index is looked up in the same chronology list, so it refers to the same order used
        // for centering.
        int pos = HistoryData.getHistoryEntityIndex(p, HistoryData.getChronologyEvents());
        center(pos);
    }


    /**
     * Removes the laid out views and centers the current object again
     */
    public void refresh() {
        // Drops the laid-out views without requesting a layout; centering then lays the list out
        // again.
        removeAllViewsInLayout();
        centerHistoryEntity(HistoryState.getCurrentObject());

    }


}
