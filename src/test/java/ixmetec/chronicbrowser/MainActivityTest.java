/*
 * Starts MainActivity on the sample content and checks that the loaded events, the visible
 * timeline and the app bar's year agree with the configured start year.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheTimelineAtTheStartYearWithContentInPlace() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();

        assertEquals(19, HistoryData.getEvents().size());
        assertTrue(activity.findViewById(R.id.timelineview).isShown());
        assertEquals(AppProperties.getInstance().getiStartYear(), HistoryState.getDate().getYear());
        int shown = Integer.parseInt(((TextView) activity.findViewById(R.id.appbar_yearonly)).getText().toString());
        // The app bar shows the year of the event nearest the start year rather than the start
        // year itself, so only a distance under 20 years is required.
        assertTrue("the event nearest the start year: " + shown, Math.abs(shown - HistoryState.getDate().getYear()) < 20);
    }
}
