/*
 * Turns a year into a wiki page identifier using the template configurations that WikiRanges
 * supplies for a language. Both lookups scan the configurations in list order and return the first
 * whose inclusive fromYear..toYear range holds the year, so earlier entries win where ranges
 * overlap. getCorrectWikiid also requires the year to be a multiple of the entry's modulo. It then
 * formats the identifier through yearConverter and the optional replacer, and returns null when
 * nothing fits.
 */
package evlevex.datefetcher

import java.io.UnsupportedEncodingException
import kotlin.math.abs

import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig

class YearWikiId( language: LANGUAGE) {
    val wikiRanges : WikiRanges = WikiRanges(language)

    @Throws(UnsupportedEncodingException::class)
    fun getCorrectWikiid( year: Int): String? {
        return getCorrectWikiId(year,wikiRanges.range)
    }

    fun getYearRange( year:Int) : YearWikiTemplateConfig?{
        val templateConfigs = wikiRanges.range
        for (templateConfig in templateConfigs) {
            val fromTo = FromToYear(templateConfig.fromYear,templateConfig.toYear)

            // If fromYear exceeds toYear the range is empty and that entry never matches.
            if (year in fromTo.from..fromTo.to) {
                return templateConfig
            }

        }
        return null
    }

    private fun getCorrectWikiId(year: Int, templateConfigs: List<YearWikiTemplateConfig>): String? {
        //TODO: ergibt nachher auch null, wieso nicht beschweren ?
        for (templateConfig in templateConfigs) {
            val fromTo = FromToYear(templateConfig.fromYear,templateConfig.toYear)

            // The modulo lets an entry cover only round years. With modulo 10, 1990 is accepted,
            // while 1995 falls through to later entries.
            if (year in fromTo.from..fromTo.to && (year % templateConfig.modulo == 0)) {
                val invoke = templateConfig.yearConverter.invoke(templateConfig.pattern,year,templateConfig.modulo)
                val replacer = templateConfig.replacer;
                if (replacer!= null) {
                    // The replacer receives the absolute year divided by modulo, e.g. -300 with
                    // modulo 100 gives 3, together with the converted text.
                    return replacer.invoke(abs(year) / templateConfig.modulo,invoke) as String?
                } else {
                    return invoke;
                }
            }
        }
        return null
    }

    class FromToYear (val from:Int, val to:Int)
}
