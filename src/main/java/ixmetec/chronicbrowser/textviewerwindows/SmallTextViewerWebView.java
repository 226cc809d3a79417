/*
 * WebView subclass that adds no behavior; its three constructors forward to WebView's, so it can
 * be created in code or inflated from XML with attributes and a style.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SmallTextViewerWebView extends WebView {
    public SmallTextViewerWebView(Context context) {
        super(context);
    }

    public SmallTextViewerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallTextViewerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
