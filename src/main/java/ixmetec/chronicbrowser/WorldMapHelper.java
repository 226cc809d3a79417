/*
 * Static sizing helpers for map drawing: they turn screen density into pixels per centimetre, pick
 * minimum text and picture sizes by screen diagonal, and size site labels by the map's horizontal
 * scale. All state sits in static fields shared by every caller. setFpixelperinch must run before
 * setminimalSizesinPixel, since the latter multiplies by iPixelperCm, which stays 0 until then.
 * setAllSiteLabels then passes one computed size to every site in MapManager's list.
 */
package ixmetec.chronicbrowser;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import ixmetec.library.Layouts;

public class WorldMapHelper {
	
	static float fminimalTextSizeinPixel=10;
	static float fminimalTextSizeEventTextinCM = 0.15f;
	static float fminimalPictureSizeEventinCM=0.5f;
	static float fminimalTextSizeinPixelforCountrylabels=10;
	static float fMinimalTextSizeCountrylabelsinCM=0.3f;
	static float fminimalAbstandEventText2LocationinCM=0.5f;
	
	static int iPixelperCm;
	static float fTextsizeDatumanzeigeganzoben=0;
	static float fpixelperinch;
	static float finchpercm;
	
	static int iBreitekleinesDatumoben=0;
	
	/**
	 * Only the exact pairs (0, 0) and (99999, 99999) are rejected; a single zero coordinate with a
	 * non-zero partner still counts as valid.
	 */
	public static boolean isValidLocation(float flat, float flong) {
		boolean bReturn = true;
		if (flat == 0 && flong == 0)
			bReturn = false;
		if (flat == 99999 && flong == 99999)
			bReturn = false;
		return bReturn;
	}
	
	public static void setAllSiteLabels(Paint paint, boolean bhistoricalName){
		Layouts mylayout = Layouts.getInstance();
		MapManager mapmanager = MapManager.getInstance();

		double dscreeninches = Layouts.getScreenInches();
		float fsize = getSiteTextSize(dscreeninches);
		for (int i = 0; i < mapmanager.alMapSites.size(); i++) {
			Csite csite = mapmanager.alMapSites.get(i);
			// Every site gets the same size and paint, with a fresh Rect of its own.
			csite.setLabelpositionProperties(fsize, paint, bhistoricalName,
					new Rect());
		}		
		
	}
	/**
	 * At scale 1 or below the minimum pixel size is returned unchanged. Above it the minimum is
	 * divided by the scale and then partly grown back: with minimum 10 and scale 3, the base is
	 * 3.33, and a screen under 5.5 inches adds 2 × 3.33 × 0.05 to give 3.67, while a larger screen
	 * adds 0.15 per step to give 4.33.
	 */
	public static float getSiteTextSize(double dscreeninches) {
		float fsize;
		MapManager mapmanager = MapManager.getInstance();
		float  f = fminimalTextSizeinPixel / mapmanager.scalex;
		
		
		if (mapmanager.scalex <= 1)
			fsize = fminimalTextSizeinPixel;
		else {
			float fnewsize = fminimalTextSizeinPixel / mapmanager.scalex;
			if (dscreeninches < 5.5)
				fsize = (float) (fnewsize + (mapmanager.scalex - 1) * fnewsize * 0.05f);
			else
				fsize = (float) (fnewsize + (mapmanager.scalex - 1) * fnewsize * 0.15f);
		}		
		return fsize;				
	}
	
	/**
	 * Screens are split into three bands, under 5 inches, up to 7.1 inches and larger, and each
	 * band sets its own centimetre factors. At 63 pixels per cm the smallest band gives a minimum
	 * text size of 6.3 px.
	 */
	public static void setminimalSizesinPixel() {

		Layouts mylayout = Layouts.getInstance();
		double dscreeninches = mylayout.getScreenInches();
		Log.v("CheckValue", "screenInches : " + dscreeninches);

		if (dscreeninches < 5) {
			fminimalTextSizeinPixel = iPixelperCm * 0.1f;
			fMinimalTextSizeCountrylabelsinCM = 0.17f;
			fminimalTextSizeinPixelforCountrylabels=iPixelperCm * fMinimalTextSizeCountrylabelsinCM;
			fminimalTextSizeEventTextinCM=0.1f;
			fminimalPictureSizeEventinCM=1.2f;
		} else if (dscreeninches <= 7.1) {
			fminimalTextSizeinPixel = iPixelperCm * 0.12f;
			fMinimalTextSizeCountrylabelsinCM = 0.18f;
			fminimalTextSizeinPixelforCountrylabels=iPixelperCm * fMinimalTextSizeCountrylabelsinCM;
			fminimalTextSizeEventTextinCM=0.12f;
			fminimalPictureSizeEventinCM=1.7f;
		} else {
			fminimalTextSizeinPixel = iPixelperCm * 0.16f;
			fMinimalTextSizeCountrylabelsinCM = 0.26f;
			fminimalTextSizeinPixelforCountrylabels=iPixelperCm * fMinimalTextSizeCountrylabelsinCM;
			fminimalTextSizeEventTextinCM=0.15f;
			fminimalPictureSizeEventinCM=2f;
		}
		
		Log.v("DEBUG PictureSize","fminimalPictureSizeEventinCM : "+fminimalPictureSizeEventinCM);
		
		// The top date text is 0.4 cm tall in pixels, about 25 px at 63 pixels per cm.
		fTextsizeDatumanzeigeganzoben = (float) (0.4 * iPixelperCm);
		Paint painttemp = new Paint();
		painttemp.setTextSize(fTextsizeDatumanzeigeganzoben);

		Rect bounds = new Rect();
		String sTextSizeMiddle = " XX-XX-XXXX ";
		// Only the first 12 characters (the length of sTextSizeMiddle) of the 14-character dashed
		// string are measured, and that width becomes iBreitekleinesDatumoben.
		painttemp.getTextBounds("-" + sTextSizeMiddle + "-", 0,
				sTextSizeMiddle.length(), bounds);

		int iTextSizeWidth = bounds.width();
		int iTextSizeHeight = bounds.height();

		iBreitekleinesDatumoben = iTextSizeWidth;

	}

	public static float getFpixelperinch() {
		return fpixelperinch;
	}

	/**
	 * Pixels per cm are the density in dpi times 0.3937 inches per cm, rounded to the nearest
	 * whole number by adding 0.5 before truncating: 320 dpi gives 125.98 + 0.5, which becomes 126.
	 */
	public static void setFpixelperinch() {

		Layouts mylayout = Layouts.getInstance();
		WorldMapHelper.fpixelperinch = mylayout.getfDensityDpi();

		WorldMapHelper.finchpercm = 0.393700787f;
		
		WorldMapHelper.iPixelperCm=(int) (finchpercm * fpixelperinch + 0.5);
	}

}
