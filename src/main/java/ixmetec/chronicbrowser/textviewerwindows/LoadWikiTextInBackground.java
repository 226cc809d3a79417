/*
 * Runs as an Android AsyncTask that turns one WikiText into displayable HTML off the UI thread and
 * hands the result to a QuickTextViewerInterface in onPostExecute. doInBackground picks one of two
 * paths. For overview events, getSummaryText appends a section holding summary HTML for a year and
 * month. For other entries, getWikiText loads the sections from the database (or fake text in the
 * demo version outside its range) if none are loaded yet. It then formats the selected section
 * into HTML made of a meta tag, a first picture and the converted wikitext. The formatted text is
 * stored in the section, so a later run on the same object skips the formatting.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import android.os.AsyncTask;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.database.DatabaseService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.FakeTextCreator;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;
import ixmetec.chronicbrowser.textviewer.WikiTextFunctions;
import ixmetec.chronicbrowser.textviewer.WikiTextVersionType;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

/**
 * Loads the wikitext in background
 */
public class LoadWikiTextInBackground extends AsyncTask<WikiText, Void, WikiText> {

    /**
     * Taken from the application singleton at construction; used both to load sections and to look
     * up picture paths.
     */
    private final DatabaseFunctions databaseFunctions;
    /**
     * Divisor shared by both image size calculations; with 2, getImageSize yields half the pixels
     * per centimetre.
     */
    private final int magicFactor = 2;
    private AppProperties appprop;
    private QuickTextViewerInterface quickTextViewerInterface;
    private ChronicaApplication chronicaApplication;

    public LoadWikiTextInBackground(QuickTextViewerInterface quickTextViewerInterface, AppProperties appprop) {
        this.appprop = appprop;
        this.quickTextViewerInterface = quickTextViewerInterface;
        this.chronicaApplication = ChronicaApplication.getInstance();
        databaseFunctions = this.chronicaApplication.getDatabaseFunctions();
    }

    @Override
    protected WikiText doInBackground(WikiText... timelineWikiTexts) {
        // Only the first argument is used; further arguments are ignored, and calling with none
        // throws ArrayIndexOutOfBoundsException.
        WikiText timelineWikiText = timelineWikiTexts[0];
        String wikiId = timelineWikiText.getWikiId();
        HistoryEntity historyEntity = timelineWikiText.getHistoryEntity();

        // first look if event is an overview event -> if so use summary table
        if (isOverview(historyEntity)) {
            if (DatabaseFunctions.tableexists("summaryevents", DatabaseService
                    .getConnectionRead())) {
                HistoryDate historyDate = historyEntity.getDate();
                // The date parts are passed as strings, e.g. year 1914 and month 7 become "1914"
                // and "7".
                return getSummaryText(timelineWikiText, String.valueOf(historyDate.getYear()), String.valueOf
                        (historyDate.getMonth()));
            } else { // no summary table: year and month are taken from the wiki id
                // E.g. wiki id "1914_7" gives year "1914" and month "7"; an id without an
                // underscore gives the whole id as year and an empty month.
                String[] split = wikiId.split("_");
                return getSummaryText(timelineWikiText, split[0], split.length > 1 ? split[1] : "");
            }
        }

        //if an event is selected
        return this.getWikiText(timelineWikiText);
    }


    private boolean isOverview(HistoryEntity historyEntity) {
        // The cast runs only after the type check, so the short-circuit && keeps non-event
        // entities from throwing ClassCastException.
        return historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT && ((Event) historyEntity).isOverview();
    }

    /**
     * @param wikiText
     * @param year
     * @param month
     * @return wikitext with overviewtext in first section
     */
    private WikiText getSummaryText(WikiText wikiText, String year, String month) {

        // In this case the incoming wikiText is discarded and the fake text is returned without
        // any summary section.
        if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(wikiText.getHistoryEntity())) {
            return FakeTextCreator.getWikiText(wikiText.getHistoryEntity());
        }

        // Add the eventTextSummary.
        String statistics = WikiTextFunctions.getSummaryHtml(year, month, appprop, getImageSize());

        WikiSection wikisection = new WikiSection();
        wikisection.setFormattedText(statistics);
        // addSection appends, so the summary is the first section only when the incoming text had
        // no sections.
        wikiText.addSection(wikisection);

        return wikiText;
    }

    /**
     * May return a different WikiText instance than it was given, because unloaded texts are
     * replaced by the loaded or fake one.
     */
    private WikiText getWikiText(WikiText timelineWikiText) {
        //if wikisections are not loaded
        if (timelineWikiText.getWikisections().size() == 0) {
            if (VersionService.isDemoVersion() && !VersionService.isInDemoRange(timelineWikiText.getHistoryEntity())) {
                timelineWikiText = FakeTextCreator.getWikiText(timelineWikiText.getHistoryEntity());
            } else {
                timelineWikiText = databaseFunctions.loadWikiTexts(timelineWikiText.getHistoryEntity());
            }
        }

        //general information
        String wikiId = timelineWikiText.getWikiId();

        //if there are no sections there are no header...
        if (timelineWikiText.getWikisections().size() > 0) {
            int selectedSection = timelineWikiText.getSelectedSection();
            String onlyText;

            //if not already formatted
            if (!isTextAlreadyFormatted(timelineWikiText, selectedSection)) {
                String htmlText;
                // 2 Get pic first picture from database: get picturestring firstpicpath
                String origfirstpicpath = databaseFunctions.getPicturePath(wikiId, TextType.EVENTTEXT);
                //Generate file name with resolution


                String firstpicpath = HtmlManipulator.getFirstPictureInQuickTextViewerasHtml(origfirstpicpath, getMainImageSize());
                String metaTag = HtmlManipulator.getMetaTag();
                htmlText = metaTag + firstpicpath;

                //get wikitext to start from
                onlyText = getSectionText(timelineWikiText, selectedSection);

                HtmlManipulator.modifyWikiSectionNames(timelineWikiText);

                String modifiedHtml = "";
                // Create the pictures from the text wikitext.
                if (timelineWikiText.getTextVersionType().equals(WikiTextVersionType.OLD_WIKITAGS)) {
                    onlyText = WikiTextFunctions.modifyWikiText(wikiId, onlyText, TextType.EVENTTEXT,
                            String.valueOf(selectedSection), appprop.getAppLanguage());
                    modifiedHtml = HtmlManipulator.generatePictures(onlyText, appprop.getImagesPath(), getImageSize());
                } else {
                    onlyText = WikiTextFunctions.modifyWikiTextNewWikiTags(onlyText, appprop.getAppLanguage());
                    modifiedHtml = HtmlManipulator.generatePictures(onlyText, appprop.getImagesPath(), getImageSize());
                }

                htmlText += modifiedHtml;
                String convMarkers = WikiTextFunctions.replaceWikiTagsToBoldText(htmlText);
                // When the converted body is empty, the stored text stays empty even though a meta
                // tag and first picture were built, so the section counts as unformatted and is
                // processed again on the next run.
                if (modifiedHtml.isEmpty()) {
                    timelineWikiText.getSection(selectedSection).setFormattedText("");
                } else {
                    timelineWikiText.getSection(selectedSection).setFormattedText(convMarkers);
                }
            }
        }
        return timelineWikiText;
    }

    private boolean isTextAlreadyFormatted(WikiText timelineWikiText, int selectedSection) {
        WikiSection section = timelineWikiText.getSection(selectedSection);
        return !section.getFormattedText().isEmpty();
    }

    /**
     * Clamps a third of the screen width to between two and three units of pixels-per-cm, all
     * divided by magicFactor, then halves again. E.g. 100 px/cm and a 1080 px screen give min 100,
     * max 150, suggested 180, clamped to 150, so the result is 75.
     */
    private int getMainImageSize() {
        //1cm
        int min = Layouts.getPixelPerCm() * 2 / magicFactor;
        // 1.5 cm
        int max = Layouts.getPixelPerCm() * 3 / magicFactor;
        //screensize
        int suggested = Layouts.getiScreenWidth() / 3 / magicFactor;
        if (suggested > max)
            suggested = max;
        if (suggested < min)
            suggested = min;

        return suggested / magicFactor;
    }

    private int getImageSize() {
        //half a cm
        return (int) ((double) Layouts.getPixelPerCm() / magicFactor);
    }

    @Override
    protected void onPostExecute(WikiText timelineWikitexts) {
        // AsyncTask calls this on the UI thread, so the viewer receives the result there.
        quickTextViewerInterface.receiveWikitextForQuickTextViewer(timelineWikitexts);
        super.onPostExecute(timelineWikitexts);
    }

    @Override
    protected void onProgressUpdate(Void... values) {

        super.onProgressUpdate(values);
    }

    private String getSectionText(WikiText timelineWikiText, int selectedSection) {
        // Returns an empty string when the selected index is past the last section, so formatting
        // proceeds with no text.
        if (timelineWikiText.getWikisections().size() > selectedSection) {
            return timelineWikiText.getSection(selectedSection).getWikitext();
        }
        return "";
    }

}
