package evlevex.datefetcher.replacers

import ixmetec.chronicbrowser.summaryeventsfetcher.Replacer

/**
 * Takes out of a section's wikitext what can run over several lines (comments, references and
 * templates) and joins continued lines to their bullet line, so that each bullet is one line.
 * Blank lines, headings and "**" sub items keep their own lines.
 */
class SummaryFetcherOverMultipleLinesReplacer : Replacer {
    private val removers = listOf(
            RegexReplacer("(?s)<!--.*?-->", ""),
            RegexReplacer("(?s)<ref[^>]*/>", ""),
            RegexReplacer("(?s)<ref[^>]*>.*?</ref>", ""),
            WikiSchleifenReplacer())
    private val joiner = Regex("(?<!\\n)\\n(?![\\n*=])")

    override fun replace(line: String): String {
        var text = line
        removers.forEach { text = it.replace(text) }
        return text.replace(joiner) {
            if (text.startsWith("=", text.lastIndexOf('\n', it.range.first - 1) + 1)) it.value else " "
        }
    }
}
