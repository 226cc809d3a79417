package ixmetec.chronicbrowser.helpers;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /**
     * Puts a .nomedia file into an existing folder, so the device's gallery does not list the
     * app's images. A missing folder is left alone.
     */
    public static void checkMediaFIles(File folder) {
        if (!folder.isDirectory()) {
            return;
        }
        File nomedia = new File(folder, ".nomedia");
        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            Log.w("FileHelper", "no .nomedia in " + folder, e);
        }
    }
}
