/*
 * Drives the date picker through the main activity under Robolectric. The calendar menu item opens
 * a DatePickerDialog, and a simulated tap turns its century wheel. The test then checks that both
 * the toolbar's year label and HistoryState's date move about a hundred years back. Finally it
 * dismisses that dialog and checks that clicking the toolbar year opens a fresh picker. The
 * helpers advance the main looper's clock so that posted work and wheel scrolling finish before
 * each assertion.
 */
package ixmetec.chronicbrowser.datepicker.datepicker;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.historydate.HistoryState;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    /**
     * Runs the main looper's queued and delayed tasks for one simulated second, so scrolls and
     * date updates posted by the picker complete.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A tap below the middle of a wheel turns it one step on, as a finger does. */
    private static void tapBelowTheMiddle(NumberPicker wheel) {
        long down = SystemClock.uptimeMillis();
        // The touch point is centred across and five sixths down; for a 60 px high wheel, y is 50.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 5 / 6f;
        // Down and up share one timestamp and place, so the wheel sees a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
        // Twenty rounds of 50 ms advance one second in all; calling computeScroll by hand each
        // round lets the wheel's scroller move step by step to its resting value.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }
    }

    @Test
    public void theCalendarAndTheToolbarDateOpenThePickerAndAWheelSetsTheDate() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        shadowOf(activity).clickMenuItem(R.id.app_bar_calendar);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof DatePickerDialog && picker.isShowing());
        // The year before the tap is the reference for the hundred-year step.
        int from = HistoryState.getDate().getYear();
        settle();

        tapBelowTheMiddle(picker.findViewById(R.id.date_century));
        settle();
        // a century back; the views then follow the event nearest to it
        int shown = Integer.parseInt(((TextView) activity.findViewById(R.id.appbar_yearonly)).getText().toString());
        // Ten years of tolerance, because the date follows the nearest event: from 1750 the target
        // is 1650, and any year from 1640 to 1660 passes.
        assertTrue(from + " -> " + shown, Math.abs(shown - (from - 100)) <= 10);
        assertTrue(Math.abs(HistoryState.getDate().getYear() - (from - 100)) <= 10);

        picker.dismiss();
        activity.findViewById(R.id.appbar_yearonly).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // assertNotSame shows that the toolbar click built a new dialog rather than reshowing the
        // dismissed one.
        assertNotSame(picker, ShadowDialog.getLatestDialog());
    }
}
