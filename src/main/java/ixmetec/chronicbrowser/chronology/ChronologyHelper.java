package ixmetec.chronicbrowser.chronology;

import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;

/**
 * Positions in the chronology list.
 */
public class ChronologyHelper {

    /**
     * The first card of which any part shows, in a single list or a grid.
     */
    public static int getFirstVisibleItemIndex(CenteringRecyclerView recyclerView) {
        return recyclerView.getFirstVisiblePosition();
    }
}
