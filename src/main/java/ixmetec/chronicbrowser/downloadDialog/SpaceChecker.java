package ixmetec.chronicbrowser.downloadDialog;

import ixmetec.chronicbrowser.download.DownloadInfo;

public class SpaceChecker {

    /**
     * True when the free space is below what the installation needs while the downloaded zips and
     * their unpacked content are on the device together.
     */
    public static boolean notEnoughSpaceOnDevice(DownloadInfo downloadInfo) {
        return downloadInfo.getFreeSpace() < downloadInfo.getSpaceNeededDuringInstallation();
    }
}
