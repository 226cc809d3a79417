/*
 * Extracts a date from a text line by matching one regex and turning the matched strings into a
 * HistoryDate through the converter. The date is accepted only if its year falls in a window built
 * from the default year and the template's modulo. BCE default years get extra leniency: an
 * absolute-value check, a widened window and a retry with the year negated.
 */
package evlevex.datefetcher

import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.summaryeventsfetcher.DateFinderPattern
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig
import java.util.ArrayList
import java.util.function.BiFunction
import java.util.regex.Pattern
import kotlin.math.abs

class DateFinder(val regex : String, val converter : BiFunction<Int, List<String>, HistoryDate>, val id:String) {


    constructor(regex : String, converter : BiFunction<Int, List<String>, HistoryDate>):this(regex,converter,"")

    /**
     * Returns null when the regex finds nothing, or when the converted date (and, for BCE, its
     * negated form) lies outside the window; otherwise the result carries the first full match
     * text.
     */
    fun fetchDate(defaultYear:Int,yearWikiTemplateConfig: YearWikiTemplateConfig, line:String): DateFinderPattern? {
        val matches = getMatches(regex, line)
        if(matches.isEmpty())
            return null
        var date = converter.apply(defaultYear, matches)
        if(dateAllowed(defaultYear,yearWikiTemplateConfig,date)){
            return DateFinderPattern(date,matches[0],true,regex)
        }
        else
        {
            // A positive year found under a BCE default is retried as BCE, e.g. 320 with default
            // -320 becomes -320.
            if (defaultYear < 0 &&  date.year > 0){
                var dateNew = HistoryDate(date)
                dateNew.year = -dateNew.year
                if(dateAllowed(defaultYear,yearWikiTemplateConfig,dateNew)){
                    return DateFinderPattern(dateNew,matches[0],true,regex)
                }
            }
        }
        return null
    }


    private fun dateAllowed(defaultYear: Int, yearWikiTemplateConfig: YearWikiTemplateConfig, foundDate: HistoryDate):Boolean{

        var allowedYearAbsoluteRange = getAllowedYearAbsoluteRange(defaultYear,yearWikiTemplateConfig)
        val allowedFrom =allowedYearAbsoluteRange.from
        val allowedTo = allowedYearAbsoluteRange.to

        if(allowedFrom <= foundDate.year && foundDate.year <= allowedTo)
            return true


        //check absolute range to eliminate negative effects for BCE
        // e.g. -320 would find 273
        if(defaultYear < 0){
            val absFrom = abs(allowedYearAbsoluteRange.from)
            val absTo = abs(allowedYearAbsoluteRange.to)
            val foundAbsYear = abs(foundDate.year)

            if(absFrom <= foundAbsYear && foundAbsYear <= absTo)
                return true
        }

        //BCE years with a modulo of at least 10 get a range widened by the modulo on both sides
        //check it.

        if(defaultYear < 0){
            // With modulo 10 and default -320, the window -320..-310 widens to -330..-300.
            if(yearWikiTemplateConfig.modulo >= 10){
                val allowedFromOlder = allowedYearAbsoluteRange.from -  yearWikiTemplateConfig.modulo
                val allowedToOlder = allowedYearAbsoluteRange.to +  yearWikiTemplateConfig.modulo
                if(allowedFromOlder <= foundDate.year && foundDate.year <= allowedToOlder)
                    return true
            }
        }
        return false
    }

    /**
     * The window spans modulo years from the default year, forward for BCE and backward otherwise:
     * -320 with modulo 10 gives -320..-310, and 273 gives 263..273.
     */
    private fun getAllowedYearAbsoluteRange(defaultYear: Int, yearWikiTemplateConfig: YearWikiTemplateConfig):YearWikiId.FromToYear{
        if(defaultYear < 0){
            return YearWikiId.FromToYear(defaultYear, defaultYear + yearWikiTemplateConfig.modulo)
        }
        else
        {
            return YearWikiId.FromToYear(defaultYear - yearWikiTemplateConfig.modulo, defaultYear)
        }

    }

    /**
     * Collects group 0 and every non-null capture group of each successive find, in order, so
     * index 0 is the whole first match; unmatched optional groups are skipped, which shifts later
     * indices.
     */
    private fun getMatches(regex : String, line : String) : ArrayList<String> {

        val matches = ArrayList<String>()

        val matcher2 = Pattern.compile(regex).matcher(line)
        while (matcher2.find()) {
            val lastGroup = matcher2.groupCount()
            if (lastGroup >= 0) {
                for (i in 0..lastGroup) {
                    matcher2.group(i)?.let {
                        matches.add(it)
                    }
                }
            }
        }
        return matches
    }
}
