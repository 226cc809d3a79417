/*
 * Static storage helpers: one reports the free space under the app's storage path in megabytes,
 * the other deletes a directory tree recursively.
 */
package ixmetec.chronicbrowser.helpers;

import android.os.StatFs;

import java.io.File;

import ixmetec.chronicbrowser.AppProperties;

public class FileSystemService {

    public static double getFreeSpaceonDevice (AppProperties appprop) {
        String storage = appprop.getStoragePath();
        StatFs statFs = new StatFs(storage);
        // Available blocks times block size gives bytes, e.g. 25,600 blocks of 4,096 bytes yields
        // 100.0 MB; casting to double first keeps the product from overflowing.
        double freespaceinMegabyte = ((double) statFs.getAvailableBlocks() * (double) statFs.getBlockSize())/(1024*1024); //in mb
        return freespaceinMegabyte;
    }

    /**
     * Deletes children depth-first so each directory is empty before its own delete; failures of
     * single entries are ignored, and only the result of deleting path itself is returned.
     */
    public static boolean deleteDirectory(File path) {
        File[] files = path.listFiles();
        if( files != null ) {
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }
}
