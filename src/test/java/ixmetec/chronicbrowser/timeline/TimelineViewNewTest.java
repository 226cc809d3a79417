/*
 * Drives the timeline with synthetic touches and reads the date from HistoryState after each
 * gesture. A tap near the year bar's left end moves the date back; a drag to the left moves it
 * forward past the tapped year. Finally the position helper, read by reflection, must map its
 * first marker's x back to that marker's year. Every gesture is followed by settle(), so posted
 * work and animations end before the date is read.
 */
package ixmetec.chronicbrowser.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelineZoomMarker;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewNewTest {

    /**
     * Each event carries the gesture's down time and the current uptime as its event time; it is
     * recycled after dispatch, as MotionEvent.obtain requires.
     */
    private static void touch(TimelineViewNew timeline, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        timeline.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Moves Robolectric's paused main looper two seconds on, running everything posted up to then.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aTapOnTheYearBarGoesBackAndAHorizontalDragMovesTheGalleryOn() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        TimelineViewNew timeline = activity.findViewById(R.id.timelineview);
        settle();
        // The year before any gesture, which the tap is compared with.
        int start = HistoryState.getDate().getYear();

        // the left end of the year bar lies decades before the middle
        long down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, 2, 2);
        touch(timeline, down, MotionEvent.ACTION_UP, 2, 2);
        settle();
        int tapped = HistoryState.getDate().getYear();
        // The tap must go back more than ten years, shown as start and tapped year if it fails.
        assertTrue(start + " -> " + tapped, tapped < start - 10);

        // a drag to the left, more than 25 px a move, pages the gallery forward; the date follows it
        float y = timeline.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        touch(timeline, down, MotionEvent.ACTION_DOWN, timeline.getWidth() - 10, y);
        // Five moves of 40 px each, above the 25 px a move, take the finger 200 px left; the up
        // lands at width - 210, the last move's point.
        for (int i = 1; i <= 5; i++) {
            touch(timeline, down, MotionEvent.ACTION_MOVE, timeline.getWidth() - 10 - 40 * i, y);
        }
        touch(timeline, down, MotionEvent.ACTION_UP, timeline.getWidth() - 210, y);
        settle();
        // Compared with the tapped year, not the start, since the tap moved the date.
        assertTrue(tapped + " -> " + HistoryState.getDate().getYear(), HistoryState.getDate().getYear() > tapped);

        // the timeline's first pixel is its first marker's date
        TimelinePositionHelper positions = ReflectionHelpers.getField(timeline, "timelinePositionHelper");
        TimelineZoomMarker first = positions.getFirstTime();
        // getX and then getHistoryDate must round-trip the first marker to the same year.
        assertEquals(first.getHistoryDate().getYear(), positions.getHistoryDate(positions.getX(first.getHistoryDate())).getYear());
    }
}
