/*
 * Checks the demo limits with sample content. Centring the gallery on an event past the demo's
 * years brings up a snackbar, and its action starts an ACTION_VIEW intent to a store page. The
 * event itself becomes unclickable and is drawn masked. The test moves the gallery, lets the main
 * looper run for a second, then inspects the views and the next started intent.
 */
package ixmetec.chronicbrowser.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.gallery.GalleryView;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;

@RunWith(RobolectricTestRunner.class)
public class DemoMessagerTest {

    @Test
    public void pastTheDemoYearsTheSnackbarOffersTheStoreAndTheEventsAreMasked() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // There is no snackbar at the start, so finding one later shows that the centring raised
        // it.
        assertTrue(activity.findViewById(R.id.snackbar_text) == null);
        Event waterloo = HistoryData.getEvent("Battle of Waterloo");
        GalleryView gallery = activity.findViewById(R.id.recyclerview);
        gallery.centerHistoryEntity(waterloo);
        // One simulated second lets the scroll finish and the posted snackbar appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView message = activity.findViewById(R.id.snackbar_text);
        assertTrue("snackbar shown", message != null && message.isShown());
        activity.findViewById(R.id.snackbar_action).performClick();
        // getNextStartedActivity returns the intent sent by the action click, without any activity
        // actually starting.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id="));

        assertFalse(waterloo.isClickable());
        // The row is looked up by the event's index in HistoryData's list; the centring has laid
        // it out, or the view holder would be null.
        View cell = gallery.findViewHolderForAdapterPosition(HistoryData.getEvents().indexOf(waterloo)).itemView;
        // A masked cell shows a placeholder title and a question-mark view instead of the event's
        // content.
        assertEquals("???", ((TextView) cell.findViewById(R.id.gallery_item_title)).getText().toString());
        assertTrue(cell.findViewById(R.id.gallery_item_questionmark).isShown());
    }
}
