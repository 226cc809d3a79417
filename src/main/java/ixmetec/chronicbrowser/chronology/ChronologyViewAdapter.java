/*
 * Shows the chronology as a RecyclerView list of two card kinds: event cards, whose text is loaded
 * as wiki HTML into a web view, and one-line summary cards with linked text. Binding an event card
 * first tags the holder with its entity, then either starts an online background load or loads the
 * text right away, and both routes end in loaded(). loaded() throws away results for a holder that
 * now shows another entity, trims the HTML to a few sentences, styles it and shows it. A tap on
 * either card kind selects the entity in HistoryState and switches the activity to the text
 * viewer.
 */
package ixmetec.chronicbrowser.chronology;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.text.BreakIterator;
import java.util.List;
import java.util.Locale;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.bookmark.AccessHistoryService;
import ixmetec.chronicbrowser.bookmark.ChronologyBookmark;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.FontManager;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.FakeTextCreator;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextViewerHelper;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextLoader;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerHelper;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.toolbar.TextViewerWithLinks;
import ixmetec.chronicbrowser.update.OnlineChecker;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.chronicbrowser.viewstate.ViewType;

public class ChronologyViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EventLoaded {

    private final String TAG = "RecyclerAdapter";
    private final InteractActivityNew interactActivityNew;
    /**
     * Holds the chronology_image_size dimension in pixels, despite its name, and is used only to
     * derive imageSize.
     */
    private final float default_content_text_size;
    private final float defaultTextSize;
    private final String linkColorAsHex;
    /**
     * Shared by every card for date labels, in the app language chosen at construction.
     */
    private final DateFormatterService dateFormatterService;
    private final WikiTextLoader wikiTextLoader;
    private Context context;
    /**
     * The list that item positions index; getItemCount and both binding paths read from it.
     */
    private List<HistoryEntity> events;
    private AppProperties appProperties;
    private DatabaseFunctions databaseFunctions;
    private TextViewerOptions textViewerOptions;
    private FontManager fontManager;
    private AccessHistoryService accessHistoryService;
    private VersionService versionService;
    private WikiTextFunctions wikiTextFunctions;
    /**
     * A single sentence iterator that cutText reuses, re-pointing it with setText on each call.
     */
    private BreakIterator boundary;
    private int imageSize;
    /**
     * Stays null until onAttachedToRecyclerView runs, and is handed to the background loader on
     * each online bind.
     */
    private RecyclerView recyclerView;
    private ChronologieBackgroundLoader chronologieBackgroundLoader;

    public ChronologyViewAdapter(Context context, List<HistoryEntity> events,
                                 AppProperties appProperties, DatabaseFunctions databaseFunctions,
                                 TextViewerOptions textViewerOptions, FontManager fontManager,
                                 AccessHistoryService accessHistoryService,
                                 VersionService versionService, WikiTextFunctions wikiTextFunctions, Resources resources) {
        this.context = context;
        this.events = events;
        this.appProperties = appProperties;
        // The context must be an InteractActivityNew, or this cast throws ClassCastException; the
        // activity is used later to switch views from tap handlers.
        this.interactActivityNew = (InteractActivityNew) context;
        this.databaseFunctions = databaseFunctions;
        this.textViewerOptions = textViewerOptions;
        this.fontManager = fontManager;
        this.accessHistoryService = accessHistoryService;
        this.versionService = versionService;
        this.wikiTextFunctions = wikiTextFunctions;
        this.dateFormatterService = new DateFormatterService(context, appProperties.getAppLanguage());
        // Sentence boundaries follow the locale from getLocal, so where texts get cut depends on
        // the app language.
        this.boundary = BreakIterator.getSentenceInstance(getLocal(appProperties));
        default_content_text_size = context.getResources().getDimension(R.dimen.chronology_image_size);
        // Thumbnails in summary HTML are 80% of the dimension; for example 100px gives an
        // imageSize of 80.
        imageSize = (int) (default_content_text_size * 0.8f);
        defaultTextSize = getTextSize(context);
        linkColorAsHex = TextViewerHelper.getHexTextColor(context.getResources().getColor(R.color.text_link_color));
        wikiTextLoader = new WikiTextLoader(appProperties,
                databaseFunctions, WikiTextLoader.ViewerType.QUICKTEXTVIEWER, resources,
                textViewerOptions);
        // The adapter passes itself as the EventLoaded callback, so background results come back
        // through loaded().
        chronologieBackgroundLoader = new ChronologieBackgroundLoader(wikiTextLoader, this);

    }

    private float getTextSize(Context context) {
        return getTextSize(context, R.dimen.chronology_text_size);
    }

    private float getTextSize(Context context, int dimension) {
        return context.getResources().getDimension(dimension);
    }

    /**
     * Maps the language code to a locale for sentence breaking, and any unlisted code falls back
     * to Locale.US; a null language would make the string switch throw NullPointerException.
     */
    private Locale getLocal(AppProperties appProperties) {
        String appLanguage = appProperties.getAppLanguage();
        switch (appLanguage) {
            case "en":
                return Locale.US;
            case "de":
                return Locale.GERMAN;
            case "es":
                return Locale.ENGLISH;
            case "fr":
                return Locale.FRENCH;
            case "it":
                return Locale.ITALY;
            case "ru":
                return Locale.ENGLISH;
            default:
                return Locale.US;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isNormalEvent(events.get(position))) {
            return 0;
        } else {
            return 1;
        }
    }

    private boolean isNormalEvent(HistoryEntity historyEntity) {
        return historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chronology_card,
                            parent, false);
            return new ChronologyEventHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chronology_summary_event,
                            parent, false);
            return new SummaryEventsHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HistoryEntity historyEntity = events.get(position);

        // The entity must be stored before any load starts, because loaded() compares it with the
        // wiki id of the finished text to reject stale results.
        if (holder instanceof ChronologyEventHolder) {
            ((ChronologyEventHolder) holder).setHistoryEntity(historyEntity);
        }
        // True only in the demo build for entities outside the demo range; such entries get masked
        // titles or placeholder summary text.
        boolean isDemoOutOfRange = VersionService.isDemoVersion() && !VersionService.isInDemoRange(historyEntity);
        if (isNormalEvent(historyEntity)) {
            ChronologyEventHolder holder1 = (ChronologyEventHolder) holder;
            holder1.webView.setPosition(position);
            setTitle(holder1, historyEntity, isDemoOutOfRange);
            setDate(holder1, historyEntity);
            holder1.webView.getSettings().setDefaultFontSize((int) defaultTextSize);
            holder1.webView.setWikiText(new WikiText(historyEntity));
            // When online with an ONLINE source, the fetch runs in the background and a
            // "loading..." page shows meanwhile; otherwise the text is loaded right away, and if
            // the loader returns null the bare WikiText is passed on so loaded() still runs.
            if (OnlineChecker.isOnline() && appProperties.getSourceType() == SourceType.ONLINE) {
                chronologieBackgroundLoader.loadInBackground(holder1, historyEntity, recyclerView);
                holder1.webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), "loading...", "text/html", "utf-8", "");
            } else {
                WikiText wikiText = new WikiText(historyEntity);
                WikiText loadedText = wikiTextLoader.loadWikiText(wikiText);
                loaded(holder1, loadedText != null ? loadedText : wikiText);
            }
        } else {
            createSummaryHolder(historyEntity, (SummaryEventsHolder) holder, isDemoOutOfRange);
        }

    }

    private WikiSection createSection(HistoryEntity historyEntity, String text) {
        WikiSection wikiSection = new WikiSection();
        wikiSection.setWikitext(text);
        wikiSection.setLevel(0);
        wikiSection.setSectionNumber(0);
        wikiSection.setSectionName(historyEntity.getTitle());
        return wikiSection;
    }

    private void createSummaryHolder(HistoryEntity historyEntity, SummaryEventsHolder holder, boolean isDemoOutOfRange) {
        SourceType sourceType = appProperties.getSourceType();
        // In-range entities show their title with links generated for the current source type, and
        // out-of-range demo entities show placeholder text built from the date.
        String htmlFakeText = isDemoOutOfRange ? HtmlManipulator.generateLinks(FakeTextCreator.getSummaryEventText(historyEntity.getDate()), sourceType) :
                HtmlManipulator.generateLinks(historyEntity.getTitle(), sourceType);
        TextViewerWithLinks textView = holder.getTextViewerWithLinks();
        textView.setInteractActivityNew(interactActivityNew);
        // The date is prefixed in bold with a colon, for example "<b>date: </b>" followed by the
        // linked text.
        String dateText = "<b>" + dateFormatterService.getDateString(historyEntity.getDate()) + ": </b>";
        textView.setText(dateText + htmlFakeText);
        textView.setTextColor(getTextColor());
        textView.setBackgroundColor(getBackgroundColor());
        textView.setTypeface(getConfiguredTypeface());
        holder.getCardView().setCardBackgroundColor(getBackgroundColor());
        holder.getCardView().setStrokeColor(getBackgroundColor());
        // Returning false lets the touch continue to the text view's own handling; on finger-up
        // the entity is selected and the text viewer opens.
        textView.setOnTouchListener((View.OnTouchListener) (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                HistoryState.setSelectedObject(historyEntity);
                interactActivityNew.switchTo(ViewType.TEXTVIEWER);
            }
            return false;
        });
    }

    private void setDate(ChronologyEventHolder holder1, HistoryEntity historyEntity) {
        holder1.date.setText(dateFormatterService.getDateString(historyEntity.getDate()));
        // The title and date sizes come from the chronology_text_size dimension on each bind, not
        // from the text-size option, which acts only through the web view zoom.
        holder1.date.setTextSize(getTextSize(context));
        holder1.date.setTypeface(getConfiguredTypeface(), Typeface.BOLD);
    }

    private void setTitle(ChronologyEventHolder holder1, HistoryEntity historyEntity, boolean isDemoOutOfRange) {
        String title = historyEntity.getTitle();
        // Out-of-range demo titles are shown masked by FakeTextCreator, not as their real title.
        String showTitle = isDemoOutOfRange ? FakeTextCreator.replaceCharsWithQuestionmark(title) : title;
        holder1.title.setText(showTitle);
        holder1.title.setTextSize(getTextSize(context));
        holder1.title.setTypeface(getConfiguredTypeface(), Typeface.BOLD);
    }

    private Typeface getConfiguredTypeface() {
        return fontManager.getTypeface(textViewerOptions.getFontName());

    }

    private void setColors(ChronologyEventHolder holder1) {
        holder1.webView.setBackgroundColor(getBackgroundColor());
        holder1.cardView.setCardBackgroundColor(getBackgroundColor());
        holder1.title.setBackgroundColor(getBackgroundColor());
        holder1.title.setTextColor(getTextColor());
        holder1.date.setBackgroundColor(getBackgroundColor());
        holder1.date.setTextColor(getTextColor());
    }

    private int getBackgroundColor() {
        return TextViewerHelper.getBackgroundColor(context, textViewerOptions.getTextColorType());
    }


    private int getTextColor() {
        return TextViewerHelper.getTextColor(context, textViewerOptions.getTextColorType());
    }

    /**
     * Builds summary HTML for the date's year and month: the stored summary is fetched, month
     * names are corrected for the app language, and pictures and links are generated at imageSize,
     * with a UTF-8 meta tag put in front.
     */
    private String getSummaryHtml(HistoryDate historyDate) {
        String summary = databaseFunctions.getSummaryOld("" + historyDate.getYear(), "" + historyDate.getMonth());
        summary = wikiTextFunctions.correctMonthes(summary, appProperties.getAppLanguage());
        String htmlText = HtmlManipulator.generatePicturesAndLinks(summary, appProperties, imageSize);
        return ("<meta http-equiv=\"content-type\"content=\"text/html; charset=utf-8\" />" + htmlText);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept so that background loads can be given the list they belong to.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ChronoWebView getChronoWebView(View view) {
        final ChronoWebView webView = view.findViewById(R.id.chronology_text);
        WebSettings webSettings = webView.getSettings();
        // The option's size factor becomes a percent zoom, for example 1.25 gives 125; it is set
        // once when the holder is created, so rebinding does not apply a later change.
        webSettings.setTextZoom((int) (textViewerOptions.getTextSize().getSizeFactor() * 100));
        webSettings.setAllowFileAccess(true);


        webView.setOnTouchListener((View.OnTouchListener) (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                callTextviewer(webView);
            }
            return false;
        });
        return webView;
    }

    private void callTextviewer(ChronoWebView webView) {
        // A null hit-test extra means the tap did not land on a link or image, so only taps on
        // plain text record a bookmark and open the text viewer, and link taps stay with the web
        // view.
        if (webView.getHitTestResult().getExtra() == null) {
            accessHistoryService.rememberView(new ChronologyBookmark(getCurrentHistoryEntity(webView)));
            HistoryState.setSelectedObject(getCurrentHistoryEntity(webView));
            interactActivityNew.switchTo(ViewType.TEXTVIEWER);
        }
    }

    private HistoryEntity getCurrentHistoryEntity(ChronoWebView webView) {
        // Resolves the entity from the web view's index in HistoryData's chronology events, not
        // from this adapter's list.
        return HistoryData.getHistoryEntity(webView.getIndex(), HistoryData.getChronologyEvents());
    }

    // Keeps at most 'length' sentences that are not blank.
    private String cutText(String text, int length) {
        // Runs on the whole HTML string, so sentence boundaries are found in markup as well as
        // text.
        StringBuilder testText = new StringBuilder();
        int start = 0;
        int i = 1;
        boundary.setText(text);
        int end = boundary.first();
        end = boundary.next();
        // i counts kept sentences, so with length 5 the loop stops once i reaches 6, even if more
        // sentences follow.
        while (end != BreakIterator.DONE && length >= i) {
            String sentence = text.substring(start, end);
            // A segment is kept only when this returns true; a segment of line breaks alone is not
            // appended and start is not advanced, so it joins the front of the next kept sentence.
            // For "One. " then "\n" then "Two.", the second kept piece is "\nTwo.".
            if (isEmpty(sentence)) {
                testText.append(sentence);
                i++;
                start = end;
            }

            end = boundary.next();
        }
        return testText.toString();
    }

    // Returns true if the text contains anything besides line breaks.
    private boolean isEmpty(String text) {
        // Strips only \r and \n, so "\r\n" gives false while " " gives true, because spaces count
        // as content.
        return !((text.replace("\r", "")).replace("\n", "").isEmpty());
    }

    @Override
    public void loaded(ChronologyEventHolder holder1, WikiText wikiText) {
        // A holder may have been rebound to another entity before a background load finished, so a
        // text whose wiki id differs from the holder's entity is dropped.
        if (!holder1.getHistoryEntity().getWikiId().equals(wikiText.getHistoryEntity().getWikiId())) {
            return;
        }
        String colorAsHex = TextViewerHelper.getHexTextColor(context, textViewerOptions.getTextColorType());
        String font = fontManager.getFilename(textViewerOptions.getFontName());
        if (!wikiText.isEmpty()) {

            // Selects the first section before the chronology HTML is built.
            wikiText.setSelectedSectionIndex(0);
            String html = wikiTextFunctions.getHtmlForChronology(wikiText);
            html = cutText(html, 5);

            // Adds the configured font file, the text color and the link color as page styling
            // after cutting, so the trim cannot remove the styling.
            html = HtmlManipulator.addGlobalStyling(html, font, colorAsHex, linkColorAsHex);

            setColors(holder1);
            // The images path as base URL lets relative image references in the generated HTML
            // resolve to local files.
            holder1.webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), html, "text/html", "utf-8", "");

        } else {
            holder1.webView.loadDataWithBaseURL("file:///" + appProperties.getImagesPath(), "no text found.", "text/html", "utf-8", "");
        }
        // The options menu handler is rebuilt on every load for the entity of the text just shown.
        View.OnClickListener listener = QuickTextViewerHelper.getOptionMenuView(context, versionService, holder1.viewOptions, wikiText.getHistoryEntity(),
                ViewType.CHRONOLOGY, appProperties);
        holder1.viewOptions.setOnClickListener(listener);
        holder1.getCardView().setCardBackgroundColor(getBackgroundColor());
        holder1.getCardView().setStrokeColor(getBackgroundColor());
    }


    /**
     * Holds the linked text view and card of a summary row; createSummaryHolder fills and colors
     * both.
     */
    public class SummaryEventsHolder extends RecyclerView.ViewHolder {
        private final TextViewerWithLinks textViewerWithLinks;
        private final MaterialCardView cardView;

        public SummaryEventsHolder(final View view) {
            super(view);

            textViewerWithLinks = view.findViewById(R.id.summaryevent_title);
            cardView = view.findViewById(R.id.chronology_summary_card);
        }

        public MaterialCardView getCardView() {
            return cardView;
        }

        public TextViewerWithLinks getTextViewerWithLinks() {
            return textViewerWithLinks;
        }
    }

    /**
     * Holds the views of one event card; the web view is configured through getChronoWebView, and
     * historyEntity is the entity last bound, which loaded() uses as the guard.
     */
    public class ChronologyEventHolder extends RecyclerView.ViewHolder {
        private final ChronoWebView webView;
        private final TextView date;
        private final TextView title;
        private final MaterialCardView cardView;
        private final TextView viewOptions;
        private HistoryEntity historyEntity;

        public ChronologyEventHolder(final View view) {
            super(view);
            webView = getChronoWebView(view);
            date = view.findViewById(R.id.chrono_date);
            title = view.findViewById(R.id.chrono_title);
            cardView = view.findViewById(R.id.chronology_card);
            viewOptions = view.findViewById(R.id.textViewOptions);
        }

        public HistoryEntity getHistoryEntity() {
            return historyEntity;
        }

        public MaterialCardView getCardView() {
            return cardView;
        }

        public void setHistoryEntity(HistoryEntity historyEntity) {
            this.historyEntity = historyEntity;
        }
    }
}
