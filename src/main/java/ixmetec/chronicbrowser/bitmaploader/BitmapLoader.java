/*
 * Loads bitmaps in parallel by splitting a list of image names into sublists and running each one
 * as a BitmapLoaderTask on AsyncTask's thread pool. Each started task is kept in a list, which
 * loadBitmaps prunes of finished tasks before applying its cap, and which finished() scans to
 * report whether all tracked work is done. The handler, cacher, cache type and png flag given to
 * the constructor are passed to every task unchanged.
 */
package ixmetec.chronicbrowser.bitmaploader;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.caching.BitmapCacher;
import ixmetec.chronicbrowser.caching.CACHECONTENT;
import ixmetec.chronicbrowser.helpers.ListSplitter;
import ixmetec.chronicbrowser.images.WebImageType;

public class BitmapLoader {

    /**
     * Upper bound on tracked tasks, checked in loadBitmaps only after finished ones are pruned.
     */
    private final int MAX_PARALLEL_TASKS = 20;

    private List<BitmapLoaderTask> bitmapLoaderTasks = new ArrayList<>();

    private BitmapLoadedHandler bitmapLoadedHandler;
    private BitmapCacher bitmapCacher;
    private CACHECONTENT cachType;
    private boolean png;

    public BitmapLoader(final BitmapLoadedHandler bitmapLoadedHandler, final BitmapCacher bitmapCacher, final CACHECONTENT cachType, final boolean png) {
        this.bitmapLoadedHandler = bitmapLoadedHandler;
        this.bitmapCacher = bitmapCacher;
        this.cachType = cachType;
        this.png = png;
    }

    public boolean finished() {
        if (bitmapLoaderTasks == null) {
            return true;
        }

        for (final BitmapLoaderTask bitmapLoaderTask : this.bitmapLoaderTasks) {
            if (bitmapLoaderTask.getStatus() != AsyncTask.Status.FINISHED) {
                return false;
            }
        }
        return true;
    }


    public void loadBitmaps(final List<String> imageNames, final int numTasks, final int size, final WebImageType webImageType) {
        // Pruning first means the cap below counts only tasks that are still pending or running.
        removeFinished();

        // With more than 20 tasks still running the whole request is dropped.
        if (bitmapLoaderTasks.size() > MAX_PARALLEL_TASKS) {
            return;
        }

        if (imageNames == null || imageNames.isEmpty()) {
            return;
        }

        // The second argument is imageNames.size() / numTasks, floored at 1: 10 names with
        // numTasks 4 gives 2, and 3 names with numTasks 5 gives 0, which becomes 1. A numTasks of
        // 0 throws ArithmeticException.
        final List<List<String>> splittedList = ListSplitter.split(imageNames, imageNames.size() / numTasks == 0 ? 1 : imageNames.size() / numTasks);

        for (final List<String> subList: splittedList) {
            // Empty sublists start no task.
            if (subList.size() > 0) {
                final BitmapLoaderTask bitmapLoaderTask = new BitmapLoaderTask(bitmapLoadedHandler, bitmapCacher, cachType, size, png, webImageType);
                bitmapLoaderTasks.add(bitmapLoaderTask);
                // THREAD_POOL_EXECUTOR lets the tasks run concurrently instead of one after
                // another on AsyncTask's default serial executor.
                bitmapLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subList);
            }
        }
    }

    private void removeFinished() {
        if (bitmapLoaderTasks == null) {
            return;
        }
        // Finished tasks are collected first and removed afterwards, because removing from the
        // list while the for-each loop iterates it would throw ConcurrentModificationException.
        final List<BitmapLoaderTask> finishedTasks = new ArrayList<>();
        for (final BitmapLoaderTask bitmapLoaderTask : this.bitmapLoaderTasks) {
            if (bitmapLoaderTask.getStatus() == AsyncTask.Status.FINISHED) {
                finishedTasks.add(bitmapLoaderTask);
            }
        }
        for (AsyncTask asyncTask: finishedTasks) {
            asyncTask.cancel(true);
            bitmapLoaderTasks.remove(asyncTask);
        }
    }
}
