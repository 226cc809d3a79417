package ixmetec.chronicbrowser.chronology;

import android.os.AsyncTask;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;

/**
 * Loads the text of one chronology card off the UI thread and hands it to EventLoaded for the
 * holder it was started for. An AsyncTask runs only once, so each card load is a new instance.
 */
public class ChronologyWebviewBackgroundLoader extends AsyncTask<WikiText, Void, WikiText> {

    private final EventLoaded eventLoaded;
    private final WikiTextLoader wikiTextLoader;
    private final ChronologyViewAdapter.ChronologyEventHolder holder;
    private final HistoryEntity historyEntity;

    public ChronologyWebviewBackgroundLoader(EventLoaded eventLoaded, WikiTextLoader wikiTextLoader,
                                             ChronologyViewAdapter.ChronologyEventHolder holder,
                                             HistoryEntity historyEntity) {
        this.eventLoaded = eventLoaded;
        this.wikiTextLoader = wikiTextLoader;
        this.holder = holder;
        this.historyEntity = historyEntity;
    }

    /**
     * The loader may return another WikiText (demo texts) or none; none becomes an empty text of
     * the entity, which the card shows as "no text found".
     */
    @Override
    protected WikiText doInBackground(WikiText... wikiTexts) {
        WikiText loaded = wikiTextLoader.loadWikiText(wikiTexts[0]);
        return loaded != null ? loaded : new WikiText(historyEntity);
    }

    @Override
    protected void onPostExecute(WikiText wikiText) {
        eventLoaded.loaded(holder, wikiText);
    }
}
