package ixmetec.chronicbrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ixmetec.chronicbrowser.historydate.HistoryState;

/**
 * Test helper: the sample content (stubs/content/historydb.sql) in place as a finished download
 * leaves it, and MainActivity started on it, offline, until its views are built; the HTML that a
 * WebView shows and the text of a dialog's view.
 */
public class SampleContent {

    /** The SQL of a file of the sample content in stubs/content/. */
    public static String sql(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/content", file)), StandardCharsets.UTF_8);
    }

    /**
     * The database at the path AppProperties gives, made of historydb.sql and the other files of
     * stubs/content/ named (mapdb.sql for a map build), and the version file.
     */
    public static void install(String... moreSqlFiles) throws IOException {
        AppProperties appProperties = AppProperties.getInstance();
        File database = new File(appProperties.getDatabasePath() + appProperties.getDatabaseName());
        database.getParentFile().mkdirs();
        database.delete();
        String sql = sql("historydb.sql");
        for (String file : moreSqlFiles) sql += sql(file);
        DatabaseUtils.createDbFromSqlStatements(RuntimeEnvironment.getApplication(), database.getAbsolutePath(), 1, sql);
        Files.write(Paths.get(appProperties.getHistoryBrowserPath() + appProperties.getVersionenFile()),
                "minimalversion:1\n".getBytes(StandardCharsets.UTF_8));
    }

    /** No network: the app starts from the content in place and fetches nothing. */
    public static void offline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    /** A network again after an offline start: online articles are then read from the wiki (WikiStandIn). */
    public static void online() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Installs the content and starts MainActivity offline; returns once the data is loaded and shown. */
    public static ActivityController<MainActivity> startMainActivity() throws Exception {
        install();
        offline();
        // as in a new process: no entity chosen by an earlier test
        HistoryState.setSelectedObject(null);
        HistoryState.setCurrentObject(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> controller.get().findViewById(R.id.timelineview) != null);
        controller.get().invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Lets the main looper and background threads run until the condition holds (at most 30 s). */
    public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition reached in time", condition.getAsBoolean());
    }

    /** The HTML that a WebView last loaded ("" before it loads any). */
    public static String html(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
    }

    /** The text of a dialog's TextView. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
