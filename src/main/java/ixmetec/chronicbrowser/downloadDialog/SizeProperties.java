package ixmetec.chronicbrowser.downloadDialog;

import java.io.File;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.helpers.FileSystemService;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.update.UpdateContentService;

/**
 * The size figures of a download, in whole MB, as the download dialogs show them.
 */
public class SizeProperties {

    private static final double MEGABYTE = 1024 * 1024;

    public int downloadSize;
    public int spaceNeededAfterInstallation;
    public int spaceNeededDuringInstallation;
    public int freeSpace;

    /**
     * The download size is the sum of the zips' sizes on the content server. An operation line
     * "file;size;kind" gives the space in MB that its content takes once installed. While a zip is
     * unpacked, the zip and its content are on the device together. When content is installed
     * already, a database that the update replaces gives its space back afterwards.
     */
    public SizeProperties getSizeProperties(AppProperties appprop, List<String> operations, boolean versionFileExists) {
        long downloadBytes = 0;
        int installed = 0;
        int replaced = 0;
        for (String operation : operations) {
            String file = UpdateContentService.getOperationFile(operation);
            if (file.equals(UpdateContentService.VERSION_LIST))
                continue;
            downloadBytes += Math.max(0, HBFunctions.getFileSizeFromURL(appprop.getWebfilesURI() + file));
            installed += UpdateContentService.getOperationSize(operation);
            if (versionFileExists && UpdateContentService.KIND_DATABASE.equals(UpdateContentService.getOperationKind(operation)))
                replaced += toMegabyte(new File(appprop.getDatabasePath() + appprop.getDatabaseName()).length());
        }
        downloadSize = toMegabyte(downloadBytes);
        spaceNeededAfterInstallation = Math.max(0, installed - replaced);
        spaceNeededDuringInstallation = downloadSize + installed;
        freeSpace = (int) FileSystemService.getFreeSpaceonDevice(appprop);
        return this;
    }

    private static int toMegabyte(long bytes) {
        return (int) Math.ceil(bytes / MEGABYTE);
    }
}
