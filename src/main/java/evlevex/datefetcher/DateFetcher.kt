/*
 * Tries each DateFinder in list order and returns the first non-null result, so earlier finders
 * take precedence; returns null when none matches.
 */
package evlevex.datefetcher

import ixmetec.chronicbrowser.summaryeventsfetcher.DateFinderPattern
import ixmetec.chronicbrowser.summaryeventsfetcher.YearWikiTemplateConfig

class DateFetcher(var dateFinders: List<DateFinder>) {


    fun findDate(year:Int,yearWikiTemplateConfig: YearWikiTemplateConfig, line:String): DateFinderPattern? {
        dateFinders.forEach {
            val result = it.fetchDate(year, yearWikiTemplateConfig, line)
            if(result != null)
                return result
        }
        return null
    }


}
