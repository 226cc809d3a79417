/*
 * Loads a WikiText off the UI thread and hands the result to a LoadTextBackgroundHandler on the UI
 * thread. The constructor builds a WikiTextLoader for the text viewer. doInBackground passes the
 * given WikiText through that loader, and onPostExecute passes the loaded object to the handler's
 * update. The private helpers for section text, language-specific excluded sections and emptiness
 * are not part of that flow.
 */
package ixmetec.chronicbrowser.textviewer;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.options.TextViewerOptions;

public class LoadWikiTextInBackgroundTextViewer extends AsyncTask<WikiText, Void, WikiText> {
    private LoadTextBackgroundHandler loadTextBackgroundHandler;
    private WikiTextLoader wikiTextLoader;

    public LoadWikiTextInBackgroundTextViewer(LoadTextBackgroundHandler loadTextBackgroundHandler, AppProperties appProperties, Resources resources, TextViewerOptions textViewerOptions) {
        this.loadTextBackgroundHandler = loadTextBackgroundHandler;
        // The loader is built once per task and takes its database access from the application's
        // global instance.
        wikiTextLoader = new WikiTextLoader(appProperties, ChronicaApplication.getInstance().getDatabaseFunctions(), WikiTextLoader.ViewerType.TEXTVIEWER, resources, textViewerOptions);
    }

    @Override
    protected WikiText doInBackground(WikiText... params) {
        // Only the first argument is read, so execute must be given at least one WikiText.
        WikiText wikiText = params[0];
        wikiText = wikiTextLoader.loadWikiText(wikiText);
        return wikiText;
    }

    @Override
    protected void onPostExecute(WikiText wikiText) {
        // onPostExecute runs on the UI thread, so the handler may change views directly.
        loadTextBackgroundHandler.update(wikiText);
        super.onPostExecute(wikiText);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * An index at or past the section count gives an empty string; for example, with 3 sections,
     * index 3 returns "".
     */
    private String getSectionText(WikiText wikiText, int selectedsection) {
        if (wikiText.getWikisections().size() > selectedsection)
            return wikiText.getSection(selectedsection).getWikitext();
        else
            return "";
    }


    /**
     * Only the language code "it" yields names: six lowercased section names. Every other code
     * gets an empty list.
     */
    private List<String> getExcludeSections(String textsprache) {
        List<String> excludes = new ArrayList<>();
        if (textsprache.equals("it")) {
            excludes.add("Altri_progetti".toLowerCase());
            excludes.add("iconografia".toLowerCase());
            excludes.add("Voci_correlate".toLowerCase());
            excludes.add("Collegamenti_esterni".toLowerCase());
            excludes.add("Bibliografia".toLowerCase());
            excludes.add("Onorificenze".toLowerCase());
        }
        return excludes;
    }

    private boolean isWikiTextEmpty(WikiText wikiText) {
        // A null WikiText and one with zero sections both count as empty.
        return wikiText == null || wikiText.getWikisections().size() <= 0;
    }


}
