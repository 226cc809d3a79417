package ixmetec.chronicbrowser.textviewer;

/**
 * Receives, on the UI thread, the text that LoadWikiTextInBackgroundTextViewer loaded.
 */
public interface LoadTextBackgroundHandler {
    void update(WikiText wikiText);
}
