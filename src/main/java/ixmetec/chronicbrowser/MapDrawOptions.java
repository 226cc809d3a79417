/*
 * Builds and draws a vertical column of five TimeLineButtons near the right screen edge: four
 * bitmap buttons and one text button labelled Edit Cities. It also maps a touch point to the name
 * of the button hit. The constructor creates the buttons through initMapDrawOptions, then sets
 * their active flags from its booleans and from AppProperties. changePosition later moves those
 * same button objects, so it depends on them already existing. The Edit Cities button is drawn and
 * hit-tested only when AppProperties.bdebugversion was true at construction.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

public class MapDrawOptions {

	public TimeLineButton bEvents;
	public TimeLineButton bSites;
	public TimeLineButton bGeoObjects;
	public TimeLineButton bTexts;
	public TimeLineButton bEditCities;
	boolean bdebugmode=false;
	/**
	 * Set to antialiasing and the default typeface in initMapDrawOptions, then passed to every
	 * drawButton call.
	 */
	Paint mypaint = new Paint();
	/**
	 * Changed only through activate, deactivate and setBisactive; within this class only
	 * isBisactive reads it.
	 */
	boolean bisactive=false;
	
	/**
	 * Each false flag leaves that button's bactive as construction left it, because the flags only
	 * ever switch buttons on.
	 */
	public MapDrawOptions(float fWidth, float fHeight, float fButtonSize,
			boolean bevents, boolean bsites, boolean bgeo, boolean btexts,
			AppProperties appprops, Bitmap bmevents, Bitmap bmsites, Bitmap bmgeo, Bitmap bmtexts) {
		
		initMapDrawOptions( fWidth,  fHeight,  fButtonSize, bmevents, bmsites,  bmgeo,  bmtexts);
		if (bevents) {
			bEvents.bactive=true;
		}
		
		if (bsites) {
			bSites.bactive=true;
		}
		
		if (bgeo) {
			bGeoObjects.bactive=true;
		}
		
		if (btexts) {
			bTexts.bactive=true;
		}
		
		bdebugmode=appprops.bdebugversion;
		// Unlike the four flags above, this copies the property both ways, so false also switches
		// the button off.
		bEditCities.bactive=appprops.bEditCities;
		
		Log.v("DEBUG MAPOPTIONS MapDrawOptions nach Init",bEvents.bactive + " - " + bSites.bactive + " - " + bGeoObjects.bactive + " - " + bTexts.bactive);
		
	}

	public boolean isBisactive() {
		return bisactive;
	}

	public void setBisactive(boolean bisactive) {
		this.bisactive = bisactive;
	}

	public void activate() {
		bisactive=true;
	}
	
	public void deactivate() {
		bisactive=false;
	}
	
	/**
	 * Recomputes the column layout from initMapDrawOptions and centres each bitmap on its new
	 * point. Example: width 1000 and size 40 give x 940 and y 60, 160, 260, 360, so a
	 * 48-pixel-wide bitmap gets iXBitmap 940 - 24 = 916.
	 */
	public void changePosition(float fWidth, float fHeight, float fButtonSize) {
		float fX=fWidth - 1.5f * fButtonSize;
		float fY=fButtonSize * 1.5f;
		bEvents.setiX((int)fX);
		bEvents.iXBitmap = (int)fX - bEvents.bm.getWidth() /2;
		bEvents.iYBitmap = (int)fY - bEvents.bm.getHeight()/2;
		
		fY+=fButtonSize * 2.5f;
		bSites.setiX((int)fX);
		bSites.iXBitmap = (int)fX - bSites.bm.getWidth() /2;
		bSites.iYBitmap = (int)fY - bSites.bm.getHeight()/2;
		
		fY+=fButtonSize * 2.5f; 
		bGeoObjects.setiX((int)fX);
		bGeoObjects.iXBitmap = (int)fX - bGeoObjects.bm.getWidth() /2;
		bGeoObjects.iYBitmap = (int)fY - bGeoObjects.bm.getHeight()/2;
		
		fY+=fButtonSize * 2.5f; 
		bTexts.setiX((int)fX);
		bTexts.iXBitmap = (int)fX - bTexts.bm.getWidth() /2;
		bTexts.iYBitmap = (int)fY - bTexts.bm.getHeight()/2;
		
		// bEditCities has no bitmap, so only its x is updated here.
		fY+=fButtonSize * 2.5f; 
		bEditCities.setiX((int)fX);
		
	}
	
	public void initMapDrawOptions(float fWidth, float fHeight, float fButtonSize, Bitmap bmevents, Bitmap bmsites, Bitmap bmgeo, Bitmap bmtexts) {
		
		mypaint.setAntiAlias(true); 
		mypaint.setTypeface(Typeface.DEFAULT);
		
		float fX=fWidth - 1.5f * fButtonSize;
		float fY=fButtonSize * 1.5f;
		// For example, size 40 gives 2.67; the same value goes to every button.
		float fbuttonheight=fButtonSize / 15;

		// Buttons go top down from y = 1.5 × size, each 2.5 × size below the previous one, at x =
		// width - 1.5 × size.
		bEvents = new TimeLineButton((int)fButtonSize, (int)fX , (int)fY,fbuttonheight,bmevents, "1");
		
		fY+=fButtonSize * 2.5f;
		bSites = new TimeLineButton((int)fButtonSize, (int)fX , (int)fY,fbuttonheight,bmsites, "1");
		
		fY+=fButtonSize * 2.5f; 
		bGeoObjects = new TimeLineButton((int)fButtonSize, (int)fX , (int)fY,fbuttonheight,bmgeo, "1");
		
		fY+=fButtonSize * 2.5f; 
		bTexts = new TimeLineButton((int)fButtonSize, (int)fX , (int)fY,fbuttonheight,bmtexts, "1");
		
		fY+=fButtonSize * 2.5f; 
		bEditCities = new TimeLineButton((int)fButtonSize, (int)fX , (int)fY,fbuttonheight,"Edit Cities");
		
	}

	/**
	 * Tests the buttons in column order and returns the name of the first hit, so overlapping
	 * buttons resolve to the earlier one. Returns an empty string when nothing is hit, and never
	 * reports editcities outside debug mode.
	 */
	public  String istouched(int x, int y) {
		String sReturn="";
		if (bEvents.istouched(x, y)) {
			sReturn="events";
			return sReturn;
		}
	
		if (bSites.istouched(x, y)) {
			sReturn="sites";
			return sReturn;
		}
		
		if (bGeoObjects.istouched(x, y)) {
			sReturn="geo";
			return sReturn;
		}
		
		if (bTexts.istouched(x, y)) {
			sReturn="texts";
			return sReturn;
		}
		
		if (bdebugmode && bEditCities.istouched(x, y)) {
			sReturn="editcities";
			return sReturn;
		}
		return sReturn;
	}
	
	
	/**
	 * Logs the four active flags on every draw, then paints the buttons top down with the shared
	 * Paint.
	 */
	public void draw(Canvas canvas) {
		Log.v("DEBUG MAPOPTIONS",bEvents.bactive + " - " + bSites.bactive + " - " + bGeoObjects.bactive + " - " + bTexts.bactive);
		
		bEvents.drawButton(canvas, mypaint);
		bSites.drawButton(canvas, mypaint);
		bGeoObjects.drawButton(canvas, mypaint);
		bTexts.drawButton(canvas, mypaint);
		if (bdebugmode) {
			bEditCities.drawButton(canvas, mypaint);
		}
	}

}
