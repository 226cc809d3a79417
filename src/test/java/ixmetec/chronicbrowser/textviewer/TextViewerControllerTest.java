/*
 * Drives the text viewer inside the main activity, with WikiStandIn serving wiki pages. A
 * quick-search hit loads an article whose sections are paged by next and previous buttons, each
 * labelled with the title of the section it leads to. Links go straight into the WebView client's
 * shouldOverrideUrlLoading: a chronica: link opens another entity, and a wikipedia: link reads
 * from the wiki once SampleContent.online is called. Each opened article is recorded, so
 * onBackPressed returns through them in reverse order, and an article's scroll position is
 * restored when its page finishes. Page contents are polled with waitUntil because they are filled
 * in after the triggering call returns.
 */
package ixmetec.chronicbrowser.textviewer;

import static ixmetec.chronicbrowser.SampleContent.html;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.viewstate.ViewType;
import ixmetec.chronicbrowser.wikifetching.WikiStandIn;

/**
 * The text viewer on the article of a search hit, its sections, a chronica: link and back, a
 * wikipedia: link.
 */
@RunWith(RobolectricTestRunner.class)
public class TextViewerControllerTest {

    @After
    public void stopWiki() {
        // Each test starts the server itself, so it is stopped after every test.
        WikiStandIn.stop();
    }

    @Test
    public void aSearchHitShowsTheArticleSectionBySectionAndItsLinksOpenOtherArticles() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // Started only after the activity is up.
        WikiStandIn.start();
        WebView page = activity.findViewById(R.id.textviewer_webview);
        Button next = activity.findViewById(R.id.textviewer_next_button);
        Button previous = activity.findViewById(R.id.textviewer_previous_button);

        activity.switchTo(ViewType.TEXTVIEWER);
        activity.quickSearchItemClicked(HistoryData.getEvent("Philosophiae Naturalis Principia Mathematica"));
        SampleContent.waitUntil(() -> html(page).contains("laws of motion"));
        // Article images point at relative paths within the content.
        assertTrue(html(page).contains("src=\"pr/principia mathematica.jpa\""));
        // On the first section, next shows the following section's title and previous is hidden.
        assertEquals("Contents", next.getText().toString());
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        SampleContent.waitUntil(() -> html(page).contains("Book I treats"));
        // After moving on one section, previous names the section left behind and next the one
        // after.
        assertEquals("Introduction", previous.getText().toString());
        assertEquals("Editions", next.getText().toString());
        previous.performClick();
        SampleContent.waitUntil(() -> html(page).contains("laws of motion"));

        // a chronica: link opens the entity and is recorded, so that back returns to the article
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chronica:Sidereus%20Nuncius");
        SampleContent.waitUntil(() -> html(page).contains("Starry Messenger"));
        assertEquals(View.INVISIBLE, next.getVisibility());
        activity.onBackPressed();
        SampleContent.waitUntil(() -> html(page).contains("laws of motion"));

        // a wikipedia: link reads the article from the wiki
        SampleContent.online();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wikipedia:Isaac%20Newton");
        SampleContent.waitUntil(() -> html(page).contains("was an English mathematician"));
        assertEquals("Early life", next.getText().toString());
    }

    @Test
    public void aLinkOpensItsArticleAtTheTopAndBackReturnsToEachArticleReadAtItsSpot() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        WikiStandIn.start();
        WebView page = activity.findViewById(R.id.textviewer_webview);
        activity.switchTo(ViewType.TEXTVIEWER);
        activity.quickSearchItemClicked(HistoryData.getEvent("Philosophiae Naturalis Principia Mathematica"));
        SampleContent.waitUntil(() -> html(page).contains("laws of motion"));
        // A scroll position of 300, to be restored at the end.
        page.setScrollY(300);

        // Principia, Sidereus Nuncius, Principia, Sidereus Nuncius; back twice gives Principia, then
        // Sidereus Nuncius
        follow(page, "chronica:Sidereus%20Nuncius", "Starry Messenger");
        // A link opens its article at the top, not at the scroll position left behind.
        assertEquals(0, page.getScrollY());
        follow(page, "chronica:Philosophiae%20Naturalis%20Principia%20Mathematica", "laws of motion");
        follow(page, "chronica:Sidereus%20Nuncius", "Starry Messenger");
        // The history now runs Principia, Sidereus Nuncius, Principia, Sidereus Nuncius; each back
        // press removes the last entry.
        activity.onBackPressed();
        SampleContent.waitUntil(() -> html(page).contains("laws of motion"));
        activity.onBackPressed();
        SampleContent.waitUntil(() -> html(page).contains("Starry Messenger"));

        // The third back press reaches the first Principia, which was left at a scroll of 300.
        activity.onBackPressed();
        SampleContent.waitUntil(() -> html(page).contains("laws of motion"));
        // The scroll is restored when the page finishes, so the finish callback is fired by hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        assertEquals(300, page.getScrollY());
    }

    /**
     * Opens a link, waits for its text, then fires onPageFinished as the WebView would after
     * loading.
     */
    private static void follow(WebView page, String link, String text) throws Exception {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        SampleContent.waitUntil(() -> html(page).contains(text));
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
    }
}
