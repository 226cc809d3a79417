package ixmetec.chronicbrowser;

import java.io.File;

import ixmetec.chronicbrowser.helpers.FileSystemService;

public class WipeDataService {

    /**
     * Removes the installed content (version file, database, images) and resets the source type,
     * so the next start offers a new download. The database name depends on the source type, so
     * the database goes before the reset.
     */
    public static void wipeData(AppProperties appprop) {
        new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile()).delete();

        new File(appprop.getDatabasePath() + appprop.getDatabaseName()).delete();

        FileSystemService.deleteDirectory(new File(appprop.getImagesPath()));

        appprop.setSourceType(SourceType.UNDEFINED);
    }
}
