package ixmetec.chronicbrowser.textviewer

import java.util.Random

import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.HistoryEntity

/**
 * Creates random text.
 * The Text has no sense and all chars are '?', the text is usable as fake text,
 * which can be colored
 */
object FakeTextCreator {

    /**
     * creates a wikitext object, which contains fake text.
     * @param historyEntity The HistoryEntity, which will be used to extract fakedata
     * @return a wikiText object, which is marked as demotext
     */
    @JvmStatic
    fun getWikiText(historyEntity: HistoryEntity): WikiText {
        val wikiText = WikiText(historyEntity)
        wikiText.title = replaceCharsWithQuestionmark(historyEntity.getTitle())
        // The seed comes only from entity data, so the same entity always gets the same fake text.
        val random = Random((historyEntity.date.dayId * wikiText.getWikisections().size + historyEntity.getTitle().length).toLong())
        // Gives 1 to 4, and the inclusive loop below adds one more, so 2 to 5 sections are
        // created.
        val maxSections = random.nextInt(4) + 1

        for (i in 0..maxSections) {
            val u = if (i == 0) 0 else 2
            val section = fakeText(random)
            val title = createSectionText(random)
            wikiText.addSection(WikiSection(historyEntity.wikiId, section, "", title, u, i))
        }
        wikiText.selectedSectionIndex = 0
        wikiText.setDemoText(true)
        return wikiText
    }
    /**
     * creates a string, which contains a fake summarytext.
     * @param historyDate determines the dayid, so the fake text will always be the same.
     * @return A long string, which contains fake text for the summary events screen.
     */
    @JvmStatic
    fun getSummaryEventText(historyDate: HistoryDate): String {
        // Seeded with dayId, so the same date always yields the same text.
        var random = Random(historyDate.dayId.toLong())
        val stringBuilder = StringBuilder()
        createAbschnitt(random, stringBuilder, 4)
        return stringBuilder.toString()
    }

    /**
     * creates a string, which contains a fake summarytext.
     * @param historyDate determines the dayid, so the fake text will always be the same.
     * @return A long string, which contains fake text for the summary screen.
     */
    @JvmStatic
    fun getSummaryText(historyDate: HistoryDate): String {
        var random = Random(historyDate.dayId.toLong())
        val stringBuilder = StringBuilder()
        // With the inclusive loop this gives 1 to 20 paragraphs.
        val maxSection = random.nextInt(20)
        for (i in 0..maxSection) {
            createAbschnitt(random, stringBuilder, 4)
        }
        return stringBuilder.toString()
    }

    @JvmStatic
    fun replaceCharsWithQuestionmark(value: String): String {
        val sb = StringBuilder()
        for (i in 0 until value.length) {
            // Spaces are kept so word count and line breaks stay as in the real title.
            if (value[i] == ' ') {
                sb.append(" ")
            } else {
                sb.append("?") //dont show name of entity, replace every char with ?
            }
        }
        return sb.toString()
    }
    private fun createText(random: Random, stringBuilder: StringBuilder) {
        val maxSection = random.nextInt(6)
        for (i in 0..maxSection) {
            createAbschnitt(random, stringBuilder, 10)
        }
    }

    private fun createAbschnitt(random: Random, stringBuilder: StringBuilder, maxSentence: Int) {
        // Inclusive loop: 1 to maxSentence sentences; maxSentence must be positive or nextInt
        // throws.
        val maxSatzze = random.nextInt(maxSentence)
        for (i in 0..maxSatzze) {
            createSentence(random, stringBuilder)
        }
        stringBuilder.append("<br><br>")
    }

    private fun createSentence(random: Random, stringBuilder: StringBuilder) {
        // 3 to 17, and with the inclusive loop 4 to 18 words.
        val maxWord = random.nextInt(15) + 3
        for (i in 0..maxWord) {
            stringBuilder.append(createWord(random))
            if (maxWord != i) { //not after last word a blank
                stringBuilder.append(" ")
            }
        }
        stringBuilder.append(". ")
    }
    private fun createWord(random: Random, min: Int = 2): String {
        //full text or only text in entitties
        //text length
        //bold etc.
        val fullText = random.nextInt(2) == 1
        val maxSize = if (fullText) 12 else 5 //max length of word depends on fulltext, ~ avg text is more than 3 char.
        // Links and bold need maxSize 12, so only fullText words can get them; a link is never
        // also bold.
        val link = random.nextInt(30) == 15 && maxSize >= 8 //~every 30. word is link
        val bold = random.nextInt(16) == 10 && maxSize >= 8 //~ every 16. word is bold
        // Length is 0 to maxSize-1 plus min, e.g. min 2 gives 2 to 6 or 2 to 13 chars.
        val wordLength = random.nextInt(maxSize)

        //if links, they will be two times longer (check this for coloring)
        var word = "?".repeat(wordLength + min)
        word = if (link) "[[$word|$word]]" else (if (bold) ("<b>$word</b>") else word)
        return word
    }

    private fun createSectionText(random: Random): String {
        val maxWorteZumTitle = random.nextInt(3)
        val sectionTitle = StringBuilder()
        for (i in 0..maxWorteZumTitle) {
            // Title words are at least 4 chars; the trailing blank is trimmed below.
            val word = createWord(random, 4)
            sectionTitle.append(word)
            sectionTitle.append(" ")
        }
        val res = sectionTitle.toString()
        return res.trim()
    }

    fun fakeText(random: Random): String {
        val stringBuilder = StringBuilder()
        createText(random, stringBuilder)
        return stringBuilder.toString()
    }
}
