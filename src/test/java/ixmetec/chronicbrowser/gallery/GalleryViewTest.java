/*
 * Exercises the event gallery inside the main activity, and the BitmapLoader it uses. The first
 * test centres the gallery on sample events and steps with the timeline's next and previous
 * buttons. It then checks that a first tap on an image opens a QuickTextViewer dialog and selects
 * the event, while a second tap on the same image flips to the text viewer. The second test gives
 * a loader cached bitmaps only and checks that loads still complete after a first batch of 21.
 * Positions are compared as indexes into HistoryData's event list, read through HistoryState.
 */
package ixmetec.chronicbrowser.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.bitmaploader.BitmapLoader;
import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.images.WebImageType;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.textviewerwindows.QuickTextViewer;
import ixmetec.chronicbrowser.viewstate.ViewType;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {

    /**
     * Two simulated seconds on the main looper let smooth scrolls and posted updates settle.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The index of the current or selected entity in the event list, or -1 when it is not one of
     * those events.
     */
    private static int current() {
        return HistoryData.getEvents().indexOf(HistoryState.getCurrentOrSelected());
    }

    /**
     * Assumes the position is laid out; findViewHolderForAdapterPosition gives null for a row off
     * screen.
     */
    private static void clickImageOf(GalleryView gallery, int position) {
        gallery.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_item_image).performClick();
    }

    @Test
    public void theButtonsStepATapShowsTheQuickTextAndASecondTapOpensTheText() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        GalleryView gallery = activity.findViewById(R.id.recyclerview);
        gallery.centerHistoryEntity(HistoryData.getEvent("Water Music"));
        settle();
        int start = current();

        activity.findViewById(R.id.action_next_timeline).performClick();
        settle();
        int next = current();
        // Only the direction of each step is asserted, not its size.
        assertTrue(start + " -> " + next, next > start);
        activity.findViewById(R.id.action_previous_timeline).performClick();
        settle();
        assertTrue(next + " -> " + current(), current() < next);

        Event peace = HistoryData.getEvent("Peace of Westphalia");
        int position = HistoryData.getEvents().indexOf(peace);
        gallery.centerHistoryEntity(peace);
        settle();
        // The image is tapped after centring, so its row is laid out.
        clickImageOf(gallery, position);
        // The dialog may appear only after further work, so the test polls with waitUntil rather
        // than idling for a fixed time.
        SampleContent.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof QuickTextViewer
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog quickText = ShadowDialog.getLatestDialog();
        assertEquals("Peace of Westphalia", ((TextView) quickText.findViewById(R.id.quicktext_title)).getText().toString());
        assertEquals(peace, HistoryState.getSelectedObject());

        // A second tap on the image of the event that is now selected.
        clickImageOf(gallery, position);
        settle();
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        // The flipper's children follow ViewType's order, so the ordinal names the view shown.
        assertEquals(ViewType.TEXTVIEWER.ordinal(), flipper.getDisplayedChild());
    }

    @Test
    public void imagesStillLoadAfterMoreThanTwentyLoadsHaveEnded() throws Exception {
        BitmapCacher cacher = BitmapCacher.getInstance();
        // A 1x1 bitmap stored under the key "cached" lets every request for that key be served
        // from the cache.
        cacher.addBitmap(CACHECONTENT.GALLERY, "cached", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AtomicInteger loaded = new AtomicInteger();
        // The callback counts each finished load.
        BitmapLoader loader = new BitmapLoader(loaded::incrementAndGet, cacher, CACHECONTENT.GALLERY, false);

        // Twenty-one copies of one key, so this first batch goes past twenty finished loads.
        loader.loadBitmaps(Collections.nCopies(21, "cached"), 21, 0, WebImageType.NORMAL);
        SampleContent.waitUntil(() -> loaded.get() == 21);
        // One more load must still complete, which raises the count to 22.
        loader.loadBitmaps(Collections.singletonList("cached"), 1, 0, WebImageType.NORMAL);
        SampleContent.waitUntil(() -> loaded.get() == 22);
    }
}
