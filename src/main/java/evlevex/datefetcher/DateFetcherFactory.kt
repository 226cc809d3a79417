package evlevex.datefetcher

import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import java.text.DateFormatSymbols
import java.util.Locale
import java.util.function.BiFunction

/**
 * Builds the date fetcher for the year pages of a language: day and month first, then a month (or
 * a French season) that opens the line. A day's date has the page's year and its month and day; a
 * month's date has day 0.
 */
object DateFetcherFactory {

    @JvmStatic
    fun getDateFetcher(language: LANGUAGE): DateFetcher {
        val lang = language.name.lowercase()
        val month = WikifetchRegexPatterns.getMonthPattern(lang)
        val toDate = dateConverter(lang)
        val dayAndMonth = when (language) {
            LANGUAGE.EN -> listOf(
                    WikifetchRegexPatterns.SPECIAL_ENGLISH_DATE_SINCE_2023,
                    WikifetchRegexPatterns.isolateLeft(month) + "\\s" + WikifetchRegexPatterns.DAY_ISOLATE_RIGHT,
                    WikifetchRegexPatterns.DAY_ISOLATE_LEFT + "\\s" + WikifetchRegexPatterns.isolateRight(month))
            LANGUAGE.DE -> listOf(WikifetchRegexPatterns.DAY_ISOLATE_LEFT + "\\.\\s?" + WikifetchRegexPatterns.isolateRight(month))
            LANGUAGE.FR -> listOf(WikifetchRegexPatterns.DAY_ISOLATE_LEFT + "(?:er)?\\s" + WikifetchRegexPatterns.isolateRight(month))
            LANGUAGE.ES -> listOf(WikifetchRegexPatterns.DAY_ISOLATE_LEFT + "\\sde\\s" + WikifetchRegexPatterns.isolateRight(month))
            else -> listOf(WikifetchRegexPatterns.DAY_ISOLATE_LEFT + "\\s" + WikifetchRegexPatterns.isolateRight(month))
        }
        val finders = dayAndMonth.map { DateFinder(it, toDate, "day") }.toMutableList()
        val monthOnly = WikifetchRegexPatterns.STARTS_WITH + "(?:\\[\\[)?" + month + "(?:\\]\\])?" + WikifetchRegexPatterns.WHITESPACERIGHT
        finders.add(DateFinder(monthOnly, toDate, "month"))
        if (language == LANGUAGE.FR) {
            val season = WikifetchRegexPatterns.STARTS_WITH + "(?:\\[\\[)?" + WikifetchRegexPatterns.getSeasonPattern(lang) + "(?:\\]\\])?"
            finders.add(DateFinder(season, BiFunction { year, matches ->
                HistoryDate(year, WikifetchRegexPatterns.getMonthNumberFromSeason(matches[1]), 0) }, "season"))
        }
        return DateFetcher(finders)
    }

    /**
     * The month is the first captured group that names a month; the day is the first number of the
     * first match, 0 when there is none.
     */
    private fun dateConverter(lang: String): BiFunction<Int, List<String>, HistoryDate> {
        val months = DateFormatSymbols(Locale(lang)).months.filter { it.isNotEmpty() }.map { it.lowercase() }
        return BiFunction { year, matches ->
            val month = matches.drop(1).map { months.indexOf(it.lowercase()) + 1 }.firstOrNull { it > 0 } ?: 0
            val day = Regex("\\d{1,2}").find(matches[0])?.value?.toInt() ?: 0
            HistoryDate(year, month, day)
        }
    }
}
