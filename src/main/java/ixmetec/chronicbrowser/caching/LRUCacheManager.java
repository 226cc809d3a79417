/*
 * Keeps one process-wide LruCache of arbitrary objects, weighted by byte sizes that callers record
 * in a static map with each put. setMemoryLimit must run before put, because it creates the cache
 * and sizes it from half of the heap not yet in use. reduceCache drops the least recently used
 * quarter of entries. Values under keys starting with "_img_" are cast to Bitmap and recycled when
 * they are removed or replaced.
 */
package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

public class LRUCacheManager {


    /**
     * Byte weight per key, read by sizeOf and pruned in entryRemoved.
     */
    private static HashMap<String, Long> hmObjectSizesinBytes = new HashMap<>();
    private static LRUCacheManager instance = new LRUCacheManager();
    public LruCache<String, Object> lrucache = null;
    private int iMaxSize = 0;

    private LRUCacheManager() {
    }

    public int getiMaxSize() {
        return iMaxSize;
    }

    /**
     * The size is recorded before the insert so that sizeOf, which LruCache calls during put,
     * already finds it.
     */
    public void put(String s, Object o, long bytes) {
        hmObjectSizesinBytes.put(s, bytes);
        lrucache.put(s, o);
    }

    public void setMemoryLimit() {
        try {
            // The helpers return kilobytes, so max 262144 and used 62144 give 100000, and the
            // capacity becomes 102400000 units compared against recorded byte sizes.
            long maxFreeMB = (getMaxMemory() - getUsedMemory()) / 2;
            iMaxSize = (int) maxFreeMB;
            lrucache = new LruCache<String, Object>((int) (maxFreeMB * 1024L)) {
                @Override
                protected int sizeOf(String key, Object object) {
                    // Keys with no recorded size weigh 10000.
                    Long i = 10000L;
                    if (hmObjectSizesinBytes.containsKey(key)) {
                        i = hmObjectSizesinBytes.get(key);
                    }
                    return i != null ? i.intValue() : 10000;
                }

                protected void entryRemoved(boolean evicted, String key,
                                            Object oldValue, Object newValue) {
                    // The Bitmap is recycled only when the value really left, not when the same
                    // object was put again.
                    if (key.startsWith("_img_") && oldValue != newValue)
                        ((Bitmap) oldValue).recycle();
                    // A null newValue means removal or eviction rather than replacement, so the
                    // recorded size is dropped too.
                    if (newValue == null)
                        hmObjectSizesinBytes.remove(key);
                }
            };

        } catch (Exception e) {
            lrucache = new LruCache<>((4 * 1024));
        }
    }

    private long getMaxMemory() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024);
    }

    private long getTotalMemory() {
        return (int) (Runtime.getRuntime().totalMemory() / 1024);
    }

    private long getFreeMemory() {
        return (int) (Runtime.getRuntime().freeMemory() / 1024);
    }


    private long getUsedMemory() {
        return ((int) (Runtime.getRuntime().totalMemory() / 1024) - (int) (Runtime.getRuntime().freeMemory() / 1024));
    }

    public synchronized static LRUCacheManager getInstance() {


        return instance;
    }

    public String getMemoryStatus() {
        long lTotal = getTotalMemory();
        long lMax = getMaxMemory();
        long lFree = getFreeMemory();
        return (" used : " + getUsedMemory()) + " ltotal : " + lTotal + " lmax : " + lMax + " lfree : " + lFree;
    }

    public void reduceCache() {
        if (lrucache != null) {
            // The snapshot is ordered from least to most recently used, so the oldest quarter
            // goes: 10 entries remove 2, and fewer than 4 remove none.
            Map<String, Object> snaphot = lrucache.snapshot();
            Object[] keys = snaphot.keySet().toArray();
            int count = snaphot.size() / 4;
            for (int i = 0; i < count; i++) {
                String key = keys[i].toString();
                lrucache.remove(key);
            }
            System.gc();
        }
    }
}
