/*
 * Keeps a window of decoded event images in memory, keyed by each event's index in a list, so they
 * need not be decoded again while scrolling. cache() receives each new index range, drops indices
 * that left it on one side, decodes the ones that entered on the other through getBitmap(), and
 * then records the range in iVonPosition and iBisPosition. getBitmapfromCache() answers only
 * inside that recorded range. Every file path is sImagePath followed directly by a name, so
 * sImagePath must end with a separator.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Klasse zum Caching von Eventpics
 *
 */
public class CopyOfBitmapCacher {

	boolean benabled = false;
	int iVonPosition = 0;
	int iBisPosition = 0;
	int CacheMin = 25;
	int CacheMax = 80;
	int LoadCachebefore = 20;
	String sImagePath = "";
	boolean Caching = false;
	/**
	 * Maps event index to its decoded bitmap; a value can be null when an event has no image or
	 * decoding failed, so a present key does not mean a usable bitmap.
	 */
	HashMap<Integer,Bitmap> hmCache = new HashMap<Integer,Bitmap>();
	Context c = null;
	
	public boolean isBenabled() {
		return benabled;
	}

	public void setBenabled(boolean benabled) {
		this.benabled = benabled;
	}

	public int getLoadCachebefore() {
		return LoadCachebefore;
	}

	public void setLoadCachebefore(int loadCachebefore) {
		LoadCachebefore = loadCachebefore;
	}

	public int getCacheMin() {
		return CacheMin;
	}

	public void setCacheMin(int cacheMin) {
		CacheMin = cacheMin;
	}

	public int getCacheMax() {
		return CacheMax;
	}

	public void setCacheMax(int cacheMax) {
		CacheMax = cacheMax;
	}

	public boolean isCaching() {
		return Caching;
	}

	public void setCaching(boolean caching) {
		Caching = caching;
	}

	/**
	 * Each call trims at most one side and extends at most one side. Example: with 10..30 cached,
	 * a new range 12..32 removes 10 and 11 and then decodes 31 and 32, while 8..32 trims nothing
	 * and, with bnachobenzuerst true, decodes only 31 and 32, leaving 8 and 9 uncached.
	 */
	public void cache( int iVon , int iBis,ArrayList alEvents,boolean bnachobenzuerst)
	{
		try{
			if (hmCache.size() > 0) {
				if (iVon > iVonPosition) {
					for (int i = iVonPosition; i < iVon; i++) {
						hmCache.remove(i);
						//TODO Recycle
					}
				} else if (iBis < iBisPosition) {
					for (int i = iBis + 1; i <= iBisPosition; i++) {
						hmCache.remove(i);
						//TODO Recycle
					}
				}
			}
			if ( hmCache.size() > 0 )
			{
				if ( bnachobenzuerst )
				{				
					if ( iBis > iBisPosition )
					{
						for (int i = iBisPosition+1;i <=iBis; i++)
						{
							Bitmap iv = getBitmap(i,alEvents);
							hmCache.put(i, iv);
						}					
					}
					else if ( iVon < iVonPosition)
					{
						// Walks downward from just below the old start to iVon inclusive, so an
						// old start of 10 and a new one of 7 decode 9, 8 and 7 in that order.
						for (int i = iVonPosition-1;i > iVon-1; i--)
						{
							Bitmap iv = getBitmap(i,alEvents);
							hmCache.put(i, iv);
						}					
					}
				} // nachobenzuerst
				else
				{
					if ( iVon < iVonPosition)
					{
						for (int i = iVonPosition-1;i > iVon-1; i--)
						{
							Bitmap iv = getBitmap(i,alEvents);
							hmCache.put(i, iv);
						}					
					}
					else if ( iBis > iBisPosition )
					{
						for (int i = iBisPosition+1;i <=iBis; i++)
						{
							Bitmap iv = getBitmap(i,alEvents);
							hmCache.put(i, iv);
						}					
					}				
				}
				
			}
			else
			{
				for (int i = iVon;i <=iBis; i++)
				{
					// On an empty cache only indices 0 to size-2 are loaded, so the last event is
					// not cached here.
					if ( i < alEvents.size() - 1&& i >= 0 )
					{
					Bitmap iv = getBitmap(i,alEvents);
					hmCache.put(i, iv);
					}
				}
			}
				// Reached only when nothing threw; after a failure the cache is emptied and the
				// previous bounds remain.
				iVonPosition = iVon;
				iBisPosition = iBis;				
			}
			catch ( Exception e)
			{
				Log.e("BitmapCacher", "cache " + iVon + "-" + iBis, e);
				hmCache.clear();
			}
	}
	
	/**
	 * The image is read from a subdirectory named by its first two characters in lower case, so
	 * "Ab12.jpg" becomes sImagePath + "ab/Ab12.jpg". A name shorter than two characters or an
	 * index outside alEvents throws, and cache() handles that by clearing the whole map.
	 */
	public Bitmap getBitmap(int iPos,ArrayList<Event> alEvents)
	{
		String sImageFile = alEvents.get(iPos).getsImage();
		Bitmap bm = null;
		if ( sImageFile != null && !sImageFile.equals("") )
		{
			Log.v("versuche Lade Bitmap ",sImageFile);
			//Selektiere aus sImage das Verzeichnis !!!!
			sImageFile =  sImageFile.substring(0,2).toLowerCase()+"/"+sImageFile;
			Log.v("Lade Bitmap ",sImageFile);
			bm = BitmapFactory.decodeFile(getsImagePath()+sImageFile);
		}
		Log.v("geladen Bitmap ",getsImagePath()+alEvents.get(iPos).getsImage());
		return bm;
	}
	
	/**
	 * Null, empty, undecodable or throwing names all fall back to na.jpg directly under
	 * sImagePath, without getBitmap()'s two-letter subdirectory; the result is still null if
	 * na.jpg cannot be decoded.
	 */
	public Bitmap getEventBitmap(String sImage) {
		Bitmap bm = null;
		String naimage = "na.jpg";
		if (sImage == null)
			sImage = naimage;
		if (sImage.equals(""))
			sImage = naimage;
		try 
		{
			bm = BitmapFactory.decodeFile(getsImagePath() + sImage);
			if (bm == null) 
			{
				sImage = naimage;
				bm = BitmapFactory.decodeFile(getsImagePath() + sImage);
			}
		} catch (Exception e) 
		{
			sImage = naimage;
			bm = BitmapFactory.decodeFile(getsImagePath() + sImage);
		}
		return bm;
	}
	
	public Bitmap getBitmapfromCache( int iPos )
	{
		Bitmap bm = null;
		// The bounds are those of the last cache() call that finished without an exception; a
		// missing key also gives null.
		if ( iPos <= iBisPosition && iPos >= iVonPosition )
		 bm = hmCache.get(iPos);
		return bm;
	}
	
	public Context getC() {
		return c;
	}

	public void setC(Context c) {
		this.c = c;
	}

	public HashMap<Integer,Bitmap> getHmCache() {
		return hmCache;
	}

	public void setHmCache(HashMap<Integer,Bitmap> hmCache) {
		this.hmCache = hmCache;
	}

	public int getIBisPosition() {
		return iBisPosition;
	}

	public void setIBisPosition(int bisPosition) {
		iBisPosition = bisPosition;
	}

	public int getIVonPosition() {
		return iVonPosition;
	}

	public void setIVonPosition(int vonPosition) {
		iVonPosition = vonPosition;
	}

	public String getsImagePath() {
		return sImagePath;
	}

	public void setsImagePath(String sImagePath) {
		this.sImagePath = sImagePath;
	}

}
