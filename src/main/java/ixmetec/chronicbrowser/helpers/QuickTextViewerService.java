/*
 * Drives one QuickTextViewer popup for history entities. The show methods set the popup's gravity,
 * wrap the entity in a WikiText and pass it to loadTextAndDelegate2, which starts a
 * LoadWikiTextInBackgroundQuicktext task and sets a loading flag on the given interface.
 * updateQuickTextViewer takes a WikiText and writes the selected section's formatted text, a title
 * and a date label into the viewer, and textForQuicktextviewer clears the loading flag kept in
 * quickTextViewerState. Every method acts on the current viewer instance, which
 * initQuickTextViewer can replace with a fresh one that keeps none of the earlier positions or
 * texts.
 */
package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryEntityWithWikiUrl;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.options.TextViewerOptions;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewerwindows.LoadWikiTextInBackgroundQuicktext;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewer;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerInterface;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewerState;
import ixmetec.chronicbrowser.version.VersionService;

public class QuickTextViewerService {
    private Context context;
    private VersionService versionService;
    private QuickTextViewerInterface quickTextViewerInterface;
    private AppProperties appProperties;
    private DateFormatterService dateFormatterService;
    private TextViewerOptions textViewerOptions;
    private final FontManager fontManager;
    private WikiTextFunctions wikiTextFunctions;
    private Resources resources;

    private QuickTextViewer quickTextViewer;
    /**
     * Holds the loading flag and the WikiText passed to setWikiTextForViewerState; this class
     * writes both but reads neither.
     */
    private QuickTextViewerState quickTextViewerState;

    public QuickTextViewerService(Context context,
                                  VersionService versionService,
                                  QuickTextViewerInterface quickTextViewerInterface,
                                  AppProperties appProperties,
                                  DateFormatterService dateFormatterService,
                                  TextViewerOptions textViewerOptions,
                                  WikiTextFunctions wikiTextFunctions,
                                  Resources resources) {
        this.context = context;
        this.versionService = versionService;
        this.quickTextViewerInterface = quickTextViewerInterface;
        this.appProperties = appProperties;
        this.dateFormatterService = dateFormatterService;
        this.textViewerOptions = textViewerOptions;
        // Created once and handed to every QuickTextViewer this service builds, so a viewer made
        // by initQuickTextViewer shares the same font manager.
        this.fontManager = new FontManager(context);
        this.wikiTextFunctions = wikiTextFunctions;
        this.resources = resources;

        quickTextViewer = new QuickTextViewer(
                context,
                quickTextViewerInterface,
                textViewerOptions,
                versionService,
                fontManager);

        this.quickTextViewerState = new QuickTextViewerState();
    }


    /**
     * Loads when wikiText is non-null and otherwise clears the loading flag and hides. The qtvi
     * argument, not the quickTextViewerInterface field, receives the flag and the hide call.
     */
    public void loadTextAndDelegate2(QuickTextViewerInterface qtvi, WikiText wikiText) {
        if (wikiText != null) {
            // A new task is built on every call because an AsyncTask can execute only once;
            // execute returns at once, so the loading flag below is set while the text is still
            // being fetched.
            new LoadWikiTextInBackgroundQuicktext(
                    qtvi,
                    appProperties,
                    resources,
                    textViewerOptions
            )
                    .execute(wikiText);
            qtvi.setQuickTextViewerLoading(true);
        } else {
            qtvi.setQuickTextViewerLoading(false);
            qtvi.hideQuickTextViewer();
        }
    }


    private void showHistoryEntityInQuickTextviewer(QuickTextViewerInterface qtvi, HistoryEntity historyEntity) {
        WikiText wikiText = new WikiText(historyEntity);
        loadTextAndDelegate2(qtvi, wikiText);
    }

    public void hideQuickTextViewer() {
        quickTextViewer.hideDialog();
    }

    /**
     * Returns the gravity of the edge opposite the touch, comparing raw screen coordinates with
     * half the screen height in portrait or half the width in landscape. Example: height 1920,
     * rawY 500; 1920 / 2 = 960 > 500 gives BOTTOM. A touch exactly on the middle line gives TOP or
     * LEFT.
     */
    private int getGravity(Context context, MotionEvent event) {
        if (ScreenHelper.isPortrait(context)) {
            if (ScreenHelper.getScreenHeight(context) / 2 > event.getRawY())
                return Gravity.BOTTOM;
            else
                return Gravity.TOP;
        } else {
            if (ScreenHelper.getScreenWidth(context) / 2 > event.getRawX())
                return Gravity.RIGHT;
            else
                return Gravity.LEFT;
        }
    }


    /**
     * If the selected index has no section, the method returns before touching the viewer, so the
     * old text, title, date and loading flag stay. SUMMARY texts take the section name as title;
     * every other type takes the WikiText title.
     */
    public void updateQuickTextViewer(WikiText wikiText) {
        WikiSection wikiSection = wikiText.getSection(wikiText.getSelectedSectionIndex());
        if (wikiSection == null) return;
        textForQuicktextviewer(wikiSection.getFormattedText());
        if (wikiText.getTextType() != TextType.SUMMARY){
            quickTextViewer.setTitle(wikiText.getTitle());
        }
        else {
            quickTextViewer.setTitle(wikiSection.getSectionName());
        }
        setDateField(wikiText);
    }

    /**
     * Themes and phases show a from-to range, Wikipedia references an empty label, any other type
     * its single short date. The casts assume a MAPTHEME entity is a Theme and a PHASE entity a
     * Phase.
     */
    private void setDateField(WikiText wikiText) {
        HistoryEntity he = wikiText.getHistoryEntity();
        switch (he.getHistoryEntityType()) {
            case MAPTHEME:
                Theme theme = (Theme) he;
                String cSDTheme = getDateRangeString(theme.getDateFrom(), theme.getDateTo());
                quickTextViewer.setDate(cSDTheme);
                break;
            case PHASE:
                Phase phase = (Phase) he;
                String cSDString = getDateRangeString(phase.getDateFrom(), phase.getDateTo());
                quickTextViewer.setDate(cSDString);
                break;
            case WIKIPEDIAREFERENCE:
                quickTextViewer.setDate("");
                break;
            default:
                quickTextViewer.setDate(dateFormatterService.getDateLabelShort(he.getDate()));
        }
    }

    /**
     * A 1 January date is reset to month 0 and day 0 before formatting, e.g. 1914-01-01 becomes
     * (1914, 0, 0), while 1914-03-01 stays. No copies are made, so setDate changes the HistoryDate
     * objects passed in.
     */
    private String getDateRangeString(HistoryDate dateFrom, HistoryDate dateTo) {
        if (dateFrom.getMonth() == 1 && dateFrom.getDay() == 1)
            dateFrom.setDate(dateFrom.getYear(), 0, 0);
        if (dateTo.getMonth() == 1 && dateTo.getDay() == 1)
            dateTo.setDate(dateTo.getYear(), 0, 0);

        return dateFormatterService.getDateLabelShortMonth(dateFrom, appProperties.getAppLanguage())
                + " - " + dateFormatterService.getDateLabelShortMonth(dateTo, appProperties.getAppLanguage());
    }

    /**
     * Called by updateQuickTextViewer once new text arrives; it also clears the loading flag in
     * quickTextViewerState.
     */
    public void textForQuicktextviewer(String wikiFootnotesText) {
        quickTextViewer.setText(wikiFootnotesText);
        this.setQuickTextViewerLoading(false);
        quickTextViewer.invalidate();
    }


    public void initQuickTextViewer(){
        quickTextViewer = new QuickTextViewer(
                context,
                quickTextViewerInterface,
                textViewerOptions,
                versionService,
                fontManager);
    }

    public void setQuickTextViewerLoading(boolean loading) {
        this.quickTextViewerState.setQuickTextViewerLoading(loading);
    }

    /**
     * The viewer is made visible right after the load starts, so it shows while the text is still
     * loading.
     */
    private void showWikiQuickText(HistoryEntity historyEntity) {
        showHistoryEntityInQuickTextviewer(quickTextViewerInterface, historyEntity);
        quickTextViewer.setVisible(true);
    }


    /**
     * A null event keeps the position the viewer already had.
     */
    public void showWikiQuickText(HistoryEntity historyEntity, MotionEvent event) {
        if (event != null) {
            int gravity = getGravity(context, event);
            quickTextViewer.setPosition(gravity);
        }
        showWikiQuickText(historyEntity);
    }

    /**
     * The one-argument call resolves to the private showWikiQuickText(HistoryEntity), since no
     * other overload takes one argument.
     */
    public void showWikiQuickText(HistoryEntityWithWikiUrl wikiTextReference, int gravity) {
        quickTextViewer.setPosition(gravity);
        showWikiQuickText(wikiTextReference);
    }

    /**
     * The position is moved to the bottom even when nothing loads; in the demo version only
     * entities whose year is in the demo range are loaded and shown.
     */
    public void showSummaryText(HistoryEntity wikiTextReference) {
        quickTextViewer.setPosition(Gravity.BOTTOM);
        if (!VersionService.isDemoVersion() || VersionService.isYearInDemoRange(wikiTextReference.getDate().getYear())) {
            loadTextAndDelegate2(quickTextViewerInterface, new WikiText(wikiTextReference));
            quickTextViewer.setVisible(true);
        }
    }

    public void setWikiTextForViewerState(WikiText wikiText) {
        quickTextViewerState.setWikiText(wikiText);
    }

    public boolean isVisible() {
        return this.quickTextViewer.isVisible();
    }
}
