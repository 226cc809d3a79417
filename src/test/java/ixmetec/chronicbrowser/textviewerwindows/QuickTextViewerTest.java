/*
 * Follows the quick-text card of a gallery item as it is shown, moved on by a chronica: link and
 * then a wikipedia: link, and closed by a tap that opens the text viewer. Links are followed by
 * calling the card WebView's WebViewClient directly, so no page is loaded. Each step waits for the
 * HTML it expects before checking title, date, image and links. The wiki is stopped after the
 * test.
 */
package ixmetec.chronicbrowser.textviewerwindows;

import static ixmetec.chronicbrowser.SampleContent.html;
import static ixmetec.chronicbrowser.SampleContent.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.wikifetching.WikiStandIn;

/**
 * The quick-text card of a gallery item, its chronica: and wikipedia: links, and a tap on it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickTextViewerTest {

    @After
    public void stopWiki() {
        WikiStandIn.stop();
    }

    @Test
    public void aGalleryTapShowsTheCardItsLinksOpenOtherPreviewsAndATapOnItOpensTheText() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // The wiki is started after the activity, as in the text loader's tests.
        WikiStandIn.start();

        // The gallery is addressed by the event's position in HistoryData.getEvents(), so the
        // index is looked up, not written as a number.
        activity.galleryItemClicked(HistoryData.getEvents().indexOf(HistoryData.getEvent("Philosophiae Naturalis Principia Mathematica")));
        SampleContent.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof QuickTextViewer);
        Dialog card = ShadowDialog.getLatestDialog();
        WebView page = card.findViewById(R.id.mywebview);
        assertTrue(card.isShowing());
        assertTrue(html(page).contains("laws of motion"));
        assertEquals("Principia Mathematica", text(card, R.id.quicktext_title));
        assertEquals("5-7-1687", text(card, R.id.quicktext_date));
        assertTrue(html(page).contains("src=\"pr/principia mathematica.jpa\""));
        assertTrue(html(page).contains("<a href=\"chronica:Sidereus Nuncius\">"));

        // The URL is percent-encoded as a WebView passes it; the card reloads in place with the
        // linked event's text and title.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "chronica:Sidereus%20Nuncius");
        SampleContent.waitUntil(() -> html(page).contains("Starry Messenger"));
        assertEquals("Sidereus Nuncius", text(card, R.id.quicktext_title));

        // A wikipedia: link is read from the wiki, so the content is switched online first.
        SampleContent.online();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wikipedia:Isaac%20Newton");
        SampleContent.waitUntil(() -> html(page).contains("was an English mathematician"));
        assertEquals("Isaac Newton", text(card, R.id.quicktext_title));

        // a tap on the card's text opens the text viewer on the item tapped in the gallery
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // The hit result set above is UNKNOWN_TYPE with no extra, and the down and up share one
        // point and time, so the pair reaches the card as a plain tap.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        WebView textViewer = activity.findViewById(R.id.textviewer_webview);
        SampleContent.waitUntil(() -> html(textViewer).contains("laws of motion"));
        // The text viewer shows the item tapped in the gallery, not the Isaac Newton page last
        // shown in the card, and the card is closed.
        assertTrue(textViewer.isShown());
        assertFalse(card.isShowing());
    }
}
