/*
 * Keeps one shared zoom state that turns a date and a zoom level into the number of years the
 * timeline shows. loadZoomMarkers reads year, min and max rows from SQLite through the static
 * connection into a year-sorted list. setYear finds the markers around the date, interpolates the
 * min and max span, and maps the level onto that range, so level 1 gives the max and level 8 the
 * min. In portrait it then scales the span. zoomIn and zoomOut change the level and rerun setYear
 * on the stored date, while setZoom only stores the level.
 */
package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ZoomHandler {

	
	
	/**
	 * Created eagerly; getInstance always returns this one object.
	 */
	static private ZoomHandler zoomhandler = new ZoomHandler();

	
	/**
	 * Static, so setting it through any instance sets it for all; loadZoomMarkers needs it set
	 * first.
	 */
	static SQLiteDatabase dbConnection = null;
	
	
	/**
	 * Stays within iMinStufe..iMaxStufe when changed by zoomIn and zoomOut; a higher level means a
	 * smaller span.
	 */
	int iZoomstufe=1;
	int iMaxStufe = 8;
	int iMinStufe = 1;
	/**
	 * The span bounds in years for the current date, overwritten by each setYear.
	 */
	float fMaxZoom = 400;
	float fMinZoom = 40;
	
	HistoryDate actualDate = new HistoryDate(0);
	private float fTimelineYearRange=400; //Start Range
	
	//********************************
	int iZoommarkerpointer=0;
	
	float fbalkenbasisbreite=30;
	float fportraitcorrection = 0.6f;
	/**
	 * Only the exact, case-sensitive string "portrait" applies the correction.
	 */
	String sOrientation = "landscape";
	
	/**
	 * Kept ascending by year by the ORDER BY clause, which setYear's forward search relies on.
	 */
	ArrayList<Zoommarker> alZoommarker = new  ArrayList<Zoommarker>();
	
	public SQLiteDatabase getDbConnection() {
		return dbConnection;
	}

	public void setDbConnection(SQLiteDatabase dbConnection) {
		ZoomHandler.dbConnection = dbConnection;
	}

	//********************************
	private ZoomHandler()
	{
		
	}

	public static ZoomHandler getInstance()
	{
		return zoomhandler;
	}
	
	public float getFbalkenbasisbreite() {
		return fbalkenbasisbreite;
	}


	public void setFbalkenbasisbreite(float fbalkenbasisbreite) {
		this.fbalkenbasisbreite = fbalkenbasisbreite;
	}


	public float getFportraitcorrection() {
		return fportraitcorrection;
	}


	public void setFportraitcorrection(float fportraitcorrection) {
		this.fportraitcorrection = fportraitcorrection;
	}


	public String getsOrientation() {
		return sOrientation;
	}


	public void setsOrientation(String sOrientation) {
		this.sOrientation = sOrientation;
	}


	


	//*****************************
	//Laden Datenbank
	 //*****************************
		
		
		
		public void loadZoomMarkers()
		{
			Log.v("DEGUB connectDatabase","in loadZoomMarkers");
			// Cleared first, so a reload replaces the markers rather than appending to them.
			alZoommarker.clear();
			try 
			{

				// select query
	        String sSQL = "select year, minzoom, maxzoom from historyzoommarker order by year;";

	            Cursor c = dbConnection.rawQuery(sSQL, null);

	            // looping through all rows and adding to list
	            c.moveToFirst();
	            
	            while (!c.isAfterLast()) 
	            {
	            	
	            	//get Row
	            	int iYear = c.getInt(0);
	            	// Columns are read by position, in the SELECT order: year, min, max.
	            	int iMinZoom = c.getInt(1);
	            	int iMaxZoom = c.getInt(2);
		            
		       
		           //saveData
	            	Zoommarker zm = new Zoommarker(iYear,iMinZoom,iMaxZoom);
	            	
		            alZoommarker.add(zm);
		            c.moveToNext();
	            }
	            c.close();
			} catch (Exception e) {
	            // Rows added before a failure stay in the list.
	            Log.v("Debug SQL : ",e.getMessage());
	        
	            
	        }
			
		}
	
	/**
	 * Changes the first marker and inserts a new one before it; with an empty list, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public void testCorrection()
	{
		alZoommarker.get(0).setiMaxZoom(1600);
		alZoommarker.get(0).setiMinZoom(400);
		alZoommarker.get(0).setiYear(-4000);
		alZoommarker.add(0, new Zoommarker(-5000,400,3000));
		
		System.out.println(alZoommarker.size());
			
	}
	
	public float getbalkenbreite()
	{
		// For example, base 30 gives 34 at level 1 and 62 at level 8.
		float fbalkenbreite = fbalkenbasisbreite + iZoomstufe *4;
		return fbalkenbreite;
	}
	/**
	 * Sets the span bounds from the markers, derives the visible span from the current level and
	 * stores the date.
	 */
	public void setYear(HistoryDate thedate)
	{
		//MinZoomstufe,MaxZoomStufe bestimmen
		boolean weiter = true;
		int ipointer=0;
		if (alZoommarker.size()!=0)
		 {
		
			while (weiter && ipointer < alZoommarker.size())
			{
				Zoommarker zmactual = alZoommarker.get(ipointer);
				int izoommarkeryear = zmactual.iYear;
				// The first marker whose year is at or after the date's year ends the search.
				if (thedate.getYear()<= izoommarkeryear)
				{
					if (ipointer>0)
					{
						//Not first one
						Zoommarker zmprevious = alZoommarker.get(ipointer-1); //Previous One
						//Ausrechen von Zoom,Min
						int iYeardiff = (int)  (izoommarkeryear - zmprevious.iYear);
						
						//Anteil des Datums am Abstand zwischen den beiden Markern
						long iDateDays = thedate.getDayId();
						long iYeardiffdays = new HistoryDate(iYeardiff,1,1).getDayId();
						long iYearDaysprevious = new HistoryDate(zmprevious.iYear,1,1).getDayId();
						// The fraction is 0 at the previous marker and near 1 at this one; with
						// max zooms 400 and 1600, a fraction of 0.25 gives 400 + 1200 * 0.25 =
						// 700.
						float fVerhaeltnis =  (float) (iDateDays - iYearDaysprevious) / (float) iYeardiffdays;
						
						fMaxZoom =  zmprevious.iMaxZoom + ((zmactual.iMaxZoom - zmprevious.iMaxZoom) * fVerhaeltnis);
						fMinZoom =  zmprevious.iMinZoom + ((zmactual.iMinZoom - zmprevious.iMinZoom) * fVerhaeltnis);
						weiter=false;
					}
					else
					{
						//First one
						fMaxZoom = zmactual.iMaxZoom;
						fMinZoom = zmactual.iMinZoom;
						weiter=false;
					}
					
				}
				else
				{
					// Each marker passed resets the bounds to 400/40, so a date after the last
					// marker keeps these.
					fMaxZoom = 400;
					fMinZoom = 40;
				}
				ipointer++;
			}
		 
		 }
		 else
		 {
			 // With no markers loaded, the span runs from 40 to 240.
			 fMaxZoom = 240;
			 fMinZoom = 40; //40 Zoom 
		 }
		
		// For a range of 40 to 400 over 8 levels, each step is 360/7, about 51.4; level 1 gives
		// 400 and level 8 gives 40.
		float fZommstufengroesse = (fMaxZoom-fMinZoom)/(iMaxStufe-1);
		float fanzahlzoomstufenabstaende = (float) (iMaxStufe-iZoomstufe);
		setfTimelineYearRange(fZommstufengroesse * fanzahlzoomstufenabstaende+fMinZoom);
		
		if (sOrientation.equals("portrait"))
		{
			// For example, 400 * 0.6 gives 240 years in portrait.
			setfTimelineYearRange (getfTimelineYearRange() * fportraitcorrection);
		}
	
		// Stored so that zoomIn and zoomOut can recompute the span for the same date.
		actualDate = thedate;
	}
	
	
	
	//*****************************
	//Zoomen
	//*****************************
	public boolean zoomIn()
	{
		boolean zok=false;
		// Returns true only if another zoom-in is still possible after this one; at the max level
		// nothing changes and it returns false.
		if (iZoomstufe <iMaxStufe)
		{
			iZoomstufe++;
			if (iMaxStufe > iZoomstufe)
			{
				zok=true;
			}
			else
			{
				zok=false;
			}
			setYear(actualDate);
		}
		return zok;
	}
	
	public boolean zoomOut()
	{
		boolean zok=false;
		if (iZoomstufe >iMinStufe)
		{
			iZoomstufe--;
			// Returns true only if the level after the decrement is above iMinStufe + 1, so
			// reaching level 2 returns false.
			if (iMinStufe+1 < iZoomstufe)
			{
				zok=true;
			}
			else
			{
				zok=false;
			}
			setYear(actualDate);
		}
		return zok;
	}
	
	public boolean setZoom(int iStufe)
	{
		boolean zok =true;
		// Only the upper bound is clamped and the span is not recomputed; it changes on the next
		// setYear.
		iZoomstufe = iStufe;
		if (iZoomstufe>iMaxStufe)
		{
			iZoomstufe=iMaxStufe;
		}
		return zok;
	}
	
	
	

	

	public float getfTimelineYearRange() {
		return fTimelineYearRange;
	}


	public void setfTimelineYearRange(float fTimelineYearRange) {
		this.fTimelineYearRange = fTimelineYearRange;
	}
	
}
