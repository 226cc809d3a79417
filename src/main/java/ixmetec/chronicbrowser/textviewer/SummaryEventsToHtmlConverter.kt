package ixmetec.chronicbrowser.textviewer

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.model.SummaryEvent

/**
 * Converts a list of summary events into a string, formatted as html
 * @param imageSizeInText = size of the images in the text.
 * @param appProperties = passed on when generating pictures and links.
 */
class SummaryEventsToHtmlConverter(
    var appProperties: AppProperties,
    var imageSizeInText: Int) {


    /**
     * converts a list of summary events into a text, which is devided into categories.
     * So each category starts with an h3 with the name,
     * after this follow the events as texts with <br>
     *
     * The heading is followed by <br>, each event text ends with <br>.
     * @param summaryEvents a list of summary events
     * @return A string with html encoding, readable for the text viewer.
     */

    fun convert(summaryEvents: List<SummaryEvent>): String {
        val sb = StringBuilder()
        // LinkedHashMap keeps categories in order of first appearance, and each list keeps the
        // input order of its events.
        val categories: MutableMap<String, MutableList<SummaryEvent>> = LinkedHashMap()
        for (event in summaryEvents) {
            val cat = event.category
            var categoryEvents = categories[cat]
            if (categoryEvents == null) {
                categoryEvents = ArrayList()
                categories[cat] = categoryEvents
            }
            categoryEvents.add(event)
        }
        for ((key, value) in categories) {
            sb.append(createCategory(key, value))
        }
        // Pictures and links are generated once over the whole text, after all categories are
        // built; an empty list passes an empty string.
        return HtmlManipulator.generatePicturesAndLinks(sb.toString(), appProperties, imageSizeInText)
    }

    private fun createCategory(cat: String, l: List<SummaryEvent>): String {
        // Category and event text are inserted as HTML without escaping.
        var text = "<H3>$cat</H3><br>"
        for (event in l) {
            text = text + event.text + "<br>"
        }
        return text
    }

}
