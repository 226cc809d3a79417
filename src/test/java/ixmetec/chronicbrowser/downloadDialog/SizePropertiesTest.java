/*
 * Measures the update dialog's size figures against a local ContentServer. The app's properties
 * are pointed at the server's port and a temporary folder, and the update checker lists the
 * operations. SizeProperties then sums those operations while Robolectric's ShadowStatFs fakes the
 * free space. SpaceChecker decides from a DownloadInfo built of these figures whether the start is
 * blocked. One server is shared by the class and stopped once after all its tests.
 */
package ixmetec.chronicbrowser.downloadDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.download.DownloadInfo;
import ixmetec.chronicbrowser.download.DownloadType;
import ixmetec.chronicbrowser.update.ContentServer;
import ixmetec.chronicbrowser.update.UpdateCheckerService;

/**
 * The size figures of the update dialog, and when its start button is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class SizePropertiesTest {

    private static ContentServer server;

    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * The server's zips (together under 1 MB) unpack to 1 MB each; during the installation zips and
     * content need 3 MB.
     */
    @Test
    public void startNeedsRoomForTheZipsAndTheirContent() {
        AppProperties appprop = ContentServer.pointAppAt(server.port, root.getRoot());
        // The operations returned by the checker are the single list that both SizeProperties and
        // DownloadInfo read.
        List<String> operations = new UpdateCheckerService().checkforUpdates(263, false, appprop).getOperations();

        // ShadowStatFs counts in 4096-byte blocks, so 512 free blocks are 2 MB.
        ShadowStatFs.registerStats(appprop.getStoragePath(), 10000, 512, 512);
        SizeProperties sizes = new SizeProperties().getSizeProperties(appprop, operations, false);

        assertEquals(1, sizes.downloadSize);
        // Only the unpacked content stays after installation: two zips of 1 MB content each give
        // 2.
        assertEquals(2, sizes.spaceNeededAfterInstallation);
        // During installation the 1 MB of zips and the 2 MB of content exist together: 1 + 2 = 3.
        assertEquals(3, sizes.spaceNeededDuringInstallation);
        assertEquals(2, sizes.freeSpace);
        // With 2 MB free and 3 MB needed during installation, the check reports too little space.
        assertTrue(SpaceChecker.notEnoughSpaceOnDevice(info(operations, sizes)));

        // 768 blocks are 3 MB, exactly the need, and the checker accepts it, so equality counts as
        // enough.
        ShadowStatFs.registerStats(appprop.getStoragePath(), 10000, 768, 768);
        sizes = new SizeProperties().getSizeProperties(appprop, operations, false);
        assertFalse(SpaceChecker.notEnoughSpaceOnDevice(info(operations, sizes)));
    }

    /**
     * Packs the figures into the DownloadInfo that SpaceChecker reads, with FIRST_DOWNLOAD as the
     * type.
     */
    private static DownloadInfo info(List<String> operations, SizeProperties sizes) {
        return new DownloadInfo(operations, DownloadType.FIRST_DOWNLOAD, sizes.spaceNeededAfterInstallation,
                sizes.downloadSize, sizes.freeSpace, sizes.spaceNeededDuringInstallation);
    }
}
