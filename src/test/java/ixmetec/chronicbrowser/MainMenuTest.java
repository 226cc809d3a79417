/*
 * Drives the main menu items and the exit dialog of a started MainActivity through Robolectric
 * shadows. It checks the texts shown and the intents the activity hands to startActivity, which
 * the shadow records instead of opening. Each test starts its own activity from SampleContent, so
 * the latest dialog and the queue of started activities belong to that test.
 */
package ixmetec.chronicbrowser;

import static ixmetec.chronicbrowser.SampleContent.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The items of the main menu that open no view: about, contact and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void aboutShowsVersionSourceAndLinks() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_info);
        Dialog about = ShadowDialog.getLatestDialog();

        // The expected version line is built from the package's versionName and the configured
        // source type, so it follows a version change without edits to the test.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("Version: " + version + " (" + AppProperties.getInstance().getSourceType() + ")", text(about, R.id.about_version));
        assertEquals("History Browser (demo)", text(about, R.id.about_apptype));
        TextView fullVersion = about.findViewById(R.id.fullversion_timeline);
        ((Spanned) fullVersion.getText()).getSpans(0, fullVersion.length(), URLSpan.class)[0].onClick(fullVersion);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=ixmetec."));
    }

    @Test
    public void contactStartsAnEmailToTheDeveloper() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        shadowOf(activity).clickMenuItem(R.id.app_bar_menuitem_contact);

        // getNextStartedActivity returns the intent the menu item passed to startActivity, so no
        // mail app is needed to check the recipient.
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"contact@developer.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void backWithAnEmptyHistoryAsksForTheFullVersionAndTheStoreButtonEndsTheApp() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // With nothing to go back to, the first press goes straight to the exit dialog, whose
        // title offers the full version.
        activity.onBackPressed();
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Full version", shadowOf(exitDialog).getTitle().toString());

        exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click; before that, the intent
        // and the finishing state would not yet be recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=ixmetec."));
        // The store button both finishes the activity and kills the process, so the test checks
        // both.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
