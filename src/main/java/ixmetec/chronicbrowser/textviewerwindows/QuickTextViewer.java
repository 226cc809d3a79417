/*
 * Shows a short HTML text in a floating, non-modal dialog whose card grows to fit its content, up
 * to a fraction of the screen height. The constructor sets the layout, finds the views, then
 * configures the WebView and the colors, in that order, since the later steps use the views found
 * first. Callers fill the dialog through setTitle, setDate and setText, place it with setSize or
 * setPosition, and show it. After setText loads the HTML, onPageFinished asks the page for its
 * body height through the WebViewResizer JavaScript bridge, which resizes the scroll container.
 * Touches that do not land on links open the hosting activity's full text viewer, while link URLs
 * are routed by their prefix.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.net.URLDecoder;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewState;

public class QuickTextViewer extends Dialog {

    /**
     * Hex form of the link color, computed once in the constructor and injected into every text
     * passed to setText.
     */
    private final String linkColorAsHex;
    /**
     * Vertical offset applied by setPosition(int) for top gravity: the toolbar height plus the tab
     * bar height, in pixels as returned by getDimension.
     */
    private final float marginTop;
    private View scrollView;
    private WebView webView;
    private CardView cardView;
    private TextView date, title;
    private ImageView options;
    private VersionService versionService;
    private Context context;
    private QuickTextViewerInterface quickTextViewerInterface;

    private AppProperties appProperties = AppProperties.getInstance();
    private TextViewerOptions textViewerOptions;
    private FontManager fontManager;
    /**
     * Changed only by setVisible and hideDialog; invalidate re-shows the dialog only while this is
     * true.
     */
    private boolean visible = false;

    public QuickTextViewer(Context context, QuickTextViewerInterface quickTextViewerInterface, TextViewerOptions textViewerOptions, VersionService versionService, FontManager fontManager) {
        super(context);
        this.context = context;
        this.quickTextViewerInterface = quickTextViewerInterface;
        this.versionService = versionService;
        // Must come before assignViews, because findViewById finds nothing until the layout is
        // set.
        setContentView(R.layout.quicktextviewerlayout);
        marginTop = context.getResources().getDimension(R.dimen.toolbar_height) + context.getResources().getDimension(R.dimen.toolbar_tabs_height);
        this.textViewerOptions = textViewerOptions;
        this.fontManager = fontManager;
        assignViews();
        // Relies on the views from assignViews; webView, title, date and options would still be
        // null before it.
        setWebViewProps(context, quickTextViewerInterface);
        setColors();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it instead
        // of swallowing them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // A transparent window background leaves only the card's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        linkColorAsHex = TextViewerHelper.getHexTextColor(context.getResources().getColor(R.color.text_link_color));
    }

    private void setWebViewProps(Context context, QuickTextViewerInterface quickTextViewerInterface) {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        String summary = "No Text";
        // Placeholder content shown until setText loads real text.
        webView.loadData(summary, "text/html", "utf-8");
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the height callback that onPageFinished runs through the
        // WebViewResizer bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Exposed to page scripts under this name, which must match the name used in the
        // javascript: URL in onPageFinished.
        webView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");

        //clicking anywhere opens the textviewer
        webView.setOnTouchListener((view, event) -> {
            // The dialog's context must be an InteractActivityNew, because it is cast on every
            // touch. Returning false lets the WebView still handle the touch, so scrolling and
            // link clicks keep working.
            showInTextviewer((InteractActivityNew) context, event);
            return false;
        });
        // These three listeners return true, so these views never handle the touch themselves.
        title.setOnTouchListener((view, event) -> showInTextviewer((InteractActivityNew) context, event));
        date.setOnTouchListener((view, event) -> showInTextviewer((InteractActivityNew) context, event));
        options.setOnTouchListener((view, event) -> showInTextviewer((InteractActivityNew) context, event));


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //resize the card to the height of the content using javascript
                webView.loadUrl("javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
                super.onPageFinished(view, url);
                // Posted to the view's message queue, so the reset to the top runs after this
                // callback has returned.
                webView.post(() -> webView.scrollTo(0, 0));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by prefix, so both http and https links load inside this same
                // WebView rather than in a separate browser.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                    return true;
                }
                // The rest of the URL is decoded and looked up as an event name. Overview events
                // open a summary quick text and other events a wiki quick text, while unknown or
                // non-clickable events only show a toast. Every such link is consumed.
                if (url.startsWith("chronica:")) {
                    String eventName = URLDecoder.decode(url.replace("chronica:", ""));
                    Event event = HistoryData.getEvent(eventName);
                    if ((event != null) && event.isClickable()) {
                        if (event.isOverview()) {
                            quickTextViewerInterface.showSummaryQuickText(event);
                        } else {
                            quickTextViewerInterface.showWikiQuickText(event, null);
                        }
                    } else
                        Toast.makeText(context, "No Data in this version.", Toast.LENGTH_LONG).show();
                    return true;
                }
                if (url.startsWith("wikipedia:")) {
                    // For example, "wikipedia:Roman_Empire" gives the title "Roman_Empire" and the
                    // display name "Roman Empire".
                    String title = URLDecoder.decode(url.replace("wikipedia:", ""));
                    WikipediaEntity wikiEntity = new WikipediaEntity(title, title.replace("_", " "), null);
                    quickTextViewerInterface.showWikiQuickText(wikiEntity, null);
                    return true;
                }
                if (url.startsWith("quellverweis:")) {
                    //source references are consumed without action
                    return true;
                }
                // Unmatched URLs are logged and left to the default client behavior.
                Log.v("testURL", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    /**
     * Opens the full text viewer for the currently selected entity when a touch ends (ACTION_UP)
     * and the WebView's hit test has no extra, such as a link URL; link taps are left to
     * shouldOverrideUrlLoading. It always returns true, but the WebView listener discards that
     * value.
     */
    private boolean showInTextviewer(InteractActivityNew context, MotionEvent event) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getExtra() == null) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                context.showCurrentSelectedEntityInTextviewer();
        }
        return true;
    }

    /**
     * Caps the card height at the screen height divided by 2.3, so a 2300 px tall screen gives
     * 1000 px.
     */
    private int getHalfeScreen() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        double d = displayMetrics.heightPixels;
        return (int) (d / 2.3);
    }

    private void assignViews() {
        webView = findViewById(R.id.mywebview);
        title = findViewById(R.id.quicktext_title);
        date = findViewById(R.id.quicktext_date);
        cardView = findViewById(R.id.quicktext_card);
        scrollView = findViewById(R.id.quicktext_scrollview);
        options = findViewById(R.id.textViewOptions);
    }


    /**
     * Gives the card, WebView, date and title one background color; setText runs it again before
     * each load.
     */
    private void setColors() {
        int backGroundColor = context.getResources().getColor(R.color.quicktext_back_ground_color);
        cardView.setCardBackgroundColor(backGroundColor);
        webView.setBackgroundColor(backGroundColor);
        date.setBackgroundColor(backGroundColor);
        title.setBackgroundColor(backGroundColor);
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * JavaScript bridge that the page calls with the body's offsetHeight as a string. Bridge
     * methods run on a WebView background thread, so the layout change is posted to the UI thread.
     * Non-numeric input is ignored.
     */
    private class WebViewResizer {
        @JavascriptInterface
        public void processHeight(final String arg) {
            if (HBFunctions.isNumeric(arg)) {
                webView.post(() -> {
                    // Worked example: "300" at density 2.0 gives 600 px, plus 50 makes 650. That
                    // is kept if it is under the half-screen limit; otherwise the limit is used
                    // and the content scrolls.
                    int contentHeight = (int) Float.parseFloat(arg);
                    contentHeight = dpToPx(contentHeight);
                    contentHeight = contentHeight + 50;
                    int maxHeight = getHalfeScreen();
                    if (contentHeight > maxHeight) {
                        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
                    } else {
                        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
                    }
                    scrollView.scrollTo(0, 0);
                });
            }
        }

        public int dpToPx(int dp){
            // Takes the system display density rather than the dialog context's, and converts the
            // page height as if it were in dp.
            float density = Resources.getSystem().getDisplayMetrics().density;
            // The cast truncates, e.g. 101 dp at density 1.5 gives 151 px.
            int px = (int) (dp * density);
            return px;
        }
    }

    private void setWebViewTextSize() {
        // Text zoom percentage read from an integer resource and applied again on each setText.
        int zoom = context.getResources().getInteger(R.integer.quicktextviewer_text_zoom);
        webView.getSettings().setTextZoom(zoom);
    }

    /**
     * Shows the dialog again and re-applies its layout only while it is marked visible; otherwise
     * does nothing.
     */
    public void invalidate() {
        if (visible) {
            showDialog();
        }
    }

    public void showDialog() {
        show();
        // Writes the window's current width and height back through setLayout once the dialog has
        // been shown.
        refreshWindowLayout();
    }

    public void showDialogTest() {
        show();
    }

    /**
     * Clears the visible flag before dismissing, so a later invalidate does not bring the dialog
     * back.
     */
    public void hideDialog() {
        visible = false;
        dismiss();
    }

    /**
     * Unlike hideDialog, this leaves the visible flag unchanged, so invalidate can still show the
     * dialog again.
     */
    public void close() {
        cancel();

    }

    private void refreshWindowLayout() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setLayout(params.width, params.height);
    }

    public void setSize(int width, int height) {
        this.getWindow().setLayout(width, height);
    }

    /**
     * offset is a Gravity value, not a pixel distance. Only Gravity.TOP adds the toolbar margin as
     * the y offset, and background dimming is switched off in every case.
     */
    public void setPosition(int offset) {
        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = offset;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (offset == Gravity.TOP) {
            wlp.y = (int) marginTop;
        }
        window.setAttributes(wlp);
    }

    /**
     * Wraps the HTML with the configured font file, text color and link color before loading it.
     * The file base URL on the images path lets relative image references resolve, which is why
     * file access is enabled. The load then triggers onPageFinished and the card resize.
     */
    public void setText(String summary) {
        setColors();
        setWebViewTextSize();
        String textColor = TextViewerHelper.getHexTextColor(context.getResources().getColor(R.color.quicktext_text_color));
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        summary = HtmlManipulator.addGlobalStyling(summary, getConfiguredFontName(), textColor, linkColorAsHex);
        webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), summary, "text/html", "utf-8", "");
    }

    private String getConfiguredFontName() {
        return fontManager.getFilename(textViewerOptions.getFontName());
    }

    private Typeface getConfiguredTypeface() {
        return fontManager.getTypeface(textViewerOptions.getFontName());
    }

    /**
     * The configured typeface is looked up from the current options on every call, so a font
     * change applies the next time the title is set.
     */
    public void setTitle(String title) {
        this.title.setTypeface(getConfiguredTypeface(), Typeface.BOLD);
        this.title.setText(title);
    }

    public void setOptions(HistoryEntity objectFromHistoryEntity, ViewState currentViewState) {
    }


    /**
     * Uses the same bold configured typeface as setTitle.
     */
    public void setDate(String date) {
        this.date.setTypeface(getConfiguredTypeface(), Typeface.BOLD);
        this.date.setText(date);
    }

    // stretches the dialog to full width and centers it
    public void setPosition() {
        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
    }

    public boolean isVisible() {
        return visible;
    }
}
