/*
 * Decides which image file belongs to an event and loads it as a small square bitmap. getImage
 * turns database image info into a relative name. It falls back from the stored name to a category
 * image, then a group image, then the "na.jpg" placeholder. getBitmap and pictureExist expand a
 * name into candidate paths under the images folder and use the first that exists, and ordinary
 * names live in a folder named after their first two characters. getBitmap reads the file twice,
 * first for its size and then at a power-of-two sample size, before stretching it to the requested
 * square.
 */
package ixmetec.chronicbrowser.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.helpers.HBFunctions;

public class ImageHelper {

    public static final String NA_JPG = "na.jpg";

    /**
     * Requires getImageInfo to return non-null info with a non-null name. A non-empty stored name
     * is returned unchanged. Otherwise, with category "X" and an existing kategorien/X.jpg after
     * removeUglyChars, the result is "kategorien/X.jpg". The category and group branches are taken
     * only when their file exists and their value is non-empty.
     */
    public static String getImage(String sWikiId, String sImagesPath, DatabaseFunctions databaseFunctions) {

        String sName = "";

        HBFunctions hbFunctions = new HBFunctions();

        ImageInfo iI = databaseFunctions.getImageInfo(sWikiId);

        sName = iI.getName();

        if (sName.equals("")) {
            sName = iI.getCategory();

            if (new File(sImagesPath + "kategorien/" + hbFunctions.removeUglyChars(sName) + ".jpg").exists()
                    && !sName.equals("")) {
                sName = "kategorien/" + hbFunctions.removeUglyChars(sName) + ".jpg";
            } else {
                sName = iI.getGroup();
                if (new File(sImagesPath + "gruppen/" + hbFunctions.removeUglyChars(sName) + ".jpg").exists()
                        && !sName.equals("")) {
                    sName = "gruppen/" + hbFunctions.removeUglyChars(sName) + ".jpg";
                } else {
                    sName = NA_JPG;
                }
            }
        }
        return sName;
    }

    /**
     * eventPictureName is reused to hold the placeholder, "na.jpg" when no image extension is set
     * and "na.jpa" otherwise, and the placeholder replaces a null or empty name. Returns null when
     * no candidate file exists or when reading or decoding fails.
     */
    public static Bitmap getBitmap(AppProperties appProperties, String eventPictureName, int imageSize) {
        String tmp = eventPictureName;

        if (appProperties.getsImageExtension().equals(""))
            eventPictureName = "na.jpg";
        else
            eventPictureName = "na.jpa";
        if (tmp == null) {
            tmp = eventPictureName;
        }

        if (tmp.equals("")) {
            tmp = eventPictureName;
        }

        Bitmap b = null;
        try
        {

            File fFile = getEventPictureFile(appProperties.getImagesPath(), tmp);
            if (fFile != null) {

                FileInputStream fileInputStream = null;

                // read only the dimensions first
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
                // outWidth and outHeight.
                bmpFactoryOptions.inJustDecodeBounds = true;
                fileInputStream = new FileInputStream(fFile);
                BitmapFactory.decodeStream(fileInputStream, null, bmpFactoryOptions);
                fileInputStream.close();

                // largest power of two that keeps both sides at least twice the target size
                int sampleSize = 1;
                // For example, a 1000x800 image with imageSize 100 doubles the sample size to 2,
                // 4, then 8. It stops there because 1000/8/2 is 62, and decoding at 8 gives about
                // 125x100. If the size could not be read, the sides are not positive and
                // sampleSize stays 1 for a positive imageSize.
                while ((bmpFactoryOptions.outWidth / sampleSize / 2) >= imageSize
                        && (bmpFactoryOptions.outHeight / sampleSize / 2) >= imageSize) {
                    sampleSize *= 2;
                }

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;

                fileInputStream = new FileInputStream(fFile);
                b = BitmapFactory.decodeStream(fileInputStream, null, decodeOptions);
                fileInputStream.close();
                try {
                    // Stretches the image to an imageSize square regardless of aspect ratio. If
                    // decodeStream returned null, this call throws, the inner catch swallows it
                    // and b stays null.
                    b = Bitmap.createScaledBitmap(b, imageSize, imageSize, true);
                    if (b == null) {
                        return null;
                    }
                } catch (Exception e2) {
                }
            } else {
                return b;
            }
        } catch (Exception e) {

        }
        return b;
    }

    /**
     * Shows sMessage as a short Toast on mContext.
     */
    private static void doMessage(Context mContext, String sMessage) {
        Toast.makeText(mContext, sMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the first candidate file that exists under imagesPath, or null.
     */
    public static File getEventPictureFile(String imagesPath, String eventPictureName) {
        return getImage(imagesPath, possibleImagePathes(eventPictureName));
    }

    /**
     * Checks the same candidates in the same order as getEventPictureFile, but without catching
     * exceptions.
     */
    public static boolean pictureExist(String imagesPath, String eventPictureName) {
        for (String imagePath : possibleImagePathes(eventPictureName)) {
            if (new File(imagesPath + imagePath).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overloads the public getImage by parameter types. Any exception ends the search with null.
     */
    private static File getImage(String imagesPath, List<String> possibleImagePathes) {
        try {
            for (int i = 0; i < possibleImagePathes.size(); i++) {
                String eventPictureName = possibleImagePathes.get(i);
                File file = new File(imagesPath + eventPictureName);

                if (file.exists()) {
                    return file;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Names that already contain a category or group folder, as getImage returns them, are tried
     * as given, and so are names of at most two characters. Every other name gets two candidates,
     * the plain name and its removeUglyChars form, each under its two-character folder and tried
     * in that order.
     */
    private static List<String> possibleImagePathes(String eventPictureName) {
        List<String> list = new ArrayList<>();

        if (eventPictureName.contains("kategorien") || eventPictureName.contains("gruppen")
                || eventPictureName.length() <= 2) {

            list.add(eventPictureName);
        } else {
            list.add(createImagePath(eventPictureName));
            list.add(createImagePath(HBFunctions.removeUglyChars(eventPictureName)));
        }
        return list;
    }

    private static String createImagePath(String eventPictureName) {
        // "Ab.jpg" maps to "ab/Ab.jpg". For "A.jpg" the prefix "A." lowercases to "a." and loses
        // its dot, giving "a/A.jpg".
        return eventPictureName.substring(0, 2).toLowerCase().replace(".", "") + "/" + eventPictureName;
    }
}
