/*
 * Carries the result of an update or download check: a message, extra message text, a list of
 * operation strings, the download type and whether the download may go ahead. All values are set
 * once in the constructor and are only read through getters.
 */
package ixmetec.chronicbrowser.download;

import java.util.List;

public class DownloadInfoDto {

    private String updateMessage;
    private String updateMessageInfo;
    private List<String> updateOperations;
    private DownloadType downloadType;
    private boolean downloadAllowed;

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdateMessageInfo() {
        return updateMessageInfo;
    }

    public List<String> getUpdateOperations() {
        return updateOperations;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public boolean isDownloadAllowed() {
        return downloadAllowed;
    }

    public DownloadInfoDto(String updateMessage, String updateMessageInfo, List<String> updateOperations, DownloadType downloadType, boolean downloadAllowed) {
        this.updateMessage = updateMessage;
        this.updateMessageInfo = updateMessageInfo;
        // The list reference is kept as given, so later changes the caller makes to it show up
        // through getUpdateOperations.
        this.updateOperations = updateOperations;
        this.downloadType = downloadType;
        this.downloadAllowed = downloadAllowed;
    }
}
