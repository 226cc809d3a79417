package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * The text of a chronology card. It knows the list position of its card, so a tap on it can find
 * the entity in the chronology.
 */
public class ChronoWebView extends WebView {

    private int position;
    private WikiText wikiText;

    public ChronoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The position in HistoryData's chronology events of the card shown.
     */
    public int getIndex() {
        return position;
    }

    public void setWikiText(WikiText wikiText) {
        this.wikiText = wikiText;
    }
}
