/*
 * Selects each toolbar tab of the started demo and checks that the flipper shows the matching view
 * and the view icon shows that view's drawable. The three arrays are read together by index: view,
 * tab position and drawable.
 */
package ixmetec.chronicbrowser.toolbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.viewstate.ViewType;

@RunWith(RobolectricTestRunner.class)
public class ToolbarControllerTest {

    @Test
    public void theTabsSwitchTheViewsAndTheViewIcon() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        TabLayout tabs = activity.findViewById(R.id.myTabLayout);
        ViewFlipper flipper = activity.findViewById(R.id.history_view_flipper);
        ImageView icon = activity.findViewById(R.id.current_view_icon);
        assertEquals("no map tab in the demo", 3, tabs.getTabCount());

        ViewType[] views = {ViewType.CHRONOLOGY, ViewType.TEXTVIEWER, ViewType.TIMELINE};
        // Tab order differs from ViewType order: the chronology is tab 1, the text viewer tab 2
        // and the timeline tab 0.
        int[] tabIndex = {1, 2, 0};
        int[] icons = {R.drawable.ic_chronology, R.drawable.ic_book, R.drawable.ic_timeline};
        for (int i = 0; i < views.length; i++) {
            tabs.getTabAt(tabIndex[i]).select();
            // The flipper's children are in ViewType ordinal order.
            assertEquals(views[i].ordinal(), flipper.getDisplayedChild());
            // getCreatedFromResId gives the resource id the icon's drawable was made from.
            assertEquals(views[i].name(), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
