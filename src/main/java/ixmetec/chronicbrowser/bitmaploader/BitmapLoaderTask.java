/*
 * Background job that fetches each named image that is not yet cached through ImageFetcher and
 * stores the result in BitmapCacher under the given cache type. The handler is notified on the UI
 * thread while loading runs, once per batch of fetched images, and once more when the task
 * completes. This lets the display redraw with partly loaded images.
 */
package ixmetec.chronicbrowser.bitmaploader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.images.ImageFetcher;
import ixmetec.chronicbrowser.images.WebImageType;

public class BitmapLoaderTask extends AsyncTask<List<String>, Void, Void> {

    private static final String TAG = "BitmapLoaderTask";

    private BitmapLoadedHandler bitmapLoadedHandler;
    private BitmapCacher bitmapCacher;
    private boolean png;
    private CACHECONTENT cacheType;
    private int imageSize;
    private WebImageType webImageType;

    public BitmapLoaderTask(final BitmapLoadedHandler bitmapLoadedHandler, final BitmapCacher bitmapCacher, final CACHECONTENT cachType, final int imageSize, final boolean png, final WebImageType imageType) {
        this.bitmapLoadedHandler = bitmapLoadedHandler;
        this.bitmapCacher = bitmapCacher;
        this.cacheType = cachType;
        this.imageSize = imageSize;
        this.png = png;
        this.webImageType = imageType;
    }

    /**
     * Since AsyncTask.Status has only PENDING, RUNNING and FINISHED, this is true exactly when the
     * status is FINISHED.
     */
    public boolean isFinished() {
        return getStatus() != Status.RUNNING && getStatus() != Status.PENDING;
    }

    @Override
    protected Void doInBackground(final List<String>... stringLists) {
        final List<String> imageNames;
        // Only the first list passed to execute is processed; any further lists are ignored.
        if (stringLists.length == 0) {
            return null;
        } else {
            imageNames = stringLists[0];
        }

        final ImageFetcher imageFetcher = ImageFetcher.getInstance();

        // The counter starts at 1 and rises after each fetch, so progress is published after the
        // 7th fetched image and then after every 8th (15, 23, ...).
        int taskNumberReportCount = 1;

        for (final String imageName: imageNames) {
            Log.i(TAG, "loadImage start: " + imageName);
            // Images already in the cache are skipped and do not count toward progress; each fetch
            // result is stored as returned, without a check.
            if (!bitmapCacher.contains(cacheType, imageName)) {
                final Bitmap bitmap = imageFetcher.getBitmap(imageName, imageSize, png, webImageType);
                bitmapCacher.addBitmap(cacheType, imageName, bitmap);
                Log.i(TAG, "loadImage ended: " + imageName);
                taskNumberReportCount++;
                if (taskNumberReportCount % 8 == 0) {
                    publishProgress();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (bitmapLoadedHandler != null) {
            bitmapLoadedHandler.bitmapLoaded();
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onProgressUpdate(Void... values) {

        bitmapLoadedHandler.bitmapLoaded();

        super.onProgressUpdate(values);
    }
}
