/*
 * Maps a language to an ordered list of YearWikiTemplateConfig entries, each holding a page-title
 * template, a divider, two bounding years, an optional suffix function and a number formatter. The
 * three formatter lambdas turn a year into the text put into the template: its absolute value,
 * that value divided by the divider, or that quotient as roman numerals. The range getter builds a
 * new list on every access, and adjacent entries usually share a bounding year.
 */
package evlevex.datefetcher

import java.io.UnsupportedEncodingException
import kotlin.math.abs
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig
import ixmetec.chronicbrowser.wikifetching.WikiFunctions

/**
 * Centralizes all definitions of Wikipedia URL patterns for the supported languages
 */
class WikiRanges(private val language : LANGUAGE) {

    /**
     * Integer division truncates: "%s._Jahrtausend_v._Chr." with -4500 and divider 1000 gives
     * 4500/1000 = 4, so "4._Jahrtausend_v._Chr.".
     */
    val numberCalculatorWithDivider: ((String, Int, Int) -> String) = { tmplt, it, divider -> String.format(tmplt, abs(it) / divider) }
    /**
     * The divider is ignored, so "%s_v._Chr." with -250 gives "250_v._Chr.".
     */
    val numberCalculator: ((String, Int, Int) -> String) = { tmplt, it, _ -> String.format(tmplt, abs(it)) }
    /**
     * The quotient is converted by WikiFunctions.romanNumerals; for -450 with divider 100,
     * romanNumerals receives 4.
     */
    val romanCalculator: ((String, Int, Int) -> String) = { tmplt, it, divider -> String.format(tmplt, WikiFunctions.romanNumerals(abs(it) / divider)) }

    @get:Throws(UnsupportedEncodingException::class)
    val range: List<YearWikiTemplateConfig> get() =
            when(language){
            // ALL names no single language, so it yields an empty list.
            LANGUAGE.ALL -> listOf()
            LANGUAGE.EN -> getWikiRangesEN()
            LANGUAGE.DE -> getWikiRangesDE()
            LANGUAGE.FR -> getWikiRangesFR()
            LANGUAGE.IT -> getWikiRangesIT()
            LANGUAGE.RU -> getWikiRangesRU()
            LANGUAGE.ES -> getWikiRangesES()
        }

    private fun getWikiRangesIT(): List<YearWikiTemplateConfig> {
        // Entries run from the millennium template down to plain year numbers, with dividers 1000,
        // 100, 10 and 1 matching each template's granularity.
        return listOf(
                YearWikiTemplateConfig("%s_millennio_a.C.", 1000, -1000000, -4000, null, romanCalculator),
                YearWikiTemplateConfig("%s_secolo_a.C.", 100, -4000, -930, null, romanCalculator),
                YearWikiTemplateConfig("Anni_%s_a.C.", 10, -930, -895, null, numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -895, -805, null, numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -803, -801, null, numberCalculator),
                YearWikiTemplateConfig("Anni_%s_a.C.", 10, -800, -800, null, numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -795, -636, null, numberCalculator),
                YearWikiTemplateConfig("%s_a.C.", 1, -634, 0, null, numberCalculator),
                YearWikiTemplateConfig("%s", 1, 0, 3000, null, numberCalculator))
    }

    private fun getWikiRangesDE(): List<YearWikiTemplateConfig> =
        listOf(YearWikiTemplateConfig("%s._Jahrtausend_v._Chr.", 1000, -1000000, -5200, null, numberCalculatorWithDivider),
                YearWikiTemplateConfig("%s._Jahrhundert_v._Chr.", 100, -5200, -400, null, numberCalculatorWithDivider),
                YearWikiTemplateConfig("%s_v._Chr.", 1, -400, 0, null, numberCalculator),
                YearWikiTemplateConfig("%s", 1, 0, 3000, null, numberCalculator))

    private fun getWikiRangesFR(): List<YearWikiTemplateConfig> =
            listOf(
                    YearWikiTemplateConfig("%se_millénaire_av._J.-C.", 1000, -1000000, -3000, null, romanCalculator),
                    YearWikiTemplateConfig("%se_siècle_av._J.-C.", 100, -3000, -2070, null, romanCalculator),
                    YearWikiTemplateConfig("Années_%s_av._J.-C.", 10, -2070, -500, null, numberCalculator),
                    YearWikiTemplateConfig("%s_av._J.-C.", 1, -500, 0, null, numberCalculator),
                    YearWikiTemplateConfig("%s", 1, 0, 3000, null, numberCalculator))

    private fun getWikiRangesES(): List<YearWikiTemplateConfig> =
            listOf(
                    YearWikiTemplateConfig("%s_milenio_a._C.", 1000, -10000000, -3100, null, romanCalculator),
                    YearWikiTemplateConfig("Siglo_%s_a._C.", 100, -3100, -770, null, romanCalculator),
                    YearWikiTemplateConfig("Años_%s_a._C.", 10, -770, -400, null, numberCalculator),
                    YearWikiTemplateConfig("%s_a._C.", 1, -400, 0, null, numberCalculator),
                    YearWikiTemplateConfig("%s", 1, 0, 3000, null, numberCalculator))

    /**
     * The millennium entry formats an arabic quotient, so -2500 gives "2-е_тысячелетие_до_н._э.",
     * while the century entry uses roman numerals.
     */
    private fun getWikiRangesRU(): List<YearWikiTemplateConfig> =
            listOf(
                    YearWikiTemplateConfig("%s-е_тысячелетие_до_н._э.", 1000, -1000000, -4001, null, numberCalculatorWithDivider),
                    YearWikiTemplateConfig("%s_век_до_н._э.", 100, -4000, -1220, null, romanCalculator),
                    YearWikiTemplateConfig("%s-е_годы_до_н._э.", 10, -1220, -887, null, numberCalculator),
                    YearWikiTemplateConfig("%s_год_до_н._э.", 1, -887, 0, null, numberCalculator),
                    YearWikiTemplateConfig("%s_год", 1, 0, 3000, null, numberCalculator))

    private fun getWikiRangesEN(): List<YearWikiTemplateConfig> {
        // Replaces the "_conjugator_" placeholder with an ordinal suffix chosen by the number's
        // last two digits. Given 3, "3_conjugator__millennium_BC" becomes "3rd_millennium_BC".
        val calculator:((Int, String)->String) = { it: Int, origString: String ->
            val number = it.toString()
            val digit = number.takeLast(1).toInt()
            val extension = if (abs(it) % 100 in 11..13) "th" else when (digit) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
            origString.replace("_conjugator_", extension)
        }
        // Only the millennium and century templates contain "_conjugator_", so they alone carry
        // the calculator; years from 0 to 99 use "AD_%s", so 50 gives "AD_50".
        return listOf(
                YearWikiTemplateConfig("%s_conjugator__millennium_BC", 1000, -1000000, -4000, calculator, numberCalculatorWithDivider),
                YearWikiTemplateConfig("%s_conjugator__century_BC", 100, -4000, -1790, calculator, numberCalculatorWithDivider),
                YearWikiTemplateConfig("%ss_BC", 10, -1790, -678, null, numberCalculator),
                YearWikiTemplateConfig("%s_BC", 1, -678, 0, null, numberCalculator),
                YearWikiTemplateConfig("AD_%s", 1, 0, 99, null, numberCalculator),
                YearWikiTemplateConfig("%s", 1, 99, 3000, null, numberCalculator))
    }
}
