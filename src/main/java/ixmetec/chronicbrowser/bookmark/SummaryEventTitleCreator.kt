package ixmetec.chronicbrowser.bookmark

/**
 * Short titles for summary events, whose title is their whole text.
 */
object SummaryEventTitleCreator {

    /**
     * The first maxWords words of the text, joined by single spaces; "..." follows when words were
     * cut. For example ("In Paris the Bastille is stormed", 3) gives "In Paris the ...".
     */
    @JvmStatic
    fun createTitle(text: String, maxWords: Int): String {
        val words = text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        return words.joinToString(" ", limit = maxWords, transform = SummaryEventTitleCreatorCreateTitleLambda)
    }
}
