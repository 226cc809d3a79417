/*
 * Parses a year page from the wiki served by WikiStandIn into SummaryEvent objects, with the
 * fetcher asking for English pages. The server is started once before the class's tests and
 * stopped after them. Events in the "Events" category are checked for their dates, exact flag,
 * wiki id, joined continuation lines, removed HTML comments and the dates of nested bullets. A
 * year with no page on the server yields an empty list.
 */
package ixmetec.chronicbrowser.summaryeventsfetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.wikifetching.WikiStandIn;

public class SummaryEventFetcherTest {

    @BeforeClass
    public static void startWiki() throws Exception {
        WikiStandIn.start();
    }

    @AfterClass
    public static void stopWiki() {
        WikiStandIn.stop();
    }

    @Test
    public void theYearPageGivesDatedSummaryEvents() throws Exception {
        // the year the app asks for (DataLoaderService.loadSummaryEventsFromWiki)
        List<SummaryEvent> events = new SummaryEventFetcher(LANGUAGE.EN)
                .getSummaryEventsForYear(HistoryDate.REAL_WORLD_CURRENT_YEAR);
        // Other sections of the page give other categories, so only "Events" is counted.
        List<SummaryEvent> inEvents = events.stream()
                .filter(e -> e.getCategory().equals("Events")).collect(Collectors.toList());

        assertEquals(6, inEvents.size());
        SummaryEvent brics = inEvents.get(0);
        // A full date on the line gives an exact date; the wiki id names the year page the event
        // came from.
        assertEquals(HistoryDate.from(2024, 1, 1), brics.getDate());
        assertTrue(brics.getExact());
        assertEquals("2024", brics.getWikiId());
        assertTrue(brics.getText().endsWith("join the [[BRICS]] group."));

        // a month alone: day 0; the line running on over two lines is one text
        SummaryEvent coldWave = inEvents.get(1);
        assertEquals(1, coldWave.getDate().getMonth());
        assertEquals(0, coldWave.getDate().getDay());
        assertTrue(coldWave.getText().endsWith("parts of [[North America]]."));

        // An HTML comment inside the line is removed from the text.
        assertFalse(inEvents.get(2).getText().contains("<!--"));
        // the "**" items take the date of their bullet
        assertEquals(HistoryDate.from(2024, 11, 5), inEvents.get(4).getDate());
        // The nested item's text keeps no bullet markup or date.
        assertEquals("Voters in several states decide on ballot measures.", inEvents.get(5).getText());
    }

    @Test
    public void aYearWithoutAPageGivesNoEvents() throws Exception {
        // 1999 has no page on the server, so the result is an empty list rather than an error.
        assertTrue(new SummaryEventFetcher(LANGUAGE.EN).getSummaryEventsForYear(1999).isEmpty());
    }
}
