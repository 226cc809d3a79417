/*
 * Singleton map of text keyed by category and name, with a LinkedList that keeps keys in insertion
 * order and a running byte total. Each addText first calls checkGCAndClean, which removes the ten
 * oldest keys when free heap is low or the total exceeds the limit. remove keeps the map, the list
 * and the total in step.
 */
package ixmetec.chronicbrowser.caching;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TextCacher {
    private static final String TAG = "TextCacher";
    /**
     * Below this many megabytes of free heap, checkGCAndClean starts evicting.
     */
    static final int MIN_FREE_MEMORY_IN_MB = 50;
    /**
     * Upper bound, in bytes, on the running total of cached text.
     */
    static final int MAXCACHESIZE=1000000;

    int textCacherSize = 0;

    private Map<String, String> textCache = new HashMap<String, String>();
    private LinkedList<String> linkedList = new LinkedList<String>();


    private static TextCacher instance;

    protected TextCacher() {
    }


    public static TextCacher getInstance() {
        // Created lazily without locking, so concurrent first calls can each create an instance.
        if (instance == null)
            instance = new TextCacher();
        return instance;
    }

    public void addText(String category,String name, String bitmap) {
        checkGCAndClean();
        // Duplicate keys are ignored, which keeps the byte total and the order list free of double
        // counts.
        if (!textCache.containsKey(getFullKey(category,name))) {
            textCache.put(getFullKey(category,name), bitmap);
            textCacherSize+=getByteCount(bitmap);
            linkedList.add(getFullKey(category,name));
            Log.i(TAG, "addText: " + name+" "+textCacherSize);
        }


    }

    private int getByteCount(String s) {
        if (s==null)
            return 0;
        return s.getBytes().length;
    }

    public void clearBitmapCache() {
        textCache.clear();
        linkedList.clear();
        textCacherSize=0;
    }

    public void setTextCache(Map<String, String> cache) {
        textCache = cache;
        textCacherSize=0;
        // Recomputes the byte total from the new map. The order list is left as it is.
        for (String s : cache.values()) {
            textCacherSize+=getByteCount(s);
        }
    }

    public boolean contains(String category,String name){
        return textCache.containsKey(getFullKey(category,name));

    }

    public String get(String category,String name){
        return textCache.get(getFullKey(category,name));
    }

    private String getFullKey(String category, String name) {
        return category+"_"+name;
    }

    public void remove(String category,String it) {
        remove(getFullKey(category,it));
    }

    private void remove(String fullKey) {
        String remove = textCache.get(fullKey);
        // For a missing key get returns null, which counts as 0 bytes, so the total is unchanged.
        textCacherSize-=getByteCount(remove);
        textCache.remove(fullKey);
        linkedList.remove(fullKey);

        Log.i(TAG, "remove: " + fullKey+" "+textCacherSize);
    }

    public void checkGCAndClean() {
        long freeMB = getFreeMemory();
        // Eviction needs more than 10 keys, so a cache of 10 or fewer is never trimmed even under
        // pressure.
        if ((freeMB < MIN_FREE_MEMORY_IN_MB||textCacherSize>MAXCACHESIZE) && linkedList.size() > 10) {
            for (int it = 0; it < 10; it++) {
                remove(linkedList.getFirst());
            }
        }
    }

    public long getFreeMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // Example: 256 MB max, 200 MB total and 20 MB free give 180 MB used and 76 MB reported as
        // free.
        final long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        final long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
        return maxHeapSizeInMB - usedMemInMB;
    }

}
