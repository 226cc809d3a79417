/*
 * Tests CenteringRecyclerView on 30 views of 100 px in a horizontal list 500 px wide, so five fit
 * at a time. center puts an item's middle at the list's middle, except where an end of the list
 * would pass its edge, and it ignores positions outside the list. setSelection clamps such
 * positions instead, and a selection near the current one scrolls smoothly. A grid case checks
 * that the first visible and first completely visible positions are the smallest over all columns.
 * Each step idles the main looper so that layout and scrolling finish before views are measured.
 */
package ixmetec.chronicbrowser.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * 30 items of 100 px in a list 500 px wide: an item in the middle has its centre at 250.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CenteringRecyclerViewTest {

    /**
     * Used both by the adapter and by the tests' out-of-range positions.
     */
    private static final int ITEMS = 30;
    private CenteringRecyclerView list;

    @Before
    public void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null attributes, because the view is built in code rather than inflated.
        list = new CenteringRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new FixedSizeAdapter());
        // The 500x100 frame gives the list its width, and settle then runs the first layout.
        activity.setContentView(list, new FrameLayout.LayoutParams(500, 100));
        settle();
    }

    @Test
    public void centerStopsAtTheEndsOfTheList() {
        list.center(29);
        settle();
        // Centring the last item would leave empty space, so the list stops with item 29's right
        // edge at 500.
        assertEquals(500, item(29).getRight());
        list.center(0);
        settle();
        // The same at the start: item 0 sits at the left edge, not at 200 to 300.
        assertEquals(0, item(0).getLeft());
        assertEquals(0, list.getFirstCompletelyVisiblePosition());
    }

    @Test
    public void positionsOutsideTheListAreIgnoredByCenterAndClampedBySelection() {
        list.center(12);
        settle();
        // 30 and -1 are outside 0..29, so these calls change nothing and item 12 stays centred.
        list.center(ITEMS);
        list.center(-1);
        settle();
        // A centre of 250 means item 12 spans 200 to 300.
        assertEquals(250, middleOf(12));

        // 35 is clamped to 29, which then stops at the right end just as center(29) does.
        list.setSelection(ITEMS + 5, 2);
        settle();
        assertEquals(500, item(ITEMS - 1).getRight());
        // -3 is clamped to 0.
        list.setSelection(-3, 2);
        settle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void nearSelectionScrollsSmoothlyToTheMiddle() {
        list.center(10);
        settle();
        list.setSelection(12, 2);
        // Two seconds of simulated time let the smooth scroll from item 10 to item 12 finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(250, middleOf(12));
    }

    @Test
    public void firstVisibleInAGridIsTheSmallestOfAllColumns() {
        // Three columns of 100 px fill the 300 px width, and a height of 250 px shows two and a
        // half rows.
        list.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        list.setLayoutParams(new FrameLayout.LayoutParams(300, 250));
        settle();
        // After 150 px the rows lie at -150..-50, -50..50 and 50..150.
        list.scrollBy(0, 150);
        settle();
        // rows of 100 px: the second row (items 3 to 5) is half hidden, the third shows in full
        assertEquals(3, list.getFirstVisiblePosition());
        // Row three lies at 50 to 150, inside the 250 px height, so its first item, 6, is the
        // first one fully shown.
        assertEquals(6, list.getFirstCompletelyVisiblePosition());
    }

    private View item(int position) {
        // Null when the position is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The integer midpoint of the item's left and right edges.
     */
    private int middleOf(int position) {
        return (item(position).getLeft() + item(position).getRight()) / 2;
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each item is a plain 100x100 View; binding does nothing, since only positions and sizes are
     * checked.
     */
    private static class FixedSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return ITEMS;
        }
    }
}
