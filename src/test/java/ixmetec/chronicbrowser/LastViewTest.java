package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The last view survives a rotation and comes back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LastViewTest {

    @Test
    public void rotationKeepsTheViewAndTheNextStartRestoresIt() throws Exception {
        ActivityController<MainActivity> controller = SampleContent.startMainActivity();
        MainActivity activity = controller.get();
        activity.setSelectedHistoryEntity(HistoryData.getEvent("Messiah (Handel)"));
        activity.switchTo(ViewType.CHRONOLOGY);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertChronologyOnMessiah(activity);

        // The next start, in a new process (SampleContent forgets the entity): nothing of the last view is left in memory.
        controller.pause().stop().destroy();
        assertChronologyOnMessiah(SampleContent.startMainActivity().get());
    }

    private static void assertChronologyOnMessiah(MainActivity activity) {
        ViewFlipper views = activity.findViewById(R.id.history_view_flipper);
        assertEquals(ViewType.CHRONOLOGY.ordinal(), views.getDisplayedChild());
        assertEquals("Messiah (Handel)", HistoryState.getCurrentObject().getWikiId());
    }
}
