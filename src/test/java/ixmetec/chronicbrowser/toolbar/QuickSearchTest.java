/*
 * Checks the quick search in two ways: through the toolbar's search field in the started app, and
 * through a QuicksearchAdapter built on hand-made events, one phase and summary events. The
 * field's checks wait on the adapter's count, because a Filter publishes its results later. The
 * adapter checks go through titles(), which filters and waits on the listener. Covered are what
 * matches, the three-letter minimum, the 200-hit cap with its limit row, and a picked summary
 * setting the date and the view.
 */
package ixmetec.chronicbrowser.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

@RunWith(RobolectricTestRunner.class)
public class QuickSearchTest {

    @Test
    public void typedTextListsMatchesAndAPickedSummaryIsShownInTheChronology() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // The search button opens the field that is typed into below.
        activity.findViewById(R.id.search_button).performClick();
        AutoCompleteTextView field = activity.findViewById(R.id.search_src_text);

        field.setText("1648");
        SampleContent.waitUntil(() -> field.getAdapter().getCount() == 2);
        field.setText("zzqx");
        SampleContent.waitUntil(() -> field.getAdapter().getCount() == 0);
        field.setText("Bastille");
        // Bastille lists two rows in the sample content, and the second, at index 1, is the
        // summary event picked below.
        SampleContent.waitUntil(() -> field.getAdapter().getCount() == 2);

        // The listener is called directly with null parent and view, so it has to work from the
        // position and id alone.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1); // the summary event's row picked
        // Runs what the pick posted to the main looper before the state is read.
        shadowOf(Looper.getMainLooper()).idle();

        HistoryEntity picked = HistoryState.getCurrentOrSelected();
        assertTrue(picked instanceof SummaryEvent);
        // The summary's date, 14 July 1789, becomes the current date, and the chronology view is
        // shown.
        assertEquals(new HistoryDate(1789, 7, 14), HistoryState.getDate());
        assertTrue(activity.findViewById(R.id.chronologyview).isShown());
        assertTrue("the search is closed", field.getText().toString().isEmpty());
    }

    @Test
    public void matchesEventTitlesYearsAndSummaryTextsButNotPhases() throws Exception {
        // Three events and a summary event of 1648; the adapter also holds the phase Thirty Years
        // War from adapter().
        QuicksearchAdapter adapter = adapter(List.of(event("Peace of Westphalia", 1648), event("Founding of Rome", -753),
                        event("Battle of Waterloo", 1815)),
                new SummaryEvent(new HistoryDate(1648, 10, 24), true, "The [[Peace of Westphalia]] ends the war", "1648", "Events"));

        // Matching ignores case: WESTPH finds the event's title and the summary's text, listed in
        // that order.
        assertEquals(List.of("Peace of Westphalia", "The [[Peace of Westphalia]] ends the war"), titles(adapter, "WESTPH"));
        // The summary is matched on its raw text, brackets included, so WESTPHALIA]] finds only
        // it.
        assertEquals("a refined search keeps what matches", List.of("The [[Peace of Westphalia]] ends the war"), titles(adapter, "WESTPHALIA]]"));
        assertEquals(List.of("Founding of Rome"), titles(adapter, "rome"));
        // 753 finds Founding of Rome, dated -753, so a year matches by its number without the
        // sign.
        assertEquals("a year matches events of that year, before Christ too", List.of("Founding of Rome"), titles(adapter, "753"));
        // A year matches only events of that year; the summary event dated 1648 is not listed, as
        // its text has no 1648.
        assertEquals(List.of("Peace of Westphalia"), titles(adapter, "1648"));
        // war matches the summary's text; the phase, whose title also holds War, is left out.
        assertEquals("the phase 'Thirty Years War' is not listed", List.of("The [[Peace of Westphalia]] ends the war"), titles(adapter, "war"));
        // Two letters are not searched, so the list is empty.
        assertEquals("under three letters nothing is searched", List.of(), titles(adapter, "pe"));
        assertEquals(List.of(), titles(adapter, "zzqx"));
    }

    @Test
    public void listsAtMost200HitsByDateAndThenALimitRow() throws Exception {
        // 250 events, years 1000 to 1249, put in reverse order so the list has to be sorted by
        // date.
        List<Event> events = new ArrayList<>();
        for (int year = 1000; year < 1250; year++) events.add(event("Event " + year, year));
        Collections.reverse(events);
        QuicksearchAdapter adapter = adapter(events);

        List<String> titles = titles(adapter, "event");

        // Only the 200 earliest, Event 1000 to Event 1199, are listed, followed by one limit row
        // at index 200, 201 rows in all.
        assertEquals(201, titles.size());
        assertEquals("Event 1000", titles.get(0));
        assertEquals("Event 1199", titles.get(199));
        HistoryEntity limitRow = adapter.getItem(200).getHistoryEntity();
        // The limit row is a DUMMY entity that cannot be clicked, with a title that starts with
        // the limit text.
        assertEquals(HistoryEntityType.DUMMY, limitRow.getHistoryEntityType());
        assertFalse(limitRow.isClickable());
        assertTrue(limitRow.getTitle().startsWith("Filter limit reached"));
    }

    /**
     * Every adapter gets the phase Thirty Years War, 1618 to 1648, so tests can show phases are
     * not listed; the list after it is empty.
     */
    private static QuicksearchAdapter adapter(List<Event> events, SummaryEvent... summaryEvents) {
        Phase phase = new Phase();
        phase.setTitle("Thirty Years War");
        phase.setWikiId("Thirty Years War");
        phase.setDateRange(new HistoryDateRange(new HistoryDate(1618), new HistoryDate(1648)));
        return new QuicksearchAdapter(RuntimeEnvironment.getApplication(), events, List.of(phase), List.of(), List.of(summaryEvents));
    }

    private static Event event(String title, int year) {
        // setDateOnlyForTests gives an Event with only a date; its title and wiki id are set to
        // the same text.
        Event event = Event.setDateOnlyForTests(new HistoryDate(year));
        event.setTitle(title);
        event.setWikiId(title);
        return event;
    }

    /** Filters as the search field does and returns the titles listed. */
    private static List<String> titles(QuicksearchAdapter adapter, String text) throws InterruptedException {
        // The listener is called once per filter run, so a count of 1 means the results are
        // published before getCount is read.
        AtomicInteger done = new AtomicInteger();
        adapter.getFilter().filter(text, count -> done.incrementAndGet());
        SampleContent.waitUntil(() -> done.get() == 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i).getHistoryEntity().getTitle());
        return titles;
    }
}
