package ixmetec.chronicbrowser.database;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixmetec.chronicbrowser.AppProperties;

/**
 * Installs a downloaded database zip as the app's database file (getDatabasePath() +
 * getDatabaseName(), which depends on the source type).
 */
public class UpdateDBService {

    private final AppProperties appProperties;

    /**
     * The activity is the one the download runs for; installing the file needs only the paths.
     */
    public UpdateDBService(AppProperties appProperties, Activity activity) {
        this.appProperties = appProperties;
    }

    /**
     * The .db file in the zip is unpacked beside the database and then renamed over it, so a
     * broken zip leaves the database as it was.
     */
    public void installDatabase(File zip) throws IOException {
        File database = new File(appProperties.getDatabasePath() + appProperties.getDatabaseName());
        File part = new File(database.getPath() + ".part");
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry entry = findDatabase(zipFile);
            if (entry == null)
                throw new IOException("no database in " + zip.getName());
            try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            if (!part.renameTo(database))
                throw new IOException("cannot write " + database);
        } finally {
            part.delete();
        }
    }

    private static ZipEntry findDatabase(ZipFile zipFile) {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory() && entry.getName().endsWith(".db"))
                return entry;
        }
        return null;
    }
}
