/*
 * Keeps the bitmaps of one content kind in an LruCache bounded either by total bytes or by entry
 * count. It separately remembers keys whose bitmap was null, so those keys still count as present.
 * contains checks both sets, while get consults only the LruCache.
 */
package ixmetec.chronicbrowser.caching;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;

public class BitmapCache {

    private static final String TAG = "BitmapCache";


    LruCache<String,Bitmap> lruCache;
    private int size;
    private Set<String> emptyValues=new HashSet<>();
    private CACHECONTENT cacheContent;

    protected BitmapCache(CACHECONTENT cachecontent,CACHETYPE cachetype,int size) {
        this.cacheContent=cachecontent;
        this.size=size;

        // With BYBYTES, sizeOf measures each bitmap by its byte count; otherwise each entry counts
        // as 1, so size is an entry count.
        if(cachetype==CACHETYPE.BYBYTES) {
            lruCache=new LruCache<String, Bitmap>(size) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }else{
            lruCache=new LruCache<String, Bitmap>(size);
        }

    }


    public void addBitmap(String key,Bitmap bitmap){
        // A null bitmap is recorded as a known-empty key, so contains then returns true while get
        // returns null.
        if(bitmap==null){
            emptyValues.add(key);
                    return;
        }

        // An existing entry is kept rather than replaced, and this get also marks it as most
        // recently used.
        if (lruCache.get(key) == null) {
            lruCache.put(key, bitmap);
            Log.i(TAG,cacheContent+" addBitmap: "+key+" "+lruCache.size());
        }

    }
    public void clearCache(){

        lruCache.evictAll();
        emptyValues.clear();
    }

    public void setBitmaps(LruCache<String,Bitmap> bitmaps){
        this.lruCache=bitmaps;
    }

    public boolean contains(String key){

        if(lruCache.get(key)!=null){
            return true;
        }
        if(emptyValues.contains(key))
            return true;
        else
            return false;
    }

    public Bitmap get(String key){

        return lruCache.get(key);

    }

    public void remove(String key){
            lruCache.remove(key);
        emptyValues.remove(key);
        Log.i(TAG,cacheContent+" remove: "+key+" "+lruCache.size());
    }

    public synchronized void reduceCache(){
        // Trims to 80 percent of the limit in the cache's own unit: 30000000 bytes become
        // 24000000, and 40 entries become 32.
        lruCache.trimToSize((int)(size*.8f));
    }

    public String getInfo() {
          return "byteSize:"+lruCache.size();

    }


}
