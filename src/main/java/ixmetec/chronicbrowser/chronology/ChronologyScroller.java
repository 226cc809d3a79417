package ixmetec.chronicbrowser.chronology;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.recyclerview.CenteringRecyclerView;

/**
 * When the chronology comes to rest, the card in its middle becomes the current entity, so the
 * toolbar shows its date and refresh, bookmarks and the other views start from it. The context
 * must be an InteractActivityNew; the list is a CenteringRecyclerView.
 */
public class ChronologyScroller extends RecyclerView.OnScrollListener {

    private final InteractActivityNew interactActivityNew;

    public ChronologyScroller(Context context) {
        this.interactActivityNew = (InteractActivityNew) context;
    }

    /**
     * Nothing changes when no card lies under the middle, e.g. between the columns of a grid.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int position = ((CenteringRecyclerView) recyclerView).getMiddlePosition();
        if (position != RecyclerView.NO_POSITION) {
            interactActivityNew.setCurrentHistoryEntity(HistoryData.getChronologyEvents().get(position));
        }
    }
}
