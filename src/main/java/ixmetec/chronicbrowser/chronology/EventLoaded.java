package ixmetec.chronicbrowser.chronology;

import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * Receives, on the UI thread, a card text loaded in the background.
 */
public interface EventLoaded {
    void loaded(ChronologyViewAdapter.ChronologyEventHolder holder, WikiText wikiText);
}
