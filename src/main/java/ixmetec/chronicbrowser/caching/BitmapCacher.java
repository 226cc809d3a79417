/*
 * Process-wide holder, reached through the lazily created getInstance, of three bitmap caches
 * keyed by content kind plus one text cache. Every add first checks free heap, and below 50 MB it
 * trims each bitmap cache to 80 percent of its limit before inserting. Lookups and removals are
 * routed by content kind, and text always goes to the single text cache.
 */
package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCacher {

    private static final String TAG ="BitmapCacher" ;
    public static final int maxElementSizeGallery=40;
    private static BitmapCacher instance;

    private  Map<CACHECONTENT,BitmapCache> bitmapsCachers;
    private final int MIN_FREE_MEMORY_IN_MB=50;
    private TextCache textCache;


    protected BitmapCacher(){

    bitmapsCachers= new HashMap<>();
        // Timeline and map caches are bounded by bytes (30000000 and 5000000), while the gallery
        // cache is bounded by entry count (maxElementSizeGallery).
        bitmapsCachers.put(CACHECONTENT.TIMELINEEVENTS,new BitmapCache(CACHECONTENT.TIMELINEEVENTS,CACHETYPE.BYBYTES, 30000000));
        bitmapsCachers.put(CACHECONTENT.GALLERY,new BitmapCache(CACHECONTENT.GALLERY,CACHETYPE.BYCOUNT, maxElementSizeGallery));
        bitmapsCachers.put(CACHECONTENT.MAPEVENTS,new BitmapCache(CACHECONTENT.MAPEVENTS,CACHETYPE.BYBYTES, 5000000));
        textCache=new TextCache(CACHECONTENT.TEXTS,CACHETYPE.BYBYTES, 5000000);
    }


    public static BitmapCacher getInstance(){

        if(instance==null){
            instance=new BitmapCacher();
        }
        return instance;

    }





    public void addBitmap(CACHECONTENT cachecontent,String key, Bitmap bitmap){

        checkGCAndClean();
        bitmapsCachers.get(cachecontent).addBitmap(key,bitmap);
    }


    /**
     * cachecontent is ignored, so all text goes to textCache, which checkGCAndClean never trims.
     */
    public void addText(CACHECONTENT cachecontent,String attribut,String content){

        checkGCAndClean();
        textCache.add(attribut,content);
    }

    public void clearBitmapCache(){

        for (CACHECONTENT iCachecontent:bitmapsCachers.keySet()) {
            bitmapsCachers.get(iCachecontent).clearCache();
        }

        textCache.clearCache();

    }



    /**
     * TEXTS is answered by textCache; any other kind is looked up in the map, which holds only the
     * three bitmap kinds.
     */
    public boolean contains(CACHECONTENT keycontent,String key){

        if(keycontent==CACHECONTENT.TEXTS){
            return  textCache.contains(key);
        }
         else
       return bitmapsCachers.get(keycontent).contains(key);
    }

    public Bitmap getBitmap(CACHECONTENT cacheContent, String
                            key){

        return  bitmapsCachers.get(cacheContent).get(key);
    }

    /**
     * The cacheContent argument is not used, and every text comes from textCache.
     */
    public String getText(CACHECONTENT cacheContent,String key){
        return textCache.get(key);
    }

    private String getFullKey(String partkey1,String partKey2){
        return partkey1+"_"+partKey2;
    }

    public void remove(CACHECONTENT cacheContent,String key){
        bitmapsCachers.get(cacheContent).remove(key);
    }


    // shrinks all bitmap caches when the free heap falls below the minimum
    private void checkGCAndClean() {
        long memoryInMB = getFreeMemory();
        if (memoryInMB < MIN_FREE_MEMORY_IN_MB) {

            for (CACHECONTENT iCachecontent:bitmapsCachers.keySet()) {
                bitmapsCachers.get(iCachecontent).reduceCache();
            }


        }

    }



    /**
     * Maximum heap minus used heap, in whole megabytes. With maxMemory 256 MB, totalMemory 200 MB
     * and freeMemory 40 MB, used is 160 and the result is 96; each division truncates.
     */
    public long getFreeMemory(){

        Runtime runtime = Runtime.getRuntime();
        final long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        final long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;
        final long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        return availHeapSizeInMB;

    }




}
