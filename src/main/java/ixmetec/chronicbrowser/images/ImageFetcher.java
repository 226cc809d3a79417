/*
 * Resolves image files for history events and phases and loads them as Bitmaps, from local disk or
 * from a web server depending on the configured source type. A lazily created singleton builds a
 * map from wiki id to image file name out of HistoryData on the first getInstance(properties)
 * call; the no-argument getInstance returns null until then. Each lookup goes id, then
 * checkWikiId, then a subdirectory made of the first two characters of the file name, then a full
 * disk path or a URL checked with a HEAD request. ONLINE uses the web, OFFLINE and UNDEFINED use
 * disk, and any other source type yields null or an empty string.
 */
package ixmetec.chronicbrowser.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.SourceType;
import ixmetec.chronicbrowser.helpers.HBFunctions;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.EventType;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.model.Phase;

public class ImageFetcher {

    private static final String TAG = "ImageFetcher";
    private AppProperties appProperties;
    private String webImageMainPath;
    private Map<String, String> imageNames;
    private SourceType sourceType;
    private static ImageFetcher imageFetcherInstance = null;


    protected ImageFetcher() {
    }

    /**
     * The properties are used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static ImageFetcher getInstance(AppProperties properties) {
        if (imageFetcherInstance == null) {
            imageFetcherInstance = createImageFetcher(properties);
        }
        return imageFetcherInstance;
    }


    private static ImageFetcher createImageFetcher(AppProperties appProperties) {
        // The static field is assigned here as well as by getInstance, so it is set before the map
        // is filled.
        imageFetcherInstance = new ImageFetcher();
        imageFetcherInstance.appProperties = appProperties;

        imageFetcherInstance.imageNames = new HashMap<String, String>();
        for (Event event : HistoryData.getEvents()) {
            // OVERVIEW events get no entry. For duplicate wiki ids the later put wins, so a phase
            // overrides an event with the same id.
            if (event.getEventType() == EventType.OVERVIEW) continue;
            imageFetcherInstance.imageNames.put(event.getWikiId(), event.getImageName());
        }
        for (Phase phase : HistoryData.getPhases()) {
            imageFetcherInstance.imageNames.put(phase.getWikiId(), phase.getImageName());
        }
        // Fixed entries so the ids "unknown" and "na" always resolve to a file name.
        imageFetcherInstance.imageNames.put("unknown", "unknown.pna");
        imageFetcherInstance.imageNames.put("na", "na.pna");
        imageFetcherInstance.webImageMainPath = appProperties.getWebfilesURIMain();
        imageFetcherInstance.sourceType = appProperties.getSourceType();
        return imageFetcherInstance;
    }

    public boolean contains(String wid) {
        // Reads the singleton's map rather than this object's own field.
        return imageFetcherInstance.imageNames.containsKey(wid);
    }

    public static ImageFetcher getInstance() {
        return imageFetcherInstance;
    }


    /**
     * Counts keys whose disk path resolves empty and logs the running count at each miss; the keys
     * are treated as wiki ids by checkWikiId.
     */
    private void testImages(Map<String, String> toCheck) {
        int missing = 0;
        for (String imageName : toCheck.keySet()) {
            if (imageFetcherInstance.getPicturePathDisk(imageName).isEmpty()) {
                missing++;
                Log.i(TAG, "testImages: missing images " + missing);
            }
        }
    }


    /**
     * Ids containing "kategorien" or "gruppen", or of two characters or fewer, yield the id itself
     * plus "na.jpa"; all others are at least three characters long, so createImagePath can safely
     * take their first two characters, once raw and once after removeUglyChars.
     */
    private static List<String> possibleImagePathes(String id) {
        List<String> ret = new ArrayList<String>();
        if (id.contains("kategorien") || id.contains("gruppen") || id.length() <= 2) {
            ret.add(id);
            ret.add("na.jpa");
        } else {
            ret.add(createImagePath(id));
            ret.add(createImagePath(HBFunctions.removeUglyChars(id)));
        }

        return ret;
    }




    /**
     * Same dispatch as the four-argument overload, with retry fixed to false.
     */
    public Bitmap getBitmap(String imageName, int scaleSize, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {
            return getBitmapOnline(imageName, scaleSize, false,webImageType);
        } else if (sourceType == SourceType.OFFLINE ||
                sourceType == SourceType.UNDEFINED
        ) {
            return getBitmapFromDisk(imageName, scaleSize, false);
        }
        return null;
    }

    public Bitmap getBitmapFromDisk(String imageName, int scaleSize, boolean retry) {
        // A null or empty name is replaced by a placeholder name before lookup.
        imageName = getImageWhenEmpty(imageName);

        String image = null;
        try {
            image = getPicturePathDisk(imageName, retry);
            // An empty path means the id is unknown, its name too short, or the file absent.
            if (image.isEmpty()) return null;
            File f = new File(image);
            // A scaleSize of 0 means decode at full size with no resizing.
            if (scaleSize != 0) {
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // The first pass reads only the dimensions without allocating pixels; the stream
                // is then closed and the file reopened for the real decode, because the first pass
                // consumed it.
                o2.inJustDecodeBounds = true;
                FileInputStream boundsIn = new FileInputStream(f);
                try {
                    BitmapFactory.decodeStream(boundsIn, null, o2);
                } finally {
                    boundsIn.close();
                }

                int scale = 1;
                // Doubles the sample size while halving would still cover scaleSize in both
                // dimensions. For 1000x800 and scaleSize 200: scale 1 gives 500 and 400, so 2;
                // scale 2 gives 250 and 200, so 4; scale 4 gives 125, stop. The decode is then
                // about 250x200.
                while (o2.outWidth / scale / 2 >= scaleSize
                        && o2.outHeight / scale / 2 >= scaleSize) {
                    scale *= 2;
                }

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                FileInputStream decodeIn = new FileInputStream(f);
                Bitmap tmp;
                try {
                    tmp = BitmapFactory.decodeStream(decodeIn, null, o);
                } finally {
                    decodeIn.close();
                }
                if (tmp == null) return null;
                // The result is always a square of scaleSize per side; the aspect ratio is not
                // kept.
                return Bitmap.createScaledBitmap(tmp, scaleSize,
                        scaleSize, true);
            } else {
                FileInputStream fullIn = new FileInputStream(f);
                Bitmap tmp;
                try {
                    tmp = BitmapFactory.decodeStream(fullIn, null,
                            new BitmapFactory.Options());
                } finally {
                    fullIn.close();
                }
                return tmp;
            }

        } catch (Exception e) {
            // Any failure, including a missing file or an IO error, is logged and leads to null.
            Log.e(TAG, "getBitmapFromDisk: ", e);
        }
        return null;
    }

    private String getImageWhenEmpty(String imageName) {
        String nullWhenEmpty;
        if (appProperties.getsImageExtension().equals("")) {//jpg
            // Which placeholder is used depends on whether an image extension is configured.
            nullWhenEmpty = "na.jpg";
        } else {
            nullWhenEmpty = "na.jpa";
        }
        imageName = imageName == null ? nullWhenEmpty : imageName;
        imageName = imageName.equals("") ? nullWhenEmpty : imageName;
        return imageName;
    }

    public Bitmap getBitmapOnline(String imageName, int scaleSize, boolean retry, WebImageType webImageType) {
        imageName = getImageWhenEmpty(imageName);


        String image = null;
        try {
            image = getPicturePath(imageName, retry,webImageType);
            // Empty here means the id did not resolve or the HEAD check found no image.
            if (image.isEmpty()) return null;
            URL url = new URL(image);
            URLConnection connection = getUrlConnection(url);
            // getUrlConnection returns null when opening fails, and this method then returns null.
            if (connection != null) {
                InputStream webIn = connection.getInputStream();
                Bitmap tmp;
                try {
                    // Web images are decoded at full size, with no sample size, before any
                    // resizing.
                    tmp = BitmapFactory.decodeStream(webIn);
                } finally {
                    webIn.close();
                }
                if (tmp == null) return null;
                if (scaleSize != 0) {
                    // As on disk, a nonzero scaleSize produces a square bitmap regardless of the
                    // source's shape.
                    tmp = Bitmap.createScaledBitmap(tmp, scaleSize,
                            scaleSize, true);
                }
                Log.i(TAG, "getBitmapOnline: gefunden : " + imageName);
                return tmp;
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmap Error: ", e);
        }
        return null;
    }

    private static URLConnection getUrlConnection(URL url) {
        URLConnection connection = null;
        try {
            connection = url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }


    /**
     * Only a 404 counts as missing; other status codes, such as 500, count as existing, while an
     * IOException yields false.
     */
    private static boolean urlExists(String URLName) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            // A HEAD request avoids downloading the body, but it still costs one extra round trip
            // before each image download.
            con.setRequestMethod("HEAD");
            return (con.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Bitmap getBitmap(String imageName, int scaleSize, boolean retry, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {
            return getBitmapOnline(imageName, scaleSize, retry,webImageType);
        } else if (sourceType == SourceType.OFFLINE ||
                sourceType == SourceType.UNDEFINED
        ) {
            return getBitmapFromDisk(imageName, scaleSize, retry);
        }
        return null;
    }


    public String getPicturePath(String wid, boolean retry, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {
            return getPicturePathWeb(wid, retry, webImageType);
        } else if (sourceType == SourceType.OFFLINE ||
                sourceType == SourceType.UNDEFINED
        ) {
            return getPicturePathDisk(wid, retry);
        }
        return "";
    }

    /**
     * Offline, this returns only the relative subpath rather than a full disk path, and does not
     * check that the file exists.
     */
    public String getPicturePathForHTML(String wid, boolean retry, WebImageType webImageType) {
        if (sourceType == SourceType.ONLINE) {
            return getPicturePathWeb(wid, retry, webImageType);
        } else if (sourceType == SourceType.OFFLINE ||
                sourceType == SourceType.UNDEFINED
        ) {
            return getPictureWithSubpath(wid,retry);
        }
        return "";
    }

    private String getPicturePathWeb(String wid, boolean retry, WebImageType webImageType) {
        String uri="";
        String imageName = checkWikiId(wid);
        if (imageName!=null && !imageName.isEmpty()) {
            // The subdirectory is the first two characters, lowercased and with dots removed, e.g.
            // "Rome.jpa" goes under "ro" and "A.x.jpa" under "a".
            String subDir = imageName.substring(0, 2).toLowerCase().replace(".", "");
            // URLEncoder turns spaces into "+", which are turned back into literal spaces; retry
            // swaps the ".jpa" extension for ".pna" after encoding.
            String encoded = URLEncoder.encode(imageName).replace("+", " ");
            if (retry) {
                encoded = encoded.replace(".jpa", ".pna");
            }
            String candidate = getWebImagePath(webImageType) + subDir + "/" + encoded;
            // The candidate URL is returned only if reachable; otherwise the result is an empty
            // string.
            if (urlExists(candidate)) {
                return candidate;
            }
        }
        return uri;
    }

    private String getWebImagePath(WebImageType webImageType) {
        return webImageMainPath+webImageType.getPath()+"/";
    }

    private String getPicturePathDisk(String imageName) {
        return getPicturePathDisk(imageName, false);
    }

    private String getPicturePathDisk(String imageName, boolean retry) {
        String image = getPictureWithSubpath(imageName, retry);
        if (image.isEmpty()) return "";
        // The images path is joined directly, with no separator added between it and the subpath.
        String fullPath = appProperties.getImagesPath() + image;
        if (new File(fullPath).exists()) {
            return fullPath;
        } else {
            Log.i(TAG, "getPicturePathDisk: not found "+imageName+" ("+image+")");
            return "";
        }

    }

    public String getPictureWithSubpath(String wid, boolean retry) {

        String imageName1 = checkWikiId(wid);
        if (imageName1 == null || imageName1.isEmpty()) {
            Log.i(TAG, "getPicturePathDisk: image empty "+wid+" ("+wid+")");
            return "";
        }
        // Unlike the web path, '#' is replaced by '_' here, e.g. "Rome#1.jpa" becomes
        // "ro/Rome_1.jpa".
        String image = imageName1.substring(0, 2).toLowerCase().replace(".", "") + "/" + imageName1.replace("#", "_");
        if (retry) {
            return image.replace(".jpa", ".pna");
        }
        return image;
    }

    /**
     * Returns null for null ids, ids under two characters, unknown ids and names of five
     * characters or fewer: "a.jpa" is rejected, "ab.jpa" accepted.
     */
    private String checkWikiId(String wid) {
        String imageName1 = null;
        if (wid == null || wid.isEmpty() || wid.length() < 2) return imageName1;
        String s = imageNames.get(wid);
        if (s != null && !s.isEmpty()) {
            if (s.length() > 5) {
                imageName1 = s;
            }
        }
        return imageName1;
    }

    /**
     * Shorthand for a first attempt at normal web image type.
     */
    public String getPicturePath(String wid) {

        if (sourceType == SourceType.ONLINE) {
            return getPicturePathWeb(wid, false,WebImageType.NORMAL);
        } else if (sourceType == SourceType.OFFLINE ||
                sourceType == SourceType.UNDEFINED
        ) {
            return getPicturePathDisk(wid, false);
        }
        return "";
    }


    /**
     * Throws for ids shorter than two characters; possibleImagePathes only passes longer ones.
     */
    private static String createImagePath(String id) {
        return id.substring(0, 2).toLowerCase().replace(".", "") + "/" + id;
    }

    /**
     * Unlike createImagePath, the subdirectory here is the first two characters without
     * lowercasing or dot removal; if decoding fails, the dummy bitmap is scaled instead, so the
     * result is always a square of scaleSize.
     */
    private Bitmap getBitMap(String imageName, String path, int scaleSize,
                             Bitmap dummy) {

        String s = path + imageName.substring(0, 2) + "/" + imageName;
        Bitmap d = BitmapFactory.decodeFile(s);
        if (d != null) {
            return Bitmap.createScaledBitmap(d, scaleSize,
                    scaleSize, true);
        } else {
            return Bitmap.createScaledBitmap(dummy, scaleSize,
                    scaleSize, true);

        }
    }
}
