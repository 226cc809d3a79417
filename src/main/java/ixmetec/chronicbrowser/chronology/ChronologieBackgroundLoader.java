package ixmetec.chronicbrowser.chronology;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;

/**
 * This class shall create the texts for the chronology-list in a background task
 */
public class ChronologieBackgroundLoader {
    private WikiTextLoader wikiTextLoader;
    private ChronologyViewAdapter chronologyViewAdapter;

    public ChronologieBackgroundLoader(WikiTextLoader wikiTextLoader,ChronologyViewAdapter chronologyViewAdapter) {
        this.wikiTextLoader = wikiTextLoader;
        this.chronologyViewAdapter = chronologyViewAdapter;
    }

    /**
     * Starts a background task that loads the wiki text of the entity into the given holder
     */

    public void loadInBackground(final ChronologyViewAdapter.ChronologyEventHolder chronologyEventHolder, final HistoryEntity historyEntity,
                                 final RecyclerView rv) {

        // historyEntity must not be null, because its wiki id is read before any check.
        Log.i("loadInBackground", historyEntity.getWikiId());
        if (needsToBeLoaded(rv, historyEntity)) {
            // Each call starts its own task bound to this holder and entity.
            new ChronologyWebviewBackgroundLoader(chronologyViewAdapter,wikiTextLoader,chronologyEventHolder, historyEntity).execute(new WikiText(historyEntity));

        }
    }

    /**
     * Checks whether a holder for the entity is among the given adapter positions.
     */
    private boolean holderIsVisible(RecyclerView rv, HistoryEntity historyEntity, int first, int last) {
        // The range is inclusive. Positions with no bound holder return null, fail the instanceof
        // test and are skipped.
        for (int i = first; i <= last; i++)

            if (rv.findViewHolderForAdapterPosition(i) instanceof ChronologyViewAdapter.ChronologyEventHolder) {
                HistoryEntity dat = ((ChronologyViewAdapter.ChronologyEventHolder) (rv.findViewHolderForAdapterPosition(i))).getHistoryEntity();
                Log.i("holderIsVisible",dat.getWikiId());
                // Matching is by wiki id, so a different object with the same id counts as
                // visible.
                if (dat.getWikiId().equals(historyEntity.getWikiId()))
                    return true;
            }
        return false;


    }

    private boolean needsToBeLoaded(RecyclerView rv, HistoryEntity historyEntity) {
        return true;
    }

}
