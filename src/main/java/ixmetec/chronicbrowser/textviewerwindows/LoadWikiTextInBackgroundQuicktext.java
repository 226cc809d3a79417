/*
 * Loads a WikiText off the UI thread for the quick text viewer and hands the result back on the UI
 * thread. The constructor builds a WikiTextLoader set to the quick viewer type, using the
 * application's database functions. doInBackground passes the single input item to that loader,
 * and onPostExecute forwards the loaded text to the supplied QuickTextViewerInterface.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.content.res.Resources;
import android.os.AsyncTask;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;

public class LoadWikiTextInBackgroundQuicktext extends AsyncTask<WikiText, Void, WikiText> {

    private WikiTextLoader wikiTextLoader;
    private QuickTextViewerInterface quickTextViewerInterface;
    private ChronicaApplication chronicaApplication;


    public LoadWikiTextInBackgroundQuicktext(QuickTextViewerInterface quickTextViewerInterface, AppProperties appProperties, Resources resources, TextViewerOptions textViewerOptions) {
        this.quickTextViewerInterface = quickTextViewerInterface;
        chronicaApplication = ChronicaApplication.getInstance();
        wikiTextLoader = new WikiTextLoader(appProperties, chronicaApplication.getDatabaseFunctions(), WikiTextLoader.ViewerType.QUICKTEXTVIEWER, resources, textViewerOptions);
    }

    @Override
    protected WikiText doInBackground(WikiText... wikiTextArray) {
        // Only the first argument is used, so execute must be given at least one WikiText or this
        // index throws.
        WikiText wikiText = wikiTextArray[0];
        return wikiTextLoader.loadWikiText(wikiText);
    }


    @Override
    protected void onPostExecute(WikiText wikiText) {
        quickTextViewerInterface.receiveWikitextForQuickTextViewer(wikiText);
        super.onPostExecute(wikiText);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Returns an empty string when index is past the last section, e.g. index 3 with three
     * sections; otherwise that section's wikitext.
     */
    private String getSectionText(WikiText wikiText, int index) {
        if(wikiText.getWikisections().size() > index) {
            return wikiText.getSection(index).getWikitext();
        }
        return "";
    }



}
