/*
 * Builds regex fragments for finding days, years, months and seasons inside wiki text. The isolate
 * helpers wrap a capture between boundary groups, so a number matches only as a standalone token.
 * Such a token may be preceded by whitespace, the string start, brackets, pipes, quotes or
 * "c."/"ca." prefixes, and followed by whitespace, closing brackets or punctuation.
 * getMonthPattern derives month names for a language at runtime. getSeasonPattern and
 * getMonthNumberFromSeason handle French season words only.
 */
package evlevex.datefetcher

import java.text.DateFormatSymbols
import java.util.Locale
import java.util.stream.Collectors
import kotlin.jvm.JvmStatic

object WikifetchRegexPatterns {
    const val STARTS_WITH ="^"
    const val YEAR = "([0-9]{1,5})"

    /**
     * Longer alternatives come first so "31" is not captured as "3". The trailing empty-or-"º"
     * group allows an ordinal sign, as in "1º".
     */
    val DAY ="(3[01]|[12][0-9]|0?[1-9]|[1-4])(?:|º)"

    @JvmField
    val DAY_ISOLATE = isolate(DAY)
    @JvmField
    val DAY_ISOLATE_LEFT = isolateLeft(DAY)

    @JvmField
    val DAY_ISOLATE_RIGHT = isolateRight(DAY)

    @JvmField
    val YEAR_ISOLATE = isolate(YEAR)
    @JvmField
    val YEAR_ISOLATE_LEFT = isolateLeft(YEAR)
    @JvmField
    val YEAR_ISOLATE_RIGHT = isolateRight(YEAR)
    /**
     * Two groups in series let a value be preceded by pairs such as "[[" or "(c. ". The leading
     * group may also match nothing.
     */
    const val WHITESPACELEFT = "(?:(?<!\\S)|\\[|'|)(?:(?<!\\S)|\\(|'|\\||\\[|c\\.|c\\. |ca\\. |:)"
    /**
     * Mirrors the left boundary. For example "]]", "}}" or ".)" may follow a value, as may
     * whitespace or the end of the string.
     */
    const val WHITESPACERIGHT = "(?:(?!\\S)|\\)|\\]|'|\\}|,|\\.|\\:)(?:(?!\\S)|\\]|\\}|')"

    @JvmField
    val PALEO_YEAR_ISOLATE = isolate("([0-9]+(?:[,.'][0-9]{3})?)")


    @JvmStatic
    fun isolate(value:String?): String {
        return if (value == null)
            ""
        else
            "$WHITESPACELEFT$value$WHITESPACERIGHT"
    }

    /**
     * Matches a linked day and English month in either order, such as "[[March 5]]" or "[[5
     * March]]". An optional piped label like "|5 March" may follow.
     */
    const val SPECIAL_ENGLISH_DATE_SINCE_2023 = "\\[\\[((January|February|March|April|May|June|July|August|September|October|November|December)\\s(\\d{1,2})|\\d{1,2}\\s(January|February|March|April|May|June|July|August|September|October|November|December))(\\|\\d{1,2}\\s(January|February|March|April|May|June|July|August|September|October|November|December)|)\\]\\]"

    fun isolateLeft(s: String): String {
        return WHITESPACELEFT + s
    }
    fun isolateRight(s: String): String {
        return s + WHITESPACERIGHT
    }

    @JvmStatic
    fun getMonthPattern(language:String):String{
        val englishDatesymbols = DateFormatSymbols(Locale(language))
        // DateFormatSymbols returns a thirteenth, empty month for twelve-month calendars, and the
        // filter drops it.
        val monthsUpperCase =
            listOf(*englishDatesymbols.months).stream().filter { m -> m.isNotEmpty() }
                .collect(Collectors.toList());
        // Adds a capitalised variant for languages that write months in lower case, e.g. French
        // "janvier" becomes "Janvier".
        val monthsUcFirst = monthsUpperCase.stream().map { m -> "${m[0].uppercaseChar()}${m.substring(1)}" }
            .collect(Collectors.toList())
        val monthsLower = monthsUpperCase.stream().map { m -> m.lowercase(Locale.getDefault()) }.collect(Collectors.toList())

        val mergedMonths = ArrayList<String>()
        mergedMonths.addAll(monthsLower)
        mergedMonths.addAll(monthsUcFirst)

        // Yields one capture group of alternatives, lower-case forms first, e.g.
        // "(january|...|January|...)".
        return "(${mergedMonths.stream().filter{m -> m.isNotEmpty()}.collect(Collectors.joining("|"))})"
    }


    @JvmStatic
    fun getSeasonPattern(language:String?):String{
        if (language == "fr")
        {
            return "(${listOf("Printemps","Été","Automne","Hiver").stream().collect(Collectors.joining("|"))})"
        }
        // Any other language, including null, gets an empty pattern.
        return ""
    }

    @JvmStatic
    fun getMonthNumberFromSeason(season:String):Int{
        // "Printemps" gives 3, "Été" 6, "Automne" 9 and "Hiver" 12. Any other string gives 0.
        return if (season == "Printemps") 3 else if (season == "Été") 6 else if (season == "Automne") 9 else if (season == "Hiver") 12 else 0
    }
}
