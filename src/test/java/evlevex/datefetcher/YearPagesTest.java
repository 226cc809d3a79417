/*
 * Checks two parts of reading year pages: the page id that YearWikiId builds for a year in each
 * language, and the date that each language's date fetcher finds in one line of such a page.
 * dateOf joins them: it takes the fetcher for the language from DateFetcherFactory, hands it the
 * year, the year range YearWikiId gives for that year, and the line, and unwraps the found
 * pattern's HistoryDate. The tests are plain JUnit on fixed strings, with no Android runner.
 */
package evlevex.datefetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.summaryeventsfetcher.DateFinderPattern;
import ixmetec.chronicbrowser.summaryeventsfetcher.LANGUAGE;

public class YearPagesTest {

    private static HistoryDate dateOf(LANGUAGE language, int year, String line) {
        DateFinderPattern found = DateFetcherFactory.getDateFetcher(language)
                .findDate(year, new YearWikiId(language).getYearRange(year), line);
        // A line with no date gives a null pattern, so this returns null and the tests can assert
        // it directly.
        return found == null ? null : found.getHistoryDate();
    }

    @Test
    public void yearPageNamesPerLanguageAndEra() throws Exception {
        assertEquals("2024", new YearWikiId(LANGUAGE.EN).getCorrectWikiid(2024));
        // BCE years are passed as negative numbers, and the expected names show that the page form
        // changes with how far back the year lies: a century page here, a decade-style page for
        // -1500 below.
        assertEquals("21st_century_BC", new YearWikiId(LANGUAGE.EN).getCorrectWikiid(-2100));
        assertEquals("1500s_BC", new YearWikiId(LANGUAGE.EN).getCorrectWikiid(-1500));
        assertEquals("Siglo_XIV_a._C.", new YearWikiId(LANGUAGE.ES).getCorrectWikiid(-1400));
        assertEquals("V_millennio_a.C.", new YearWikiId(LANGUAGE.IT).getCorrectWikiid(-5000));
        // a BCE year between the decade pages has none
        assertNull(new YearWikiId(LANGUAGE.EN).getCorrectWikiid(-1785));
    }

    @Test
    public void daysAndMonthsInTheFormOfEachLanguage() {
        // Each line puts the day in the wiki link form of its own language; the French lines also
        // need "1er" to read as day 1.
        assertEquals(HistoryDate.from(2024, 1, 1), dateOf(LANGUAGE.EN, 2024, "[[1 January]] – New year"));
        assertEquals(HistoryDate.from(1990, 10, 3), dateOf(LANGUAGE.DE, 1990, "[[3. Oktober]]: Deutsche Einheit"));
        assertEquals(HistoryDate.from(1789, 7, 14), dateOf(LANGUAGE.FR, 1789, "[[14 juillet]] : prise de la Bastille"));
        assertEquals(HistoryDate.from(1789, 1, 1), dateOf(LANGUAGE.FR, 1789, "[[1er janvier]] : nouvel an"));
        assertEquals(HistoryDate.from(1862, 5, 5), dateOf(LANGUAGE.ES, 1862, "[[5 de mayo]]: batalla de Puebla"));
        assertEquals(HistoryDate.from(1961, 4, 12), dateOf(LANGUAGE.RU, 1961, "[[12 апреля]] — полёт Гагарина"));
    }

    @Test
    public void aMonthOrSeasonOpeningTheLineGivesDayZero() {
        // A month at the line start keeps the month but leaves the day at 0, so the date is known
        // only to the month.
        HistoryDate march = dateOf(LANGUAGE.EN, 2024, "March – Floods in the south");
        assertEquals(3, march.getMonth());
        assertEquals(0, march.getDay());
        // A season opening the line gives a month as well; for this French one the test expects
        // month 6.
        assertEquals(6, dateOf(LANGUAGE.FR, 1789, "[[Été]] : la Grande Peur").getMonth());
        // a month inside the text dates nothing
        assertNull(dateOf(LANGUAGE.EN, 2024, "The treaty is signed in March."));
    }
}
