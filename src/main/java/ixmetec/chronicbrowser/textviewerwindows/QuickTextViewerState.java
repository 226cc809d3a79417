/*
 * Holds the quick text viewer's current WikiText and a flag for a load in progress, as plain
 * fields with accessors and no synchronization.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import ixmetec.chronicbrowser.textviewer.WikiText;

public class QuickTextViewerState {
    WikiText wikiText;
    /**
     * Starts false until a caller marks a load as running.
     */
    private boolean isQuickTextViewerLoading = false;

    public WikiText getWikiText() {
        return wikiText;
    }

    public void setWikiText(WikiText wikiText) {
        this.wikiText = wikiText;
    }

    public boolean isQuickTextViewerLoading() {
        return isQuickTextViewerLoading;
    }

    public void setQuickTextViewerLoading(boolean quickTextViewerLoading) {
        isQuickTextViewerLoading = quickTextViewerLoading;
    }
}
