package ixmetec.chronicbrowser.wikifetching;

import java.io.IOException;
import java.util.List;

import ixmetec.chronicbrowser.update.ContentServer;

/**
 * Runs stubs/wiki_server.py on a free port and points WikiFunctions at it.
 */
public class WikiStandIn {
    private static Process process;

    public static void start() throws IOException {
        String port = String.valueOf(ContentServer.freePort());
        process = ContentServer.startStandIn(List.of("python3", "stubs/wiki_server.py", port));
        System.setProperty(WikiFunctions.WIKI_URI_PROPERTY, "http://127.0.0.1:" + port + "/%s/");
    }

    public static void stop() {
        System.clearProperty(WikiFunctions.WIKI_URI_PROPERTY);
        process.destroy();
    }
}
