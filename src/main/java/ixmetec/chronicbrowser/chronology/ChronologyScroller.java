package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.model.HistoryData;

/**
 * When the chronology comes to rest, the card in its middle becomes the current entity, so the
 * toolbar shows its date and refresh, bookmarks and the other views start from it. The context
 * must be an InteractActivityNew.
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
        View middle = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2f, recyclerView.getHeight() / 2f);
        if (middle == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(middle);
        if (position != RecyclerView.NO_POSITION) {
            interactActivityNew.setCurrentHistoryEntity(HistoryData.getChronologyEvents().get(position));
        }
    }
}
