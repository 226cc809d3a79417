/*
 * Checks that MainActivity's back press unwinds its layers in a fixed order. First it closes an
 * open search, then it leaves a view chosen by tab for the timeline, and only then it shows an
 * exit dialog without finishing. The single test presses back three times on one activity, so each
 * step starts from the state the previous press left.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ixmetec.chronicbrowser.viewstate.ViewType;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    @Test
    public void backClosesTheSearchThenReturnsToThePreviousViewThenAsksToExit() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        // Expanding the search gives the first back press something to close.
        search.setIconified(false);

        activity.onBackPressed();
        assertTrue("search closed", search.isIconified());
        // No dialog yet shows that closing the search used up the whole first press.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((TabLayout) activity.findViewById(R.id.myTabLayout)).getTabAt(1).select();
        // Tab 1 selects the chronology, and the flipper's displayed child index is compared with
        // the ViewType ordinal.
        assertEquals(ViewType.CHRONOLOGY.ordinal(), flipper.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(ViewType.TIMELINE.ordinal(), flipper.getDisplayedChild());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("exit dialog", exit != null && exit.isShowing());
        // The exit is only asked for; the activity keeps running until the dialog is answered.
        assertFalse(activity.isFinishing());
    }
}
