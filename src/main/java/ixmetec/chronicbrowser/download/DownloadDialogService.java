/*
 * Gathers download state and sizes on a background thread, then chooses and shows the download or
 * update dialog on the thread that created the service. showUpdateDialog puts up a progress dialog
 * and starts a worker that reads the interrupted flag from the state files under the history
 * browser path. The worker computes sizes through SizeProperties, wraps everything in a
 * DownloadInfo and posts it to updateDialogHandler, which dismisses the progress dialog and calls
 * showDownloadDialog. That method logs an analytics event and shows UpdateDialog or
 * NewFirstDownloadDialog, handing each the context cast to IDownloadDialogPostProcess, so the
 * context must implement that interface.
 */
package ixmetec.chronicbrowser.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.downloadDialog.IDownloadDialogPostProcess;
import ixmetec.chronicbrowser.downloadDialog.NewFirstDownloadDialog;
import ixmetec.chronicbrowser.downloadDialog.SizeProperties;
import ixmetec.chronicbrowser.downloadDialog.UpdateDialog;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

public class DownloadDialogService {
    /**
     * Most recent progress dialog; showWaitDialog replaces it, so dismissWaitDialog only reaches
     * the latest one.
     */
    private ProgressDialog waitDialog;
    private Context context;
    private AppProperties appprop;
    private final ChronicaApplication chronicaApplication;

    public DownloadDialogService(Context context, AppProperties appProperties) {
        this.context = context;
        this.appprop = appProperties;
        chronicaApplication = ChronicaApplication.getInstance();
    }

    public void showDownloadDialog(DownloadInfo downloadInfo) {

        Tracker googleanalyticstracker = chronicaApplication.getGoogleanalyticstracker();

        googleanalyticstracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory("UpdateDialog")
                        .setAction("show")
                        .setLabel("show Update AlertBox " + VersionService.getAppType().getBuildType())
                        .build());

        // The cast throws ClassCastException when the context does not implement
        // IDownloadDialogPostProcess; the dialog is built before the branches so both early
        // returns can show it.
        UpdateDialog updateDialog = new UpdateDialog(context,
                (IDownloadDialogPostProcess) context, appprop,
                downloadInfo);

        // These two version types always get the update dialog, whatever the source type or
        // download type.
        if (VersionService.isWWII() || VersionService.isDemoVersion()) {
            updateDialog.show();
            return;
        }

        SourceType sourceType = appprop.getSourceType();

        // Update dialog when offline, or when the source is undefined and an update
        // should be downloaded.
        if (sourceType == SourceType.OFFLINE ||
                (sourceType == SourceType.UNDEFINED &&
                        downloadInfo.getDownloadType() == DownloadType.UPDATE)) {

            updateDialog.show();
            return;
        }

        // Everywhere else: Online First Download or Continue

        NewFirstDownloadDialog newFirstDownloadDialog = new NewFirstDownloadDialog(context,
                (IDownloadDialogPostProcess) context, appprop, downloadInfo);
        // Reached for every other defined source, and for an undefined source with any download
        // type other than UPDATE.
        newFirstDownloadDialog.show();
    }


    public void showUpdateDialog(boolean versionFileExists, List<String> updateOperations) {
        chronicaApplication.getGoogleanalyticstracker().setScreenName("UPDATE DIALOG");

        String msg = getStringResourceByName
                ("getcontentinformation_"
                + appprop.getAppLanguage());
        String title = getStringResourceByName("warten_"
                + appprop.getAppLanguage());

        // The progress dialog goes up before the worker starts; the worker never touches it, and
        // only the handler dismisses it once results arrive.
        showWaitDialog(title, msg);
        Thread thread = new Thread() {
            @Override
            public void run() {

                // Built with the path only, so no resume list is computed; the worker needs just
                // the interrupted flag, which is true when the downloading state file has at least
                // one line.
                DownloadStateManager rm = new
                        DownloadStateManager(appprop.getHistoryBrowserPath());

                DownloadType downloadType = getDownloadType(rm.isWasinterrupted(), versionFileExists);

                SizeProperties sizeProperties = new SizeProperties()
                        .getSizeProperties(appprop, updateOperations, versionFileExists);

                DownloadInfo downloadInfo =
                        new DownloadInfo
                                (updateOperations,
                                        downloadType,
                                        sizeProperties.spaceNeededAfterInstallation,
                                        sizeProperties.downloadSize,
                                        sizeProperties.freeSpace,
                                        sizeProperties.spaceNeededDuringInstallation);

                // Dialogs are not shown from this worker thread; the result travels through the
                // handler to the thread that owns it.
                Message msg = new Message();
                msg.obj = downloadInfo;
                updateDialogHandler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * An interrupted download wins: true gives CONTINUI_DOWNLOAD; otherwise an existing version
     * file gives UPDATE and a missing one gives FIRST_DOWNLOAD.
     */
    private DownloadType getDownloadType(boolean wasinterrupted, boolean versionFileExists) {
        if (wasinterrupted)
            return DownloadType.CONTINUI_DOWNLOAD;
        return versionFileExists ? DownloadType.UPDATE : DownloadType.FIRST_DOWNLOAD;
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that constructed this service.
     */
    private final Handler updateDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            DownloadInfo downloadInfo = (DownloadInfo) message.obj;
            dismissWaitDialog();
            // A message without a DownloadInfo only clears the progress dialog.
            if (downloadInfo != null) {
                // Alert Dialog for update or new Download is shown
                showDownloadDialog(downloadInfo);
            }
        }
    };
    /**
     * Public so other threads can post any message here to close the progress dialog on this
     * service's looper thread.
     */
    public Handler handlerdismissWaitDialog = new Handler() {
        @Override
        public void handleMessage(Message message) {
            DownloadDialogService.this.dismissWaitDialog();
        }
    };

    public String getStringResourceByName(String name) {
        return ResourceHelper.getStringResourceByName(context, name);
    }

    public void showWaitDialog(String title, String message) {
        waitDialog =
                ProgressDialog.show(context, title, message);
    }

    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }
}
