/*
 * Keeps a sliding window of ready-made ImageViews for a list of events, so getImageViewfromCache
 * can hand out views by position without decoding files at that moment. The constructor fills the
 * window from position 0 and pads the position queue alIndexArray to iQueueSize.
 * setIActualPosition records the new position and its direction, and cache() then moves the window
 * that way, evicting one position from the opposite end of the queue for each view it adds.
 * hmCache maps each cached position to its view, and alIndexArray keeps those positions in order.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import ixmetec.chronicbrowser.model.Event;

public class GalleryCacher {
	Context c;
	int iVonPosition = 0;
	int iBisPosition = 0;
	int iImageSize = 200;
	int iActualPosition = 0;
	int iCachingAbstandvonActualPosition = 3;
	/**
	 * Direction of the last position change, true when the position increased; only
	 * setIActualPosition writes it.
	 */
	private boolean bup = false;
	HashMap hmCache;
	ArrayList alIndexArray = new ArrayList();
	int iQueueSize = 50;
	String sImagePath = "";

	public GalleryCacher(Context c, ArrayList alEvents) {
		hmCache = new HashMap();
		this.c = c;
		int iBegin;
		// iActualPosition is still 0 here, so the window always starts at 0 and ends before
		// min(25, size); with 40 events, positions 0 to 24 are decoded and 25 nulls then pad the
		// queue.
		if (iActualPosition - iQueueSize / 2 > 0) {
			iBegin = iActualPosition - iQueueSize / 2;
		} else {
			iBegin = 0;
		}
		int iEnd;
		if (iActualPosition + iQueueSize / 2 < alEvents.size()) {
			iEnd = iActualPosition + iQueueSize / 2;
		} else {
			iEnd = alEvents.size();
		}
		int iIndex = 0;
		for (int i = iBegin; i < iEnd; i++) {
			ImageView iv = getImageView(i, alEvents);
			hmCache.put(i, iv);
			alIndexArray.add(iIndex++, new Integer(i));
		}

		// pad the index queue up to its full size
		if (alIndexArray.size() < iQueueSize) {
			for (int i = alIndexArray.size(); i < iQueueSize; i++) {
				alIndexArray.add(i, null);
			}
		}

		iVonPosition = iBegin;
		iBisPosition = iEnd;

	}

	/**
	 * Each pass removes one queue entry and adds one, so the queue length stays at iQueueSize;
	 * evicting a null padding slot removes nothing from the map. Call setIActualPosition first,
	 * since the branch is chosen by the direction it recorded.
	 */
	public void cache(ArrayList alEvents) {
		if (bup) {

			int iPositiontoCache;
			Integer indextocache;
			int iLastCachedPosition = getLastCachedPosition();
			Integer iIndexDelete;
			while (iActualPosition + iCachingAbstandvonActualPosition < alEvents
					.size()
					&& iLastCachedPosition < iActualPosition + iQueueSize / 2) {
				iLastCachedPosition = getLastCachedPosition();
				// Stops once the last event is cached, so no position past the end of the list is
				// decoded.
				if (iLastCachedPosition >= alEvents.size() - 1) {
					break;
				}
				// Caches the position iCachingAbstandvonActualPosition ahead, but always past the
				// last entry. For example, current 10 and distance 3 give 13, but a last entry
				// of 15 gives 16.
				iPositiontoCache = iActualPosition + iCachingAbstandvonActualPosition;
				if (iLastCachedPosition >= iPositiontoCache) {
					iPositiontoCache = iLastCachedPosition + 1;
				}
				// Moving forward evicts the front entry, the lowest cached position.
				iIndexDelete = (Integer) (alIndexArray.get(0));
				alIndexArray.remove(0);
				hmCache.remove(iIndexDelete);

				indextocache = Integer.valueOf(iPositiontoCache);
				alIndexArray.add(alIndexArray.size(), indextocache);

				ImageView iv = getImageView(iPositiontoCache, alEvents);
				hmCache.put(iPositiontoCache, iv);
			}
		} else {
			int iLastCachedPosition = getFirstCachedPosition();
			int iPositiontoCache;
			Integer indextocache;
			Integer iIndexDelete;

			while (iActualPosition - iCachingAbstandvonActualPosition > 0
					&& iLastCachedPosition > iActualPosition - iQueueSize / 2) {
				iLastCachedPosition = getFirstCachedPosition();
				if (iLastCachedPosition <= 0) {
					break;
				}
				// Mirror of the forward choice: current 30 and distance 3 give 27, but a first
				// entry of 20 gives 19.
				iPositiontoCache = iActualPosition - iCachingAbstandvonActualPosition;
				if (iLastCachedPosition <= iPositiontoCache) {
					iPositiontoCache = iLastCachedPosition - 1;
				}
				// Moving backward evicts the tail, which may still be a null padding slot.
				iIndexDelete = (Integer) (alIndexArray.get(alIndexArray.size() - 1));
				alIndexArray.remove(alIndexArray.size() - 1);
				hmCache.remove(iIndexDelete);

				indextocache = Integer.valueOf(iPositiontoCache);
				alIndexArray.add(0, indextocache);

				ImageView iv = getImageView(iPositiontoCache, alEvents);
				hmCache.put(iPositiontoCache, iv);

			}
		}
	}

	/**
	 * Both scans skip null padding and return -1 when the queue holds no position.
	 */
	private int getFirstCachedPosition() {
		for (int i = 0; i < alIndexArray.size(); i++) {
			if (alIndexArray.get(i) != null) {
				return (Integer) alIndexArray.get(i);
			}
		}
		return -1;
	}

	private int getLastCachedPosition() {
		for (int i = alIndexArray.size() - 1; i >= 0; i--) {
			if (alIndexArray.get(i) != null) {
				return (Integer) alIndexArray.get(i);
			}
		}
		return -1;
	}

	/**
	 * Builds a new square view on every call. The path is the prefix joined directly to the image
	 * name, so the prefix needs its own trailing separator; decodeFile returns null for an
	 * unreadable file, which leaves the view empty.
	 */
	public ImageView getImageView(int iPos, ArrayList alEvents) {
		ImageView iv = new ImageView(getC());

		String sPath = getsImagePath() + ((Event) alEvents.get(iPos)).getImageName();

		Bitmap bm = BitmapFactory.decodeFile(sPath);
		iv.setImageBitmap(bm);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getIImageSize(), getIImageSize());
		params.leftMargin = 0;
		params.topMargin = 0;
		iv.setLayoutParams(params);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		return iv;
	}

	/**
	 * Returns null for positions outside iVonPosition..iBisPosition inclusive, or for positions
	 * missing from the map.
	 */
	public ImageView getImageViewfromCache(int iPos) {
		ImageView ImageViewTemp = null;
		if (iPos <= iBisPosition && iPos >= iVonPosition) {
			ImageViewTemp = (ImageView) hmCache.get(iPos);
		}
		return ImageViewTemp;
	}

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

	/**
	 * An unchanged position keeps the previous direction.
	 */
	public void setIActualPosition(int actualPosition) {
		if (actualPosition > iActualPosition) {
			bup = true;
		} else {
			if (actualPosition < iActualPosition) {
				bup = false;
			}
		}

		iActualPosition = actualPosition;
	}

}
