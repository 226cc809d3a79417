/*
 * Builds an HTML-style crash report from a throwable plus app settings, free storage, device and
 * firmware data, database file checks and the currently shown history entry, and wraps it in an
 * uncaught exception handler. getError returns the handler. When a thread dies, the handler calls
 * getExceptionString, which in turn calls createAdditionalInfos for the database part. It then
 * sends that one report string to the Google Analytics tracker as a fatal exception, hands the
 * same string to the dialog service's error activity and ends the process.
 */
package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.version.VersionService;

public class ExceptionReporterService {

    /**
     * Sections are separated with "<br>" tags, so the text is meant for HTML display, while the
     * stack trace inside keeps its own plain line breaks.
     */
    private String getExceptionString (AppProperties appprop, Throwable throwable, int versionCode) {
        //Fehlerbeschreibung
        double availableSpace = -1;
        StringBuilder fehler = new StringBuilder();
        StringWriter sw = new StringWriter();
        // Printing into a StringWriter captures the whole trace, including nested causes, as one
        // string.
        throwable.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();
        fehler.append("<br><br>************ CAUSE OF ERROR ************<br>");
        fehler.append(exceptionAsString+"<br>");
        fehler.append("<br>************ APP PROPS ***********<br>");
        fehler.append("Version : " + versionCode);
        fehler.append("<br>");
        fehler.append ("AppType : " + VersionService.getAppType().getBuildType());
        fehler.append("<br>");
        fehler.append ("AppLang : " + appprop.getAppLanguage());
        fehler.append("<br>");
        fehler.append ("StoragePath : " + appprop.getStoragePath());
        fehler.append("<br>");
        // A failing storage query is swallowed so that it does not abort building the report,
        // which already runs inside crash handling.
        try{
            availableSpace = FileSystemService.getFreeSpaceonDevice(appprop);
        } catch (Exception e) {
        }
        fehler.append ("Space : " + availableSpace);
        fehler.append("<br><br>************ DEVICE INFORMATION ***********<br>");
        fehler.append("Brand: ");
        fehler.append(Build.BRAND);
        fehler.append("<br>");
        fehler.append("Device: ");
        fehler.append(Build.DEVICE);
        fehler.append("<br>");
        fehler.append("Model: ");
        fehler.append(Build.MODEL);
        fehler.append("<br>");
        fehler.append("Id: ");
        fehler.append(Build.ID);
        fehler.append("<br>");
        fehler.append("Product: ");
        fehler.append(Build.PRODUCT);
        fehler.append("<br>\n");
        fehler.append("************ FIRMWARE ************");
        fehler.append("<br>");
        fehler.append("SDK: ");
        fehler.append(Build.VERSION.SDK);
        fehler.append("<br>");
        fehler.append("Release: ");
        fehler.append(Build.VERSION.RELEASE);
        fehler.append("<br>");
        fehler.append("Incremental: ");
        fehler.append(Build.VERSION.INCREMENTAL);
        fehler.append("<br>");
        // Appends an empty value when the version file or database check fails, as
        // createAdditionalInfos then returns "".
        fehler.append ("DB Infos : " + createAdditionalInfos(appprop));
        fehler.append("<br>");
        fehler.append("<br>************ CONTENT INFORMATION ***********<br>");
        HistoryEntity current = HistoryState.getCurrentOrSelected();
        // The content section header is written in every case, but a title only when a current or
        // selected entity with a non-null title exists.
        if (current != null && current.getTitle() != null) {
            fehler.append("HistoryEntity : " + current.getTitle());
        }
        return fehler.toString();
    }

    /**
     * Prüft Existenz, Schreibrechte und Größe von Datenbankverzeichnis und Datenbankdatei
     */
    private String createAdditionalInfos(AppProperties properties) {
        // Both checks run before any file is inspected; if either fails, no directory or file
        // details are gathered at all.
        Boolean versionCheck = VersionService.doesVersionFileExist(properties);
        boolean dbCheck = DatabaseFunctions.checkValidDataBase(properties);
        if (!versionCheck || !dbCheck) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        File sd = new File(properties.getDatabasePath());

        // The database path is used as a directory prefix and the name is appended directly, with
        // no separator added here.
        String DB_FULLPATH = properties.getDatabasePath() + properties.getDatabaseName();
        String DB_PATH = properties.getDatabasePath();
        if (sd.exists())
            sb.append("READ WRITE CHECK : " + DB_PATH + " exists ");
        else
            sb.append("READ WRITE CHECK : " + DB_PATH + " not exists ");
        if (sd.canWrite())
            sb.append(DB_PATH + " readwrite ");
        else
            sb.append(DB_PATH + " read ");
        // sd now points at the database file, so the following existence and canWrite checks
        // describe the file rather than its directory.
        sd = new File(DB_FULLPATH);
        if (sd.exists()) {
            sb.append(DB_FULLPATH + " exists ");
            double length = (float) sd.length();
            // Bytes are converted to megabytes with one decimal, e.g. 3,670,016 bytes / 1,048,576
            // = 3.5, and Round(3.5, 1) keeps 3.5.
            double rLength = HBFunctions.Round((float) (length / (1024.0 * 1024.0)), 1); //in MB
            sb.append(" Size : " + rLength);
        } else
            sb.append(DB_FULLPATH + " not exists ");
        if (sd.canWrite())
            sb.append(DB_FULLPATH + " readwrite ");
        else
            sb.append(DB_FULLPATH + " read ");
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * The returned handler does nothing until it is installed on a thread or as the default
     * handler; all parameters are captured and only used when a crash occurs.
     */
    public Thread.UncaughtExceptionHandler getError(final Context context, final AppProperties appprop, final DialogService dialogService, final Tracker googleTracker, final VersionService versionService) {

        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("ERROR", "OMG! Uncaught Exception!");
                // A fresh instance is enough because getExceptionString reads no instance state.
                ExceptionReporterService exceptionReporterService = new ExceptionReporterService();
                final String fehler = exceptionReporterService.getExceptionString(appprop, throwable, versionService.getVersionCode(context));
                // The hit is marked fatal and carries the full report as its description.
                googleTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(fehler)
                        .setFatal(true)
                        .build());
                dialogService.startActivityError(fehler);
                // The tracker hit and the error activity request are issued before this point;
                // System.exit then ends the process, so nothing after it runs.
                System.exit(0);
            }
        };
    }

}
