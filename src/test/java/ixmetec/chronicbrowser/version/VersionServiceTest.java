package ixmetec.chronicbrowser.version;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Phase;

public class VersionServiceTest {

    private static Phase phase(int from, int to) {
        return Phase.forArrangeTest("phase", "group", new HistoryDate(from), new HistoryDate(to));
    }

    @Test
    public void theDemoYearsAre1600To1800AndAPhaseCountsWhenItReachesIntoThem() {
        assertFalse(VersionService.isYearInDemoRange(1599));
        assertTrue(VersionService.isYearInDemoRange(1600));
        assertTrue(VersionService.isYearInDemoRange(1800));
        assertFalse(VersionService.isYearInDemoRange(1801));

        assertTrue(VersionService.isInDemoRange(phase(1500, 1600)));
        assertTrue(VersionService.isInDemoRange(phase(1790, 1900)));
        assertTrue("spans the demo years", VersionService.isInDemoRange(phase(1500, 1900)));
        assertFalse(VersionService.isInDemoRange(phase(1500, 1599)));
        assertFalse(VersionService.isInDemoRange(null));
    }
}
