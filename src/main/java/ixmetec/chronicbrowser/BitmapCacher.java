package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps a sliding window of decoded event images keyed by their position in an event list: hmCache
 * maps position to Bitmap and alIndexArray holds the cached positions in ascending order. init
 * fills the window around a start position, setIActualPosition records the new position and scroll
 * direction, and cache then extends the window that way while evicting as many positions from the
 * other end. init must run before cache, since cache reads the ends of alIndexArray and an empty
 * list throws IndexOutOfBoundsException.
 */
public class BitmapCacher {

	//--- runtime ---
	Runtime runtime = Runtime.getRuntime();
	AppProperties appprop = AppProperties.getInstance();
	/**
	 * Fallback image, decoded once when the object is built; getBitmap returns it only when
	 * decoding throws.
	 */
	Bitmap bmna = BitmapFactory.decodeFile(appprop.getsImagesPath() + "/na/na.jpa");
	//-- Cache bereich
	int iVonPosition = 0;
	int iBisPosition = 0;
	int iImageSize = 200;
	//letzte Position auf die gescrollt wurde
	int iActualPosition = 0;
	//Sollen Bilder gecacht werden
	boolean Caching = false;
	//ist das Caching aktiviert
	boolean benabled = false;
	// ab welcher position soll gecached werden
	int LoadCachebefore = 20;
	/**
	 * True when the last setIActualPosition moved to a higher position; selects forward or
	 * backward filling in cache.
	 */
	private boolean bup = false;
	ArrayList alIndexArray = new ArrayList();
	int iQueueSize = 50;	
	String sImagePath = "";
	public boolean isBenabled() {
		return benabled;
	}
	public void setBenabled(boolean benabled) {
		this.benabled = benabled;
	}
	public boolean isCaching() {
		return Caching;
	}
	public void setCaching(boolean caching) {
		Caching = caching;
	}
	public int getLoadCachebefore() {
		return LoadCachebefore;
	}
	public void setLoadCachebefore(int loadCachebefore) {
		LoadCachebefore = loadCachebefore;
	}
	
	
	public int getiQueueSize() {
		return iQueueSize;
	}
	public void setiQueueSize(int iQueueSize) {
		this.iQueueSize = iQueueSize;
	}
	public void clearCache(){
		try {
			if (hmCache.size() > 0){
				hmCache.clear();
				System.gc();
			}	
		} catch (Exception e) {
			Log.v("Error in clearCache", e.getMessage());
		}
		
	}
	public void init(ArrayList alEvents, int iStartPosition){
		int iBegin;
		int iEnd = 0;
		// With iQueueSize 50 and start 100 the window is 75 up to, but not including, 125; start
		// 10 gives 0 to 50; a list of 110 events with start 100 gives 59 to 109, since iEnd
		// becomes the last index and iBegin moves back a full queue length.
		iActualPosition = iStartPosition;
		
		// Bereich um die aktuelle Position, der in den Cache geladen werden soll
		if (iActualPosition - (iQueueSize / 2) > 0) {
			iBegin = iActualPosition - (iQueueSize / 2);
		} else {
			iBegin = 0;
			iEnd = iBegin + iQueueSize;
		}
		
		if (iEnd == 0) {
			if (iActualPosition + (iQueueSize / 2) < alEvents.size()) {
				iEnd = iActualPosition + (iQueueSize / 2);
			} else {
				iEnd = alEvents.size() - 1;
				iBegin = iEnd - iQueueSize;
			}
		}
		// Positions outside the list are stored with a null bitmap, because getBitmap returns null
		// for them.
		int iIndex = 0;
		//Cache laden
		for (int i = iBegin; i < iEnd; i++) {
			Bitmap iv = getBitmap(i, alEvents);
			hmCache.put(i, iv);
			alIndexArray.add(iIndex,i);
			iIndex++;
		}
		//Bereich setzen
		iVonPosition = iBegin; 
		// iBisPosition is the loop's exclusive end, so a cache lookup at exactly that position
		// finds no entry and returns null.
		iBisPosition = iEnd; 
	}
	
	HashMap hmCache = new HashMap();
	Context c = null;


	public void cache(ArrayList alEvents) { 
		if (bup){
			
			int iLastCachedPosition = iActualPosition;
			if (alIndexArray.get(alIndexArray.size() -1) != null){
				iLastCachedPosition = (Integer) alIndexArray.get(alIndexArray.size() -1);
			}
			// The test uses the last position read at the top of the previous pass, so the loop
			// runs once more: window 75 to 124 with actual position 101 adds 125, 126 and 127 and
			// drops 75, 76 and 77.
			while (iActualPosition + iCachingAbstandvonActualPosition < alEvents.size() && iLastCachedPosition < iActualPosition + (iQueueSize / 2)) {
				iLastCachedPosition = (Integer) alIndexArray.get(alIndexArray.size() -1);
				// Targets three positions ahead of the current one, or the next uncached position
				// if the window already reaches that far.
				int iPositiontoCache = iActualPosition + iCachingAbstandvonActualPosition;
				if ( iLastCachedPosition >=	 iPositiontoCache){
					iPositiontoCache = iLastCachedPosition + 1;
				}						
		
				if (alIndexArray.get(0) != null){
					int iIndexDelete = (Integer) alIndexArray.get(0);
					alIndexArray.remove(0);
					hmCache.remove(iIndexDelete);
				}
				alIndexArray.add(alIndexArray.size(), iPositiontoCache);
				
				Bitmap iv = getBitmap(iPositiontoCache, alEvents);		
				hmCache.put(iPositiontoCache, iv);
			}		
		} else { //BACKWARD Caching
			int iLastCachedPosition = 0;
			if (alIndexArray.get(0) != null){
				iLastCachedPosition = (Integer) alIndexArray.get(0);
			}
			// Mirrors the forward case downward, adding below the lowest cached position and
			// evicting the highest, and stops once the position three back is no longer above 0.
			while (iActualPosition - iCachingAbstandvonActualPosition > 0 && iLastCachedPosition > iActualPosition - (iQueueSize / 2)) {
				iLastCachedPosition = (Integer) alIndexArray.get(0);
				int iPositiontoCache = iActualPosition - iCachingAbstandvonActualPosition;
				if ( iLastCachedPosition <=	 iPositiontoCache){
					iPositiontoCache = iLastCachedPosition - 1;
				}						
		
				if (alIndexArray.get(alIndexArray.size() -1) != null){
					int iIndexDelete = (Integer) alIndexArray.get(alIndexArray.size() -1);
					alIndexArray.remove(alIndexArray.size() -1);
					hmCache.remove(iIndexDelete);
				}
				alIndexArray.add(0, iPositiontoCache);
				
				Bitmap iv = getBitmap(iPositiontoCache, alEvents);		
				hmCache.put(iPositiontoCache, iv);
			}		
	
		}
		iVonPosition = (Integer) alIndexArray.get(0);
		iBisPosition = (Integer) alIndexArray.get(alIndexArray.size()-1);
	}
 
	public Bitmap getBitmapfromCache(int iPos) {
		Bitmap bm = null;
		// Wenn das Bild nicht vorhanden ist in Cache.... wird NULL zurückgegeben
		if (iPos <=  iBisPosition && iPos >= iVonPosition) {
			bm = (Bitmap) hmCache.get(iPos);
		}
		return bm;
	}
	/**
	 * Images sit in a subfolder named by the first two letters of the file name, lowercased, so
	 * Abc.jpg is read from ab/Abc.jpg under sImagePath; decodeFile returns null for a missing or
	 * undecodable file, and that null is returned as is.
	 */
	public Bitmap getBitmap(int iPos,  ArrayList<Event> alEvents){
		Bitmap bm = null;
		if (alEvents.size() > iPos && iPos >= 0){
			String sImageFile = alEvents.get(iPos).getsImage();
			if (sImageFile != null && !(sImageFile.equals(""))){
				sImageFile = sImageFile.substring(0, 2).toLowerCase() + "/" + sImageFile; //Unterordner aus den ersten zwei Zeichen des Dateinamens
				try {
					bm = BitmapFactory.decodeFile(getsImagePath() + sImageFile);
				} catch (Exception e) {
					bm =  bmna;
					Log.v("Bitmap nicht gefunden ! ", sImageFile); 
				}	
			}
		}
		return bm;
	}
	
	/**
	 * Unlike getBitmap, reads the file directly under sImagePath with no subfolder, and falls back
	 * to na.jpg from the same folder for a null or empty name, a null decode or an exception.
	 */
	public Bitmap getEventBitmap(String sImage) {
		Bitmap bm;
		String naimage = "na.jpg";
		if (sImage == null) {
			sImage = naimage;
		}
		if (sImage.equals("")) {
			sImage = naimage;
		}

		try {
			bm = BitmapFactory.decodeFile(getsImagePath() + sImage);
			if (bm == null){
				sImage = naimage;
				bm = BitmapFactory.decodeFile(getsImagePath() + sImage);
			}
		} catch (Exception e) {
			sImage = naimage;
			bm = BitmapFactory.decodeFile(getsImagePath() + sImage);
		}

		return bm;
	}

	int iCachingAbstandvonActualPosition = 3;
		
	public Context getC() {
		return c;
	}
	public void setC(Context c) {
		this.c = c;
	}
	public HashMap getHmCache() {
		return hmCache;
	}
	public void setHmCache(HashMap hmCache) {
		this.hmCache = hmCache;
	}
	public int getIBisPosition() {
		return iBisPosition;
	}
	public void setIBisPosition(int bisPosition) {
		iBisPosition = bisPosition;
	}
	public int getIImageSize() {
		return iImageSize;
	}
	public void setIImageSize(int imageSize) {
		iImageSize = imageSize;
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
	public int getIActualPosition() {
		return iActualPosition;
	}
	public void setIActualPosition(int actualPosition) {

		// An unchanged position keeps the previous direction.
		if (actualPosition > iActualPosition){
			bup = true;
		} else if (actualPosition < iActualPosition) {
			bup = false;
		}
		this.iActualPosition = actualPosition;
	}
	
	

}
