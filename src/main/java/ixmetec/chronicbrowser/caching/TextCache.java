/*
 * Wraps an LruCache of strings bounded either by total byte length or by entry count, depending on
 * the CACHETYPE passed in. Keys added with a null value go into a separate set, so contains can
 * report a key as known even though LruCache cannot hold null.
 */
package ixmetec.chronicbrowser.caching;

import android.util.Log;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;

public class TextCache {
    private static final String TAG = "TextCache";
    LruCache<String, String> lruCache;
    private CACHECONTENT cacheContent;
    private int size;
    /**
     * Keys known to have no text. Kept outside the LruCache, so they are never evicted.
     */
    private Set<String> emptyValues = new HashSet<>();

    protected TextCache(CACHECONTENT content, CACHETYPE byBytes, int i) {
        cacheContent=content;
        size = i;
        if (byBytes == CACHETYPE.BYBYTES) {
            lruCache = new LruCache<String, String>(i) {
                @Override
                protected int sizeOf(String key, String value) {
                    // Byte length in the platform charset, so characters outside ASCII count more
                    // than once.
                    return value.getBytes().length;
                }
            };
        } else
            lruCache = new LruCache<String, String>(i);
    }

    public void add(String key, String element) {
        if (element == null) {
            emptyValues.add(key);
        } else {
            // An existing entry is never overwritten. get also marks the key as recently used.
            if (lruCache.get(key) == null) {
                lruCache.put(key, element);
                Log.i(TAG, cacheContent+" addBitmap: " + key+" "+lruCache.size());
            }

        }
    }

    public void clearCache() {
        lruCache.evictAll();
        emptyValues.clear();
    }

    public void set(LruCache<String, String> cache) {
        lruCache = cache;
    }

    public boolean contains(String key) {
        return lruCache.get(key) != null || emptyValues.contains(key);
    }

    public String get(String key) {
        return lruCache.get(key);
    }

    public void remove(String key) {
        lruCache.remove(key);
        emptyValues.remove(key);
        Log.i(TAG, cacheContent+" remove: " + key+" "+lruCache.size());
    }

    public synchronized void reduceCache() {
        // Trims to 80 percent of the configured limit: a limit of 1000 leaves at most 800 bytes or
        // entries, depending on the mode.
        lruCache.trimToSize((int) (size * 0.8f));
    }

    public String getInfo() {
        return "byteSize:" + lruCache.size();
    }
}
