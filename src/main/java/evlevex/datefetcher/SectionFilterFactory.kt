/*
 * Builds per-language predicates that decide whether a section of a year's wiki page is kept.
 * getFilter binds the language's excluder into either the English rule or the default rule, which
 * keeps level-2 sections whose title the excluder does not reject.
 */
package evlevex.datefetcher

import kotlin.jvm.JvmStatic
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.wikifetching.Wikisection

/**
 * Helper class to filter sections
 */
object SectionFilterFactory {
    val falseAnyway: (String) -> Boolean = { _: String -> false }

    @JvmStatic
    fun getFilter(language: LANGUAGE): ((Wikisection, Int) -> Boolean) {
        // The excluder is looked up once for each getFilter call and captured by the returned
        // lambda, so every call of that filter reuses it.
        val excluder = SectionExcluderFactory.getExcluder(language)
        return if (language == LANGUAGE.EN) {
            { section: Wikisection, year: Int -> getSectionFilterEN(section, year, excluder) }
        } else {
            { section: Wikisection, year: Int -> getSectionFilterDefault(section, year, excluder) }
        }
    }

    private fun getSectionFilterDefault(
            wikiSection: Wikisection,
            year: Int,
            excludedSections: ((String) -> Boolean)
    ) = wikiSection.level == 2 && !excludedSections(wikiSection.title)

    private fun getSectionFilterEN(
            wikiSection: Wikisection,
            year: Int,
            excludedSections: ((String) -> Boolean)
    ): Boolean {
        return if (year == 2020) {
            // The 2020 page uses numbered sections instead of the usual titles
            val is2 = wikiSection.sectionNumber in 1..12
            val is3 = wikiSection.sectionNumber in 15..26
            val is4 = wikiSection.sectionNumber == 27
            // Titles are rewritten in place, so callers see the normalized title after filtering;
            // section numbers below 1, 13, 14 and above 27 are rejected.
            if (is2) wikiSection.title = "Events"
            if (is3) wikiSection.title = "Deaths"
            if (is4) wikiSection.title = "Nobel Prizes"
            is2 || is3 || is4
        } else {
            getSectionFilterDefault(wikiSection, year, excludedSections)
        }
    }
}
