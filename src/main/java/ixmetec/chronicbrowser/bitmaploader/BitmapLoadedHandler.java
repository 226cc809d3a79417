package ixmetec.chronicbrowser.bitmaploader;

/**
 * Told on the UI thread whenever a BitmapLoaderTask has put a batch of images into the cache, and
 * once more when it ends.
 */
public interface BitmapLoadedHandler {
    void bitmapLoaded();
}
