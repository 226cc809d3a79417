/*
 * Runs the first start of MainActivity under Robolectric on emptied storage, with a ContentServer
 * per test serving the database to download. startOn starts that server, builds the activity and
 * waits until the UpdateDialog is shown; a test then clicks download, waits for the outcome and
 * checks the views, HistoryData and the files on storage. The failure tests end in a
 * neutral-button alert, and assertMessageEndsTheApp checks its text and that clicking it kills the
 * process. The wiki service runs once for the whole class, while each test starts and stops its
 * own content server.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import ixmetec.chronicbrowser.downloadDialog.UpdateDialog;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.update.ContentServer;
import ixmetec.chronicbrowser.wikifetching.WikiStandIn;

/**
 * The first start on a fresh storage, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Set only by startOn, so it stays null in the offline test, where no server is started.
     */
    private ContentServer server;

    /** The data load fetches the year's summary online. */
    @BeforeClass
    public static void startWiki() throws Exception {
        WikiStandIn.start();
    }

    @AfterClass
    public static void stopWiki() {
        WikiStandIn.stop();
    }

    /** A fresh process: the storage roots of earlier tests, with their content, are not candidates. */
    @Before
    public void forgetEarlierStorage() {
        AppProperties.getInstance().alPathes.clear();
    }

    @After
    public void stopServer() throws Exception {
        // The null check covers the offline test.
        if (server != null)
            server.stop();
    }

    @Test
    public void firstStartDownloadsTheContentAndShowsTheTimeline() throws Exception {
        MainActivity activity = startOn(SampleContent.sql("historydb.sql"));
        Dialog updateDialog = ShadowDialog.getLatestDialog();
        // The dialog's web view lists the download sizes; only an "MB" figure is required, and the
        // full text is passed as the assertion message so a failure shows it.
        String sizes = SampleContent.html(updateDialog.findViewById(R.id.webview_updatetext));
        assertTrue(sizes, sizes.contains("MB"));

        updateDialog.findViewById(R.id.button_download_start).performClick();
        // waitUntil polls until the timeline view exists, which happens only once download and
        // data load have finished.
        SampleContent.waitUntil(() -> activity.findViewById(R.id.timelineview) != null);

        // The event count that the historydb.sql sample is expected to yield.
        assertEquals(19, HistoryData.getEvents().size());
        assertTrue(activity.findViewById(R.id.timelineview).isShown());
        AppProperties appprop = AppProperties.getInstance();
        // The versions file is written by a successful download; the invalid-database test checks
        // that it is absent.
        assertTrue(new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).isFile());
    }

    @Test
    public void invalidDownloadedDatabaseIsWipedAndReported() throws Exception {
        // The stand-in's small database lacks the timeline tables.
        startOn(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download_start).performClick();
        // Waits until the latest alert is no longer the progress dialog, meaning the download has
        // ended and its result message is shown.
        SampleContent.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertMessageEndsTheApp("nodataexists_en");
        AppProperties appprop = AppProperties.getInstance();
        // Both the database and the versions file must be gone, leaving storage as it was before
        // the download.
        assertFalse(new File(appprop.getDatabasePath() + appprop.getDatabaseName()).exists());
        assertFalse(new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).exists());
    }

    @Test
    public void firstStartOfflineShowsTheFirstStartMessage() {
        SampleContent.offline();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertMessageEndsTheApp("erststart_en");
    }

    /** MainActivity started with the content server serving a database made of sql (null: its own small one). */
    private MainActivity startOn(String sql) throws Exception {
        // A null sql selects the constructor that serves the server's own small database.
        server = sql == null ? new ContentServer() : new ContentServer(sql);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog comes up asynchronously after setup, so the helper polls for it before
        // returning.
        SampleContent.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return activity;
    }

    private static void assertMessageEndsTheApp(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The expected text is the English string resource looked up by name, so the test follows
        // the resource rather than a copied string.
        assertEquals(ResourceHelper.getStringResourceByName(RuntimeEnvironment.getApplication(), message),
                shadowOf(alert).getMessage().toString());

        // The neutral button ends the app; idling the main looper runs the posted click handling
        // before ShadowProcess is asked whether the process was killed.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
