/*
 * Turns a WikiText into HTML for the text viewers, taking its sections from the online service,
 * the local database, generated demo text or summary data. loadWikiText dispatches on the text
 * type. getWikiText fills an empty section list and, when online, fetches only the selected
 * section's body. formatIfNeeded then turns that one section's markup into HTML, with a leading
 * picture, and stores it in the section's formattedText. Connectivity and source type are read
 * once at construction, so a loader does not notice later changes. Image sizes depend on whether
 * the loader serves the full viewer or the quick viewer.
 */
package ixmetec.chronicbrowser.textviewer

import android.util.Log

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.R
import ixmetec.chronicbrowser.SourceType
import ixmetec.chronicbrowser.database.DatabaseFunctions
import ixmetec.chronicbrowser.database.DatabaseService
import ixmetec.chronicbrowser.images.ImageFetcher
import ixmetec.chronicbrowser.images.WebImageType
import ixmetec.chronicbrowser.model.SummaryEvent
import ixmetec.chronicbrowser.options.TextViewerOptions
import ixmetec.chronicbrowser.update.OnlineChecker
import ixmetec.chronicbrowser.version.VersionService
import ixmetec.library.Layouts

class WikiTextLoader constructor(
    appProperties: AppProperties,
    databaseFunctions: DatabaseFunctions,
    viewerType: ViewerType,
    resources: android.content.res.Resources,
    textViewerOptions: TextViewerOptions
) {

    enum class ViewerType {
        TEXTVIEWER,
        QUICKTEXTVIEWER
    }

    private var appProperties: AppProperties = appProperties
    private var databaseFunctions: DatabaseFunctions = databaseFunctions
    private var viewerType: ViewerType = viewerType
    private var resources: android.content.res.Resources = resources
    private var textViewerOptions: TextViewerOptions = textViewerOptions

    /**
     * Read once here and reused by every later call on this loader.
     */
    private var isOnline: Boolean = OnlineChecker.isOnline()
    private var sourceType = appProperties.getSourceType()
    private val wikiTextCreatorForOnline: WikiTextForOnlineService =
        WikiTextForOnlineService(appProperties.getAppLanguage())
    private val wikiTextFunctions = WikiTextFunctions()
    /**
     * Divisor applied repeatedly to the quick viewer's picture sizes.
     */
    private val magicFactor = 2
    private val TAG = "WikiTextLoader"

    /**
     * Pixel dimension from resources; the full viewer's picture sizes are multiples of it.
     */
    private val defaultTextSize = resources.getDimension(R.dimen.textviewer_textsize)


    fun loadWikiText(wikiText: WikiText): WikiText? {


        // Event, phase and map texts go online only when the configured source is online and the
        // device is connected; otherwise they load from the database.
        val onlineMode = sourceType == SourceType.ONLINE && isOnline


        when (wikiText.getTextType()) {
            TextType.EVENTTEXT -> {
                return getWikiText(wikiText, onlineMode)
            }
            TextType.PHASETEXT -> {
                return getWikiText(wikiText, onlineMode)
            }
            TextType.WIKIPEDIAONLINETEXT -> {
                // Wikipedia text ignores the configured source type and depends only on
                // connectivity.
                return getWikiText(wikiText, isOnline)
            }
            TextType.SUMMARY -> {
                // Without the summaryevents table no summary can be built, so the caller gets
                // null.
                if (!DatabaseFunctions.tableexists("summaryevents", DatabaseService.getConnectionRead())) {
                    return null
                }
                // Assumes the entity and its date are set; a missing one throws here.
                val eventYear = wikiText.historyEntity!!.date!!.year.toString()
                val eventMonth = wikiText.historyEntity!!.date!!.month.toString()

                return getSummaryText(wikiText, eventYear, eventMonth)
            }
            TextType.SUMMARYEVENT -> {
                if (wikiText.historyEntity is SummaryEvent) {
                    val summaryEvent: SummaryEvent = wikiText.historyEntity as SummaryEvent
                    // The single section is built from the summary event's own fields, with no
                    // database or network lookup.
                    wikiText.addSection(
                        WikiSection(
                            summaryEvent.wikiId,
                            summaryEvent.text,
                            "",
                            summaryEvent.title,
                            0,
                            0
                        )
                    )
                    formatIfNeeded(wikiText)
                    return wikiText
                } else {
                    return null
                }

            }
            TextType.MAPTHEME -> {
                return getWikiText(wikiText, onlineMode)
            }

            TextType.UNKNOWN -> {
                return null
            }
        }
    }

    /**
     * Sections that are already present are kept, so a repeated call skips loading and only
     * formats the selected section, which is itself cached.
     */
    private fun getWikiText(wikiText: WikiText, fetchOnline: Boolean): WikiText {

        if (wikiText.getWikisections().size == 0) {

            // The demo text is a new object, so the caller's wikiText is left unchanged and must
            // be replaced by the returned one.
            if (isDemoCase(wikiText) ) { //demo case

                val wikiTextNew =
                    FakeTextCreator.getWikiText(wikiText.historyEntity)
                formatIfNeeded(wikiTextNew)

                return wikiTextNew

            }


            if (fetchOnline) {

                wikiTextCreatorForOnline.getSectionsForWikiText(wikiText)

            } else {
                databaseFunctions.loadWikiTexts(wikiText)

            }

        }
        if (wikiText.getWikisections().size > 0) {

            if (fetchOnline) {
                //check if content already loaded
                if (wikiText.getSection(wikiText.getSelectedSectionIndex()).wikitext.isEmpty())

                    wikiTextCreatorForOnline.fetchWikiTextForSelectedSection(wikiText)
            }
            formatIfNeeded(wikiText)
        }
        Log.i(TAG, "getWikiText end: ")

        return wikiText
    }

    private fun formatIfNeeded(wikiText: WikiText) {
        //already formatted?
        val selectedSection = wikiText.getSelectedSectionIndex()

        // A non-empty formattedText means the work is done; a section with an empty body stays
        // empty and is formatted again on every call.
        if (isTextAlreadyFormatted(wikiText, selectedSection)) {
            return
        }

        formatText(wikiText.wikiId, wikiText, selectedSection)
    }

    private fun formatText(wikiId: String, wikiText: WikiText, selectedSection: Int) {

        val imageFetcher = ImageFetcher.getInstance()


        // The HTML is built in order: meta tag, main picture, then the converted section body.
        var htmlWikiText = HtmlManipulator.getMetaTag()

        val imagePath: String = imageFetcher.getPicturePathForHTML(
            wikiId,
            false,
            WebImageType.NORMAL
        )
        htmlWikiText += if (viewerType == ViewerType.QUICKTEXTVIEWER)
            HtmlManipulator.getFirstPictureInQuickTextViewerasHtml(
                imagePath,
                getMainImageSize()
            ) else HtmlManipulator.getFirstPictureasHtml(imagePath, getMainImageSize())

        var wikiTextString = getSectionText(wikiText, selectedSection)
        HtmlManipulator.modifyWikiSectionNames(wikiText)


        // Old-style markup goes through modifyWikiText with the section index and the new-style
        // markup through modifyWikiTextNewWikiTags; both branches then add pictures and links.
        if (wikiText.getTextVersionType() === WikiTextVersionType.OLD_WIKITAGS) {
            wikiTextString = wikiTextFunctions.modifyWikiText(
                wikiTextString,
                wikiId,
                TextType.EVENTTEXT,
                selectedSection.toString()
                ,
                appProperties.getAppLanguage()
            )
            //add pictures and links
            wikiTextString = HtmlManipulator.generatePicturesAndLinks(
                wikiTextString,
                appProperties,
                getImageSize()
            )
        } else {
            wikiTextString = wikiTextFunctions.modifyWikiTextNewWikiTags(
                wikiTextString,
                appProperties.getAppLanguage()
            )
            //add pictures and links
            wikiTextString = HtmlManipulator.generatePicturesAndLinks(
                wikiTextString,
                appProperties,
                getImageSize()
            )
        }

        htmlWikiText += wikiTextString


        // Bold conversion runs over the whole HTML, header included.
        val result = WikiTextFunctions.replaceWikiTagsToBoldText(htmlWikiText)


        val section = wikiText.getSection(selectedSection)
        // An empty body yields an empty formattedText rather than a picture with no text, so that
        // case stays detectable.
        if (wikiTextString.isEmpty())
            section.formattedText = ""
        else
            section.formattedText = result


    }

    private fun getSectionText(wikiText: WikiText, section: Int): String {
        var wikiTextString: String = ""
        // An index past the end gives an empty string instead of throwing.
        if (wikiText.getWikisections().size > section)
            wikiTextString =
                wikiText.getSection(section).wikitext
        return wikiTextString
    }

    private fun isTextAlreadyFormatted(wikiText: WikiText, section: Int): Boolean {
        return wikiText.getSection(section).formattedText.isNotEmpty()
    }


    /**
     * In the non-demo case the added section already carries finished HTML in formattedText, so it
     * needs no formatIfNeeded pass; the demo case returns a new WikiText instead.
     */
    private fun getSummaryText(wikiText: WikiText, year: String, month: String): WikiText {
        var wikiTextWork: WikiText = wikiText
        if (isDemoCase(wikiTextWork)) { //demo case
            wikiTextWork = FakeTextCreator.getWikiText(wikiText.historyEntity)
        } else {
            val htmlWikiText =
                wikiTextFunctions.getSummaryHtml(year, month, appProperties, getImageSize())

            val wikiSection = WikiSection()
            wikiSection.formattedText = htmlWikiText

            wikiTextWork.addSection(wikiSection)
        }
        return wikiTextWork
    }

    private fun isDemoCase(wikiText: WikiText): Boolean {
        // Only a demo version restricts texts, and only for entities outside the demo range.
        return VersionService.isDemoVersion && !VersionService.isInDemoRange(wikiText.getHistoryEntity())
    }


    private fun getMainImageSize(): Int {
        var picturesize: Int
        if (viewerType == ViewerType.QUICKTEXTVIEWER) {
            // Example with pixelPerCm 100 and screen width 1200: minimum 100, maximum 150,
            // fraction 1200/3/2 = 200, clamped to 150, then halved to 75.
            picturesize = Layouts.getPixelPerCm() * 2 / magicFactor
            val maxPictureSize = Layouts.getPixelPerCm() * 3 / magicFactor

            var screenFraction = Layouts.getiScreenWidth() / 3 / magicFactor
            //limit
            if (screenFraction > maxPictureSize) screenFraction = maxPictureSize
            if (screenFraction < picturesize) screenFraction = picturesize
            picturesize = screenFraction / magicFactor
        } else {
            picturesize = getImageMainSize()
        }
        return picturesize
    }

    private fun getImageMainSize(): Int {
        // The product is truncated before the size factor is applied: text size 16 gives 72, and a
        // factor of 1.5 then gives 108.
        return ((defaultTextSize * 4.5).toInt() * textViewerOptions.textSize.sizeFactor).toInt()
    }

    private fun getImageSize(): Int {

        return if (viewerType == ViewerType.QUICKTEXTVIEWER)
            // The quick viewer uses pixelPerCm divided by the factor (100 gives 50); the full
            // viewer uses 3.5 text sizes (16 gives 56).
            Layouts.getPixelPerCm() / magicFactor else (defaultTextSize * 3.5).toInt()
    }

}
