/*
 * Runs the first-start download against ContentServer, a Python process with a two-event database
 * started once for the class. It checks what a download leaves on disk, in AppProperties and in
 * the shown dialogs. Each test points the app at that server and a fresh temporary root, and
 * builds a new HostActivity to receive the result. UpdateCheckerService lists operations of the
 * form name;version;kind and UpdateContentService runs them: a finished run sets downloadFinished
 * on the host, a failed one shows an alert. The failures come from a port with no listener, a file
 * that is not a zip, and a list with an unreadable minimal version.
 */
package ixmetec.chronicbrowser.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.HostActivity;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.download.DownloadStateManager;

/**
 * The first start's download against the content server stand-in, stubs/content_server.py.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateContentServiceTest {

    /**
     * Shared by all tests, started before the first and stopped after the last.
     */
    private static ContentServer server;

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private AppProperties appprop;
    private HostActivity host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        // pointAppAt resets the properties to the English demo with an undefined source and
        // creates the directories under the new root, so each test starts with no content.
        appprop = ContentServer.pointAppAt(server.port, root.getRoot());
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void firstDownloadInstallsTheContentAndHandsOnToTheActivity() throws Exception {
        // With nothing installed, the check lists the database zip, the image zip and the version
        // list, each at version 1.
        UpdateResult result = new UpdateCheckerService().checkforUpdates(263, false, appprop);
        assertEquals(Arrays.asList("historydb11_en.zip;1;d", "images_en.zip;1;i", "versions.txt;1;c"),
                result.getOperations());

        download(result.getOperations());

        assertTrue(host.downloadFinished);
        assertEquals(SourceType.OFFLINE, appprop.getSourceType());
        // The database unpacked from the zip holds the server's two events.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(appprop.getDatabasePath() + "historydb11_en.db", null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select count(*) from historyevents", null)) {
            cursor.moveToFirst();
            assertEquals(2, cursor.getInt(0));
        }
        // The image Louis_XIV.jpa is stored under the lo/ folder of the images path.
        assertTrue(new File(appprop.getImagesPath() + "lo/Louis_XIV.jpa").isFile());
        // A finished download leaves no interrupted mark for the next start.
        assertFalse(new DownloadStateManager(appprop.getHistoryBrowserPath()).isWasinterrupted());
        // The stored version list is the server's: the next check finds nothing to do.
        assertTrue(new UpdateCheckerService().checkforUpdates(263, true, appprop).getOperations().isEmpty());
    }

    @Test
    public void unreachableServerLeavesNoContentAndTellsTheUser() throws Exception {
        List<String> operations = new UpdateCheckerService().checkforUpdates(263, false, appprop).getOperations();
        // The operations come from the running server; then the app is pointed at a port that was
        // just freed and has no listener, so the download fails.
        appprop = ContentServer.pointAppAt(ContentServer.freePort(), root.getRoot());

        download(operations);

        assertFailed();
        // No database is left behind and the source stays UNDEFINED.
        assertFalse(new File(appprop.getDatabasePath() + "historydb11_en.db").exists());
        assertEquals(SourceType.UNDEFINED, appprop.getSourceType());
    }

    @Test
    public void brokenZipKeepsTheInstalledDatabase() throws Exception {
        // A file written at the database's path serves as the installed database.
        File database = new File(appprop.getDatabasePath() + "historydb11_en.db");
        byte[] installed = "installed".getBytes(StandardCharsets.UTF_8);
        Files.write(database.toPath(), installed);

        // The version list is not a zip.
        download(Arrays.asList("demoversions_en.txt;1;d", "versions.txt;1;c"));

        assertFailed();
        // The installed bytes are unchanged, and the database folder holds only that file, so
        // nothing from the failed unpack is left there.
        assertArrayEquals(installed, Files.readAllBytes(database.toPath()));
        assertEquals(1, new File(appprop.getDatabasePath()).list().length);
    }

    @Test
    public void unreadableMinimalVersionGivesNoOperations() throws Exception {
        // A local folder reached by a file URI replaces the server; its version list starts with a
        // minimalversion line whose value, 1 beta, is not a plain number.
        File list = root.newFolder("list");
        Files.write(new File(list, appprop.getVersionenFile()).toPath(),
                "minimalversion:1 beta\nhistorydb11_en.zip;1;d\n".getBytes(StandardCharsets.UTF_8));
        appprop.setWebfilesURI(list.toURI().toString());

        // Such a list gives no operations at all, not even the database line after it.
        assertTrue(new UpdateCheckerService().checkforUpdates(263, false, appprop).getOperations().isEmpty());
    }

    /**
     * Runs the operations with false as the second argument, then waits until the host reports the
     * end or an alert other than the progress dialog appears.
     */
    private void download(List<String> operations) throws InterruptedException {
        new UpdateContentService(host, new UpdateDBService(appprop, host), appprop)
                .doUpdatesOffline(operations, false);
        SampleContent.waitUntil(() -> host.downloadFinished || latestAlert() != null);
    }

    /**
     * The latest alert other than the progress dialog.
     */
    private static AlertDialog latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so it is filtered out to tell a failure's
        // alert from the progress shown during the download.
        return alert instanceof ProgressDialog ? null : alert;
    }

    /**
     * An alert was shown, no version file was stored and the next start sees an interrupted
     * download.
     */
    private void assertFailed() {
        // download() has already waited for this alert, so it is the one that ended the wait.
        AlertDialog alert = latestAlert();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertFalse(host.downloadFinished);
        assertFalse(new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).exists());
        assertTrue(new DownloadStateManager(appprop.getHistoryBrowserPath()).isWasinterrupted());
    }
}
