/*
 * Drives the chronology list in a started MainActivity. Cards are found by their title among the
 * children currently laid out, and their HTML is read through the WebView shadow. The test waits
 * with SampleContent.waitUntil wherever binding, scrolling or loading happens asynchronously. Its
 * steps build on each other: the text viewer opened from the card menu is the same WebView checked
 * again after the tap on the first card.
 */
package ixmetec.chronicbrowser.chronology;

import static ixmetec.chronicbrowser.SampleContent.html;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.viewstate.ViewType;

/**
 * The chronology's cards, the up button, a card's menu and a tap on a card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChronologyViewAdapterTest {

    @Test
    public void cardsShowDateTitleAndFirstSentencesAndOpenTheTextFromTheirMenuOrATap() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        ChronogyView list = activity.findViewById(R.id.chronologyview);
        activity.switchTo(ViewType.CHRONOLOGY);
        // Cards are bound after the view switch, so the test waits until a child with this title
        // exists.
        SampleContent.waitUntil(() -> card(list, "Messiah") != null);

        View messiah = card(list, "Messiah");
        assertEquals("13. Apr 1742", ((TextView) messiah.findViewById(R.id.chrono_date)).getText().toString());
        // html returns the data last loaded into the card's WebView, which holds the article's
        // first sentences.
        String cardText = html(messiah.findViewById(R.id.chronology_text));
        assertTrue(cardText.contains("The London performance followed in 1743."));
        // A sentence beyond the first five must be missing here, while the full text opened later
        // contains it.
        assertFalse("five sentences only", cardText.contains("Hallelujah"));

        // The adapter position of the top child is recorded so the up button can be checked by
        // that position decreasing.
        int first = list.getChildAdapterPosition(list.getChildAt(0));
        activity.findViewById(R.id.chronology_up).performClick();
        SampleContent.waitUntil(() -> list.getChildAdapterPosition(list.getChildAt(0)) < first);

        messiah.findViewById(R.id.textViewOptions).performClick();
        // The options button opens a popup, and its content is searched recursively for the
        // ListView holding the menu entries.
        ListView menu = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) items.add(((MenuItem) menu.getAdapter().getItem(i)).getItemId());
        assertEquals(List.of(R.id.chronology_option_timeline, R.id.chronology_option_text), items);
        // Position 1 is the text option in the order just asserted, so the text viewer loads the
        // full article.
        menu.performItemClick(null, 1, 0);
        WebView textViewer = activity.findViewById(R.id.textviewer_webview);
        SampleContent.waitUntil(() -> html(textViewer).contains("Hallelujah"));

        // the first card, out of the demo's range: a tap on its text opens the demo's text
        activity.switchTo(ViewType.CHRONOLOGY);
        list.scrollToPosition(0);
        SampleContent.waitUntil(() -> card(list, "???? ?? ??????????????") != null);
        WebView outOfRange = card(list, "???? ?? ??????????????").findViewById(R.id.chronology_text);
        assertTrue(html(outOfRange).contains("???????"));
        // An UNKNOWN_TYPE hit result means the touch is not on a link, so the card handles the
        // release as a tap on its text.
        shadowOf(outOfRange).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched, at 5, 5 inside the view.
        outOfRange.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        SampleContent.waitUntil(() -> textViewer.isShown() && html(textViewer).contains("???????"));
    }

    /**
     * Only laid-out children are searched, so a card that is scrolled out of view yields null.
     */
    private static View card(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cardTitle = list.getChildAt(i).findViewById(R.id.chrono_title);
            if (cardTitle != null && cardTitle.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Searches depth first, starting with the root itself, and returns the first view of the given
     * type, or null when there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
