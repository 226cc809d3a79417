package ixmetec.chronicbrowser.wikifetching;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs stubs/wiki_server.py on a free port and points WikiFunctions at it.
 */
public class WikiStandIn {
    private static Process process;

    public static void start() throws IOException {
        process = new ProcessBuilder("python3", "stubs/wiki_server.py", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        System.setProperty(WikiFunctions.WIKI_URI_PROPERTY, "http://127.0.0.1:" + port + "/%s/");
    }

    public static void stop() {
        System.clearProperty(WikiFunctions.WIKI_URI_PROPERTY);
        process.destroy();
    }
}
