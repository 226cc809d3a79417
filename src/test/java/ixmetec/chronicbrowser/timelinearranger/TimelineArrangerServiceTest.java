package ixmetec.chronicbrowser.timelinearranger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;

/** The rows that the arrangement gives the sample content when the app loads it. */
@RunWith(RobolectricTestRunner.class)
public class TimelineArrangerServiceTest {

    @Test
    public void phasesShareARowOnlyWhenApartAndEventsSitNextToTheirPhase() throws Exception {
        SampleContent.startMainActivity();

        for (Phase a : HistoryData.getPhases()) {
            for (Phase b : HistoryData.getPhases()) {
                if (a != b && a.getDisplayRow() == b.getDisplayRow()) {
                    assertFalse(a.getTitle() + " / " + b.getTitle(), a.getDateRange().overlaps(b.getDateRange()));
                }
            }
        }
        // the war (1618-1648) and the Enlightenment (1685-1815) are apart and move up into one row; the
        // Baroque (1600-1750) overlaps both
        Phase war = HistoryData.getPhase("Thirty Years' War");
        assertEquals(war.getDisplayRow(), HistoryData.getPhase("Age of Enlightenment").getDisplayRow());
        assertNotEquals(war.getDisplayRow(), HistoryData.getPhase("Baroque music").getDisplayRow());

        // an event of a phase lies in the row beside it, where the timeline draws it (not on row 0)
        for (EventPhaseRelation relation : HistoryData.getTimelineEventsWithPhases()) {
            assertEquals(relation.getEvent().getTitle(), relation.getPhase().getDisplayRow() + 1,
                    relation.getEvent().getDisplayRow());
        }
    }
}
