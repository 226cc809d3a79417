/*
 * Carries the update operations, download type and size figures from the worker in
 * DownloadDialogService to the dialogs; every field is set once in the constructor and has no
 * setter.
 */
package ixmetec.chronicbrowser.download;

import java.util.List;

public class DownloadInfo {

    private List<String> updateOperations;
    private DownloadType downloadType;
    /**
     * Compared against freeSpace by DownloadDialog, which hides the download button unless this
     * value is strictly smaller.
     */
    private int spaceNeededAfterInstallation;

    private int downloadSize;
    private int freeSpace;

    public int getSpaceNeededDuringInstallation() {
        return spaceNeededDuringInstallation;
    }

    private int spaceNeededDuringInstallation;

    public DownloadInfo(List<String> updateOperations,
                        DownloadType downloadType,
                        int spaceNeededAfterInstallation,
                        int downloadSize, int freeSpace,
                        int spaceNeededDuringInstallation) {
        this.updateOperations = updateOperations;
        this.downloadType = downloadType;
        this.spaceNeededAfterInstallation = spaceNeededAfterInstallation;
        this.downloadSize = downloadSize;
        this.freeSpace = freeSpace;
        this.spaceNeededDuringInstallation = spaceNeededDuringInstallation;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    /**
     * Returns the stored list reference itself, so changes made by a caller are seen by every
     * holder of this object.
     */
    public List<String> getUpdateOperations() {
        return updateOperations;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public int getSpaceNeededAfterInstallation() {
        return spaceNeededAfterInstallation;
    }

    public int getFreeSpace() {
        return freeSpace;
    }
}
