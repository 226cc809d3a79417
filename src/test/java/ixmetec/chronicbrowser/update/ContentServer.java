package ixmetec.chronicbrowser.update;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivityHelperClass;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.version.AppType;

/**
 * Runs stubs/content_server.py on a free port with a small database of two events, and points the
 * app at it and at a fresh root.
 */
public class ContentServer {

    private static final String SQL =
            "create table historyevents(wikiid text, title text, image text, category text, grouptext text);\n"
                    + "insert into historyevents values('Louis_XIV', 'Louis XIV', 'Louis_XIV.jpa', 'Kings', 'France');\n"
                    + "insert into historyevents values('Utrecht', 'Peace of Utrecht', 'Utrecht.jpa', 'Treaties', 'Wars');\n";

    private final Process process;
    private final File sqlFile;
    public final int port;

    public ContentServer() throws IOException {
        this(SQL);
    }

    /** The server with the database that the given SQL makes. */
    public ContentServer(String sql) throws IOException {
        sqlFile = File.createTempFile("historydb", ".sql");
        Files.write(sqlFile.toPath(), sql.getBytes(StandardCharsets.UTF_8));
        port = freePort();
        process = startStandIn(List.of("python3", "stubs/content_server.py", "--port", String.valueOf(port),
                "--sql", sqlFile.getPath()));
        System.setProperty("chronica.webfilesURIMain", uri(port));
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
        sqlFile.delete();
        System.clearProperty("chronica.webfilesURIMain");
    }

    /**
     * The demo in English, its content under root/historybrowser/, as MainActivity prepares a
     * download.
     */
    public static AppProperties pointAppAt(int port, File root) {
        System.setProperty("chronica.webfilesURIMain", uri(port));
        AppProperties appprop = AppProperties.getInstance();
        appprop.resetProperties(AppType.TIMELINE_DEMO, "en");
        appprop.setSourceType(SourceType.UNDEFINED);
        String historyBrowserPath = root.getPath() + "/historybrowser/";
        appprop.setStoragePath(root.getPath());
        appprop.setHistoryBrowserPath(historyBrowserPath);
        appprop.setDatabasePath(historyBrowserPath + "db/");
        appprop.setImagesPath(historyBrowserPath + "images/");
        MainActivityHelperClass.createDirsonSdCard();
        return appprop;
    }

    private static String uri(int port) {
        return "http://127.0.0.1:" + port + "/android/history_browser/";
    }

    /** Starts a stand-in of stubs/; returns once it has printed its first line, which it does when it listens. */
    public static Process startStandIn(List<String> command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertNotNull(command + " did not start", line);
        return process;
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
