/*
 * Drives an Android WebView that shows a history entity's wiki text one section at a time, with
 * next and previous buttons labelled after the neighbouring sections. showText reuses or creates a
 * WikiText and starts a LoadWikiTextInBackgroundTextViewer, which calls back into update on the UI
 * thread. update renders styled HTML, works out the button labels and sends them through a Handler
 * that loads the WebView. Clicks on chronica: and wikipedia: links open another entity in the same
 * viewer, while http links load in place. The fields wikiText, textViewerProps and textPosY are
 * shared between these steps: setTextPosY must run before the load it should affect, because
 * update consumes the value and resets it.
 */
package ixmetec.chronicbrowser.textviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.TextBookmark;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.WikipediaEntity;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class TextViewerController implements LoadTextBackgroundHandler {
    /**
     * mainImageSize is 4.5 times and imageSize 3.5 times the default text size; for example, a
     * 20px text size gives 90 and 70.
     */
    private final int mainImageSize, imageSize;
    private final AppProperties appProperties;
    private final Button buttonPrevious;
    private final
    RelativeLayout textviewerlayout;
    private final
    LinearLayout buttons;
    private final float defaultTextSize;
    private final WebSettings webViewSettings;
    private final String linkColorAsHex;
    private final Button buttonNext;
    private final View textviewLayout;
    private final WebView webView;
    ProgressDialog progressDialog;

    /**
     * A Handler built without a Looper binds to the thread that constructs the controller, so the
     * controller must be created on the UI thread.
     */
    private final Handler showHTMLinWebview = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            final String htmlText = bundle.getString("htmlText");
            final String nextText = bundle.getString("buttonNextText");
            String previousText = bundle.getString("buttonPreviousText");

            webView.post(() -> {
                int backgroundColor = getBackgroundColor();
                textviewLayout.setBackgroundColor(backgroundColor);
                // Text zoom is a percentage; for example, a size factor of 1.2 gives 120.
                webViewSettings.setTextZoom((int) (100 * textViewerOptions.getTextSize().getSizeFactor()));
                webView.setBackgroundColor(backgroundColor);
                webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), htmlText, "text/html", "utf-8", "");
            });

            setButtonProps(nextText, previousText);

            webView.invalidate();
            // The dialog is dismissed only if it is still showing, because update may already have
            // dismissed it.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    private int getBackgroundColor() {
        return TextViewerHelper.getBackgroundColor(context, textViewerOptions.getTextColorType());
    }

    private int getTextColor() {
        return TextViewerHelper.getTextColor(context, textViewerOptions.getTextColorType());
    }

    private Context context;
    private TextViewerOptions textViewerOptions;
    private FontManager fontManager;
    private final WikiTextFunctions wikiTextFunctions;

    private List<String> sectionsToHide = new ArrayList<>();
    private TextViewerProps textViewerProps;
    private AccessHistoryService accessHistoryService;
    private WikiText wikiText;
    private Resources resources;
    private int textPosY;

    /**
     * Scrolls at once and also keeps y for the next update, which copies it into textViewerProps
     * so that onPageFinished can restore it after the reload.
     */
    public void setTextPosY(int y) {
        webView.setScrollY(y);
        textPosY = y;
    }

    /**
     * The context must be an Activity whose layout holds the text viewer views, since every view
     * is looked up with findViewById.
     */
    public TextViewerController(Activity context, Resources resources, TextViewerOptions textViewerOptions, FontManager fontManager, AccessHistoryService accessHistoryService, WikiTextFunctions wikiTextFunctions) {

        this.context = context;
        this.resources = resources;
        this.textViewerOptions = textViewerOptions;
        this.fontManager = fontManager;
        this.accessHistoryService = accessHistoryService;
        this.wikiTextFunctions = wikiTextFunctions;
        appProperties = AppProperties.getInstance();

        buttonNext = (Button) context.findViewById(R.id.textviewer_next_button);
        buttonPrevious = (Button) context.findViewById(R.id.textviewer_previous_button);
        webView = getWebView(context);
        webViewSettings = webView.getSettings();
        webViewSettings.setAllowFileAccess(true);
        textviewerlayout = (RelativeLayout) context.findViewById(R.id.textviewer_layout);
        buttons = (LinearLayout) context.findViewById(R.id.textviewer_buttons);
        textviewLayout = context.findViewById(R.id.textviewer_layout);
        progressDialog = createProgressDialog(context);
        defaultTextSize = resources.getDimension(R.dimen.textviewer_textsize);
        linkColorAsHex = TextViewerHelper.getHexTextColor(context.getResources().getColor(R.color.text_link_color));

        // initHiddenSections appends to the list, so it runs here once; each further call adds the
        // same names again.
        initHiddenSections();

        mainImageSize = (int) (defaultTextSize * 4.5);
        imageSize = (int) (defaultTextSize * 3.5);

        buttonNext.setOnClickListener((View view) -> {
            // Advances only while the index is below the last section; for example, with 4
            // sections, index 3 stays at 3. showText() then reloads the same entity with the new
            // index.
            if (wikiText.getSelectedSectionIndex() < wikiText.getWikisections().size() - 1) {
                wikiText.setSelectedSectionIndex(wikiText.getSelectedSectionIndex() + 1);
                try {
                    showText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        buttonPrevious.setOnClickListener((View view) -> {
            // Goes back only while the index is above 0, so the first section stays selected.
            if (wikiText.getSelectedSectionIndex() != 0) {
                wikiText.setSelectedSectionIndex(wikiText.getSelectedSectionIndex() - 1);
                try {
                    showText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private WebView getWebView(Activity context) {
        WebView webView = (WebView) context.findViewById(R.id.textviewer_webview);
        WebSettings contentWebSettings = webView.getSettings();
        contentWebSettings.setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // http and https URLs are loaded into this same WebView, and returning true stops
                // the default handling.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("chronica:")) {

                    // The rest of the URL is decoded into the key for the HistoryData lookup, and
                    // the scroll target is reset so the new entity opens at the top.
                    String timeLineEntityValue = URLDecoder.decode(url.replace("chronica:", ""));
                    textViewerProps.setPosY(0);
                    HistoryEntity historyEntity = HistoryData.getHistoryEntity(timeLineEntityValue);

                    if (historyEntity != null && historyEntity.isClickable()) {
                        if (HistoryEntityType.isEvent(historyEntity)) {


                            if (((Event) historyEntity).isOverview()) {
                                //entspricht einer Uebersichtsseite !
                            } else {

                                int wikiTextSectionIndex = 0;
                                if (wikiText != null)
                                    wikiTextSectionIndex = wikiText.getSelectedSectionIndex();
                                // Before leaving a non-overview event, the current entity, scroll
                                // offset and section index are recorded as a TextBookmark;
                                // non-event entities open without being recorded.
                                accessHistoryService.rememberView(new TextBookmark(textViewerProps.getHistoryEntity(), webView.getScrollY(), wikiTextSectionIndex));

                                showText(historyEntity);
                            }
                        } else {
                            try {
                                showText(historyEntity);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    } else {
                        Toast.makeText(context,
                                "No Data in this version.", Toast.LENGTH_LONG).show();
                    }
                    return true;
                } else if (url.startsWith("quellverweis:")) {
                    // quellverweis: links are consumed without any action.
                    return true;
                } else if (url.startsWith("wikipedia:")) {
                    String link = url.replace("wikipedia:", "");
                    String wikiLink = URLDecoder.decode(link);
                    textViewerProps.setPosY(0);
                    // The decoded link is used as the id, and its display name has underscores
                    // turned into spaces; for example, "Roman_Empire" becomes "Roman Empire".
                    HistoryEntity historyEntity = new WikipediaEntity(wikiLink, wikiLink.replace("_", " "), null);
                    showText(historyEntity);
                    return true;
                } else {
                    Log.v("testURL", url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                Log.v("onPageFinished", url);
                // After every page load, the view scrolls to the stored position: the value kept
                // by setTextPosY, or 0 after a link was followed.
                webView.setScrollY(textViewerProps.getPosY());
                super.onPageFinished(view, url);
            }

        });

        return webView;
    }

    public TextViewerProps getTextViewerProps() {
        // Refreshes posY from the live scroll offset before returning, so a caller saving state
        // gets the current position; it needs at least one finished update to have created
        // textViewerProps.
        textViewerProps.setPosY(webView.getScrollY());
        return textViewerProps;
    }

    private ProgressDialog createProgressDialog(Activity textviewerContext) {
        ProgressDialog dialog = new ProgressDialog(textviewerContext);
        dialog.setTitle("");
        dialog.setMessage("Loading");
        return dialog;
    }


    private void showText() {
        // Reloads the entity currently shown, at the section index the buttons just changed.
        showText(textViewerProps.getHistoryEntity(), wikiText.getSelectedSectionIndex());
    }

    public void showText(HistoryEntity historyEntity, int selectedsection) {
        // When the wiki ids match, the existing WikiText is kept, so changing section does not
        // rebuild it.
        if (isNotSameWiki(historyEntity))
            wikiText = new WikiText(historyEntity);
        wikiText.setSelectedSectionIndex(selectedsection);

        loadInBackground();

    }

    public void showText(HistoryEntity historyEntity) {
        showText(historyEntity, 0);
    }

    private boolean isNotSameWiki(HistoryEntity historyEntity) {
        return (wikiText == null || !wikiText.getWikiId().equals(historyEntity.getWikiId()));
    }

    private void loadInBackground() {
        // Each call starts a new task, and the progress dialog is shown before execution begins.
        LoadWikiTextInBackgroundTextViewer loadWikiTextInBackground = new LoadWikiTextInBackgroundTextViewer(this, appProperties, resources, textViewerOptions);
        progressDialog.show();
        loadWikiTextInBackground.execute(wikiText);
    }

    private boolean isWikiTextEmpty(WikiText wikiText) {
        return wikiText == null || wikiText.getWikisections().size() <= 0;
    }

    private int getImageSize() {
        // Scales the base image size by the text size factor; for example, 70 times 1.2 gives 84.
        return (int) (imageSize * textViewerOptions.getTextSize().getSizeFactor());
    }


    private String removeUnwantedChars(String text) {
        String teststring = text;

        teststring = teststring.replace("_", " ");

        return teststring;
    }

    /**
     * Returns an empty label when there is at most one section or the first section is selected.
     * When the previous section is index 0, the label comes from the string resource "einleitung_"
     * plus the app language, for example "einleitung_en"; otherwise it is that section's name with
     * underscores turned into spaces.
     */
    private String getPreviousButtonName(WikiText wikiText) {
        int indexPreviousBtn = wikiText.getSelectedSectionIndex();
        if (wikiText.getWikisections().size() <= 1)
            return "";
        if (indexPreviousBtn == 0)
            return "";
        else {
            indexPreviousBtn--;
            String previousText;
            if (indexPreviousBtn == 0) {
                previousText = ResourceHelper.getStringResourceByName(context, "einleitung_" + appProperties.getAppLanguage());
            } else {
                previousText = wikiText.getSectionName(indexPreviousBtn);
            }
            return removeUnwantedChars(previousText);
        }
    }

    /**
     * Returns an empty label when there is at most one section or the last one is selected;
     * otherwise it returns the name of the following section, for example the name of section 3
     * when index 2 is selected.
     */
    private String getNextButtonName(WikiText wikiText) {
        int indexNextBtn = wikiText.getSelectedSectionIndex();
        int countSections = wikiText.getWikisections().size();
        if (countSections <= 1)
            return "";
        if (indexNextBtn == countSections - 1)
            return "";
        else {
            indexNextBtn++;
            String nextText = wikiText.getSectionName(indexNextBtn);
            return removeUnwantedChars(nextText);
        }
    }

    /**
     * update passes the previous label as nextText and the next label as previousText, and the
     * bundle keys swap them back, so the previous section's name still reaches buttonPrevious.
     */
    private void refreshTextViewer(String htmlText, String nextText, String previousText) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("buttonPreviousText", nextText);
        bundle.putString("buttonNextText", previousText);
        bundle.putString("htmlText", htmlText);
        msg.setData(bundle);
        showHTMLinWebview.sendMessage(msg);
    }

    private void setButtonProps(String nextText, String previousText) {
        // An empty label or "?" hides and disables the button; any other label is HTML-escaped and
        // drawn in the theme's text color.
        if (nextText.equals("") || nextText.equals("?")) {
            buttonNext.setEnabled(false);
            buttonNext.setText("");
            buttonNext.setVisibility(View.INVISIBLE);
        } else {
            buttonNext.setEnabled(true);
            nextText = HtmlManipulator.escapeHTMLChars(nextText);
            buttonNext.setText(nextText);
            buttonNext.setTextColor(getTextColor());
            buttonNext.setVisibility(View.VISIBLE);
        }
        if (previousText.equals("") || previousText.equals("?")) {
            buttonPrevious.setEnabled(false);
            buttonPrevious.setText("");
            buttonPrevious.setVisibility(View.INVISIBLE);
        } else {
            buttonPrevious.setEnabled(true);
            previousText = HtmlManipulator.escapeHTMLChars(previousText);
            buttonPrevious.setText(previousText);
            buttonPrevious.setTextColor(getTextColor());
            buttonPrevious.setVisibility(View.VISIBLE);
        }
        // The whole button bar leaves the layout only when both buttons are disabled.
        if (!buttonNext.isEnabled() && !buttonPrevious.isEnabled()) {
            removeButtons();
        } else {
            addButtons();
        }
    }

    private void removeButtons() {
        // The parent checks make removing and adding repeatable, since Android throws when a view
        // that already has a parent is added again.
        if (buttons.getParent() != null)
            textviewerlayout.removeView(buttons);
    }

    private void addButtons() {
        if (buttons.getParent() == null)
            textviewerlayout.addView(buttons);
    }

    public void initHiddenSections() {
        // Only "en", "es" and "fr" get section names; any other language leaves the list empty.
        String langID = appProperties.getAppLanguage();
        if (langID.equals("en")) {
            sectionsToHide.add("Notes");
            sectionsToHide.add("References");
            sectionsToHide.add("External links");
            sectionsToHide.add("Further reading");
            sectionsToHide.add("See also");
        } else if (langID.equals("es")) {
            sectionsToHide.add("Enlaces externos");
            sectionsToHide.add("Véase también");
            sectionsToHide.add("Véase También");
            sectionsToHide.add("Bibliografía");
            sectionsToHide.add("Notas");
            sectionsToHide.add("Referencias");
        } else if (langID.equals("fr")) {
            sectionsToHide.add("Source");
            sectionsToHide.add("Notes et références");
            sectionsToHide.add("Annexes");
            sectionsToHide.add("Liens internes");
            sectionsToHide.add("Références");
        }

    }

    public void refreshText() {
        // Only redraws the WebView; it does not reload the text.
        webView.invalidate();
    }

    /**
     * Runs on the UI thread via onPostExecute. The stored view state is replaced with the new
     * entity, section and the scroll position given by setTextPosY, else the top.
     */
    @Override
    public void update(WikiText wikiText) {

        this.wikiText = wikiText;
        // A null or sectionless WikiText shows a plain message instead of the styled HTML.
        String htmlTextForTextviewer = (!isWikiTextEmpty(wikiText)) ? styleHtml(wikiTextFunctions.getHtmlForTextviewer(wikiText)) : "no text found !";
        String buttonPreviousText = getPreviousButtonName(wikiText);
        String buttonNextText = getNextButtonName(wikiText);
        refreshTextViewer(htmlTextForTextviewer, buttonPreviousText, buttonNextText);

        textViewerProps = new TextViewerProps(wikiText.getHistoryEntity(), textPosY, wikiText.getSelectedSectionIndex());
        // The reset makes a position given through setTextPosY apply to one load only.
        textPosY = 0;

        progressDialog.dismiss();
    }

    private String styleHtml(String htmlTextForTextviewer) {

        // Wraps the HTML with the chosen font's file, the theme's text color as hex and the link
        // color.
        return HtmlManipulator.addGlobalStyling(
                htmlTextForTextviewer,
                fontManager.getFilename(this.textViewerOptions.getFontName()),
                TextViewerHelper.getHexTextColor(context, this.textViewerOptions.getTextColorType()),
                linkColorAsHex);
    }
}
