package ixmetec.chronicbrowser.downloadDialog;

import java.util.List;

/**
 * The choices made in the download dialogs, handed back to the activity that showed them.
 */
public interface IDownloadDialogPostProcess {

    /**
     * Downloads the content for offline use; the operations are the lines of the server's version
     * list that are missing locally.
     */
    void downloadDialogPostProcessStartOffline(List<String> operations);

    /**
     * Downloads only the database; images are fetched from the server when shown.
     */
    void downloadDialogPostProcessStartOnline();

    /**
     * Continues an interrupted download, skipping the operations already finished.
     */
    void downloadDialogPostProcessResume(List<String> operations);

    void downloadDialogPostProcessCancel();

    void downloadDialogPostChooseLanguage(String language);
}
