package ixmetec.chronicbrowser.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.LoadDataActivity;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.database.UpdateDBService;
import ixmetec.chronicbrowser.download.DownloadStateManager;
import ixmetec.chronicbrowser.helpers.ResourceHelper;

/**
 * Downloads the content from the content server (webfilesURI) and installs it.
 * <p>
 * An operation is a line of the server's version list, "file;size;kind": the file under
 * webfilesURI, the space in MB its content takes once installed, and its kind. Kind "d" is a
 * database zip (UpdateDBService installs it), "i" an images zip (unpacked into the images folder),
 * any other kind a file kept as it is in the history browser folder. The operation named
 * "versions.txt" stands for the version list itself: it is stored last, so only a complete
 * download leaves a version file. Each operation is recorded in DownloadStateManager's files, so
 * an interrupted download can be resumed.
 * <p>
 * The work runs on its own thread behind a progress dialog. The result comes back on the main
 * thread: the activity's downloadFinished, or an alert that ends the app.
 */
public class UpdateContentService {

    public static final String VERSION_LIST = "versions.txt";
    public static final String KIND_DATABASE = "d";
    public static final String KIND_IMAGES = "i";
    private static final String TAG = "UpdateContentService";

    private final Context context;
    private final UpdateDBService updateDBService;
    private final AppProperties appprop;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private int shownPercent;

    public UpdateContentService(Context context, UpdateDBService updateDBService, AppProperties appProperties) {
        this.context = context;
        this.updateDBService = updateDBService;
        this.appprop = appProperties;
    }

    /**
     * The database zip; an online source downloads only this.
     */
    public static String getOnlineZipURL(AppProperties appprop) {
        return appprop.getWebfilesURI() + appprop.getsDatabasezip();
    }

    public static String getOperationFile(String operation) {
        return operation.split(";")[0];
    }

    public static int getOperationSize(String operation) {
        String[] fields = operation.split(";");
        return fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0;
    }

    public static String getOperationKind(String operation) {
        String[] fields = operation.split(";");
        return fields.length > 2 ? fields[2].trim() : "";
    }

    /**
     * In resume mode the operations already finished are skipped; otherwise the state files start
     * anew.
     */
    public void doUpdatesOffline(List<String> operations, boolean resume) {
        start(SourceType.OFFLINE, operations, resume);
    }

    /**
     * Images are fetched from the server when they are shown, so only the database is downloaded.
     */
    public void doUpdatesOnline() {
        start(SourceType.ONLINE,
                Collections.singletonList(appprop.getsDatabasezip() + ";0;" + KIND_DATABASE), false);
    }

    private void start(final SourceType sourceType, final List<String> operations, final boolean resume) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(getString("updatedata_"));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(() -> {
            Exception failure = null;
            try {
                download(sourceType, operations, resume);
            } catch (Exception e) {
                failure = e;
            }
            final Exception result = failure;
            mainHandler.post(() -> finished(result));
        }).start();
    }

    /**
     * The source type is set first, because the database name depends on it; a failed download
     * puts the earlier one back.
     */
    private void download(SourceType sourceType, List<String> operations, boolean resume) throws IOException {
        DownloadStateManager state = new DownloadStateManager(appprop.getHistoryBrowserPath(), operations);
        List<String> finished = resume ? state.getAldownloaded() : new ArrayList<>();
        if (!resume)
            state.removestatefiles();

        SourceType previous = appprop.getSourceType();
        appprop.setSourceType(sourceType);
        boolean complete = false;
        try {
            for (String operation : operations) {
                if (getOperationFile(operation).equals(VERSION_LIST) || finished.contains(operation))
                    continue;
                state.downloading(operation);
                install(operation);
                state.downloaded(operation);
            }
            File versionList = new File(appprop.getHistoryBrowserPath() + appprop.getVersionenFile());
            fetch(appprop.getVersionenFile(), versionList);
            state.removestatefiles();
            if (sourceType == SourceType.ONLINE)
                ChronicaApplication.getInstance().getPreferenceService().saveLastOnlineUpdateDate(new Date());
            complete = true;
        } finally {
            if (!complete)
                appprop.setSourceType(previous);
        }
    }

    private void install(String operation) throws IOException {
        String file = getOperationFile(operation);
        File target = new File(appprop.getHistoryBrowserPath() + file);
        File zip = new File(target.getPath() + ".part");
        try {
            fetch(file, zip);
            String kind = getOperationKind(operation);
            if (kind.equals(KIND_DATABASE))
                updateDBService.installDatabase(zip);
            else if (kind.equals(KIND_IMAGES))
                unzip(zip, appprop.getImagesPath());
            else if (!zip.renameTo(target))
                throw new IOException("cannot write " + target);
        } finally {
            zip.delete();
        }
    }

    /**
     * Downloads webfilesURI + file. The target is written beside its final name and renamed once
     * complete.
     */
    private void fetch(final String file, File target) throws IOException {
        String url = appprop.getWebfilesURI() + file;
        mainHandler.post(() -> {
            progressDialog.setMessage(file);
            progressDialog.setProgress(0);
        });
        shownPercent = 0;
        File part = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            long length = connection.getContentLengthLong();
            long total = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                    showProgress(total, length);
                }
            }
            if (length >= 0 && total != length)
                throw new IOException(url + ": " + total + " of " + length + " bytes");
            if (!part.renameTo(target))
                throw new IOException("cannot write " + target);
        } finally {
            connection.disconnect();
            part.delete();
        }
    }

    private void showProgress(long total, long length) {
        if (length <= 0)
            return;
        final int percent = (int) (total * 100 / length);
        if (percent != shownPercent) {
            shownPercent = percent;
            mainHandler.post(() -> progressDialog.setProgress(percent));
        }
    }

    /**
     * The zip's central directory is read before anything is written. Entries keep their paths,
     * e.g. "lo/Louis_XIV.jpa" goes to imagesPath + "lo/Louis_XIV.jpa".
     */
    private static void unzip(File zip, String folder) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            byte[] buffer = new byte[65536];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                String root = new File(folder).getCanonicalPath();
                String path = file.getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(root + File.separator))
                    throw new IOException("invalid entry " + entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        out.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * Runs on the main thread. Without a version file the next start offers the download again,
     * or, offline, reports the interrupted download.
     */
    private void finished(Exception failure) {
        progressDialog.dismiss();
        if (failure == null) {
            ((LoadDataActivity) context).downloadFinished();
            return;
        }
        Log.e(TAG, "download failed", failure);
        new AlertDialog.Builder(context)
                .setMessage(getString("downloadinterrupted_") + "\n\n" + failure)
                .setNeutralButton("Ok", (dialog, which) -> {
                    ((Activity) context).finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                })
                .setCancelable(false)
                .show();
    }

    private String getString(String key) {
        return ResourceHelper.getStringResourceByName(context, key + appprop.getAppLanguage());
    }
}
