/*
 * Draws a horizontal time scale onto an Android Canvas around a current date, and turns touches on
 * that strip into a selected day id. Before calling draw or istouched, setDimension must supply
 * the width, the height, the visible span in years and the minimum label spacing, and setYear must
 * supply the date. Both draw and istouched build the same window of day ids around the date, at
 * 365 per year, and shift it back so that it ends at iMaxYear. draw fills the background, labels
 * months, quarters or stepped years, then draws the current-date label and, when istouched has set
 * the pressed flag, a label for the touched date.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ixmetec.library.Layouts;

public class YearBar {

	Rect rec = new Rect();
	Paint paint = new Paint();
	/**
	 * Bar height in pixels; the text size, the label box height and the touch zone are all derived
	 * from it.
	 */
	float fHeigth = 0;
	float fWidth=0;
	/**
	 * Set by istouched and read by draw, which then uses a different background and draws the
	 * marker label at itimescaladatemarker.
	 */
	boolean bTimescalapressed=false;
	int itimescaladatemarker;
	
	/**
	 * Day ids above iMaxYear*365 are never shown; the window is shifted left so it ends there.
	 */
	int iMaxYear=2015; //Maximaljahr
	
	HistoryDate historydate;
	
	/**
	 * Candidate label steps in years; they must stay ascending, because draw picks the first step
	 * that is wide enough.
	 */
	int[] iScala={1,2,5,10,20,50,100,150,200,250,350,500,1000}; //Statischer Array für Jahreszahlabstände
	
	/**
	 * fTimelineYearrange is the visible span in years and fJareszahlenabstaende is the minimum
	 * pixel gap between labels; draw divides by the span, so it must be nonzero.
	 */
	float fTimelineYearrange,fJareszahlenabstaende;
	
	//****************************************
	//KONSTRUKTOR
	//****************************************
	public YearBar(int iMaxyear)
	{
		super();
		paint.setAntiAlias(true);
		iMaxYear = iMaxyear;
		
		
	}
	
	public boolean isbTimescalapressed() {
		return bTimescalapressed;
	}

	public void setbTimescalapressed(boolean bTimescalapressed) {
		this.bTimescalapressed = bTimescalapressed;
	}

	//****************************************
	//Maße setzen
	//****************************************
	
	public void setDimension(float fWidth,float fHeigth,float fTimelineYearrange,float fJareszahlenabstaende)
	{
		this.fHeigth = fHeigth;
		this.fWidth = fWidth;
		
		this.fTimelineYearrange = fTimelineYearrange;
		this.fJareszahlenabstaende = fJareszahlenabstaende;
		
	}

	//****************************************
	//Jahr setzen
	//****************************************
	public void setYear(HistoryDate historydatevalue)
	{
		// Only the reference is stored, so a later change to the passed object shows up in the
		// next draw or istouched.
		historydate = historydatevalue;
		
	}
	//****************************************
	//Berührt
	//****************************************

	public boolean istouched(int iX, int iY)
	{
		
		// Only the y coordinate is tested: any touch from the top down to 3 px below the bar's
		// bottom edge counts, whatever its x.
		if(iY<=fHeigth+3f) //Bei Höhe
		{
			int iDate = historydate.getDayId();
			// Same window as in draw; for example, a 400-year span around day id 730000 gives a
			// half width of 73000 and a window from 657000 to 803000.
			int iDateMax = iDate + (int) (fTimelineYearrange*365/2.0);
			int iDateMin = iDate - (int) (fTimelineYearrange*365/2.0);
			// With iMaxYear 2015 the end is clamped to 735475 and the start becomes 735475 -
			// 146000 = 589475, so the window keeps its full width.
			if (iDateMax>iMaxYear*365) 
				{
				iDateMax=iMaxYear*365;
				iDateMin = iDateMax - (int) (fTimelineYearrange*365.0f);
			
				}
			
			// Maps x linearly across the window: x 0 gives iDateMin, x fWidth gives iDateMax, and
			// the cast truncates toward zero.
			int iDateSelected = (int) (((float) (iDateMax-iDateMin)*iX/fWidth)+iDateMin);
			bTimescalapressed=true;
			itimescaladatemarker=iDateSelected;
			
		}
		else
		{
			// A touch below the zone clears the flag, so the next draw drops the marker label.
			bTimescalapressed=false;
		}
		
		
		return bTimescalapressed;
	}
	
	

	
	//****************************************
	//Zeichnen
	//****************************************
	public void draw(int iViewHeigth,float fPercent,boolean bMonateanzeigen,Canvas canvas) 
			{

		// Every x position below is (day id - iDateMin) * fpixelperday, so all ticks and labels
		// share this window.
		int iDate = historydate.getDayId(); //Datumspkt als dayid
		
		int dayidabstand = (int) (fTimelineYearrange*365/2.0);
		
		int iDateMax = iDate + dayidabstand; //Maximaler dayid
		int iDateMin = iDate - dayidabstand; //Minimaler day id
		
		if (iDateMax>iMaxYear*365) //Umschieben bei zu großen Werten
		{
			iDateMax=iMaxYear*365;
			iDateMin = iDateMax - (int) (fTimelineYearrange*365.0f);
		}
		
		HistoryDate.getHistoryDateFromDayId(iDateMin); 
		
		HistoryDate.getHistoryDateFromDayId(iDateMax);
		
		//Schrittgröße
		float ipixelperyear = fWidth/fTimelineYearrange;
		float fpixelperday = fWidth/(fTimelineYearrange*365f);
		// Text is height / 1.7; for a 34 px bar that is 20 px, and the label box gets 34 + 34/8 =
		// 38.25 px.
		float fJahresZahlTextGroesse = fHeigth/1.7f;
		float fAbstandvonZeitskala =  fHeigth + fHeigth/8.0f;
		
		
		//Background
		
		rec.set(0,0,(int) fWidth,(int) (fHeigth));
		
		if (bTimescalapressed)
		{
			paint.setColor(Color.rgb(255, 235, 80));
		}
		else
		{
			paint.setColor(Color.rgb(255, 214, 51));
		}
		// fPercent fades the whole bar: 1 gives alpha 250 and 0 makes it fully transparent.
		paint.setAlpha((int) (250*fPercent)) ;
		canvas.drawRect(rec, paint);
		
		
		//Scala bestimmen
		
		int iWahl=0;
		boolean bweitersuchen=true;
		// Takes the first step whose pixel width exceeds the label gap; for example, 2 px per year
		// and a 60 px gap picks 50 years. If no step is wide enough, iWahl stays 0, which is 1
		// year.
		for (int i=0;i<iScala.length && bweitersuchen;i++) //Scala muss aufsteigend sortiert sei
		{
			if (iScala[i]*ipixelperyear>fJareszahlenabstaende)
			{
				bweitersuchen=false;
				iWahl=i;
			}
		}

int iScalaAbstandinJahre = iScala[iWahl]; //SChrittweite in Jahre statt dayid

//Normale Monatsdarstellung oder große
		
		if (bMonateanzeigen)
		{
			boolean bnurQuartale=false;
    		Log.v("Debug Text Size","fpixelperday * 30f : " + fpixelperday * 30f + " fJareszahlenabstaende : " + fJareszahlenabstaende) ;
			// If a 30-day month is narrower than the label gap, only every third month is
			// labelled.
			if ((fpixelperday * 30f)<fJareszahlenabstaende)
			{
    			bnurQuartale=true; //Für diesen Zoomgrad alle Quartale
			}
			
			int iMonat = 1;
			boolean bunten = false;
			
			HistoryDate temphdate = HistoryDate.getHistoryDateFromDayId(iDateMin);
			// Starts at 1 January of the year that contains iDateMin, so iMonat 1 lines up with
			// the first tick.
			int iDaterounded = new HistoryDate(temphdate.getYear(),1,1).getDayId(); //Erste wert auf 1. jan rounden
			
			
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
    		paint.setAlpha((int) (250*fPercent));
    		paint.setTextAlign(Paint.Align.CENTER);
    		paint.setTextSize(fJahresZahlTextGroesse);

    		
    		
    		while (iDaterounded<iDateMax)
    		{
    			
    			HistoryDate hdrounded = HistoryDate.getHistoryDateFromDayId(iDaterounded);

    				// Ticks up to 182 days left of the window are still drawn at negative x, so a
    				// label straddling the left edge stays partly visible.
    				if (iDaterounded>iDateMin-182 && iDaterounded < iDateMax)
    				{
        				
    					float fXpos = fpixelperday * ((float) iDaterounded-iDateMin);
    					
    					// The January slot shows the year number in place of a month name.
    					if (iMonat==1)
    					{
    						canvas.drawText(String.valueOf(hdrounded.getYear()), fXpos, fHeigth-fHeigth/4f, paint);
    					}
    					else
    					{
    						String sMonthName = Layouts.getMonthShort(iMonat);
    						// Labels alternate between the bottom, with a tick from the top, and
    						// the top, with a tick from the bottom, so that neighbours do not
    						// collide.
    						if (bunten){
    							canvas.drawText(sMonthName, fXpos, fHeigth-fJahresZahlTextGroesse/6, paint);
        						canvas.drawLine(fXpos, 0, fXpos, fHeigth/4f, paint);
    						}
    						else{
    							canvas.drawText(sMonthName, fXpos, fJahresZahlTextGroesse , paint);
    						canvas.drawLine(fXpos, fHeigth, fXpos, fHeigth-fHeigth/4f, paint);
    						}
    					}
    					
    				}
    			
    			
    			// Months are stepped as 30 days and quarters as 91; the drift is reset at each
    			// year change by recomputing 1 January.
    			if (bnurQuartale){
					iMonat+=3;
					iDaterounded+=91;
				}
				else{
					iMonat++;
					iDaterounded+=30;
				}
				
				if (iMonat >12){
					iMonat = 1;
					// After year -1 the next year is 1, so year 0 is skipped.
					iDaterounded = new HistoryDate(hdrounded.getYear() == -1 ? 1 : hdrounded.getYear() + 1, 1, 1).getDayId();
					// The next label is a year label, so it is drawn 1.3 times larger; month
					// labels reset the size.
					paint.setTextSize(fJahresZahlTextGroesse*1.3f);
					
				}
				else{
					paint.setTextSize(fJahresZahlTextGroesse);
				}
				
				if (bunten){
					bunten = false;
				}
				else{
					bunten = true;
				}
				
    		}
		
		
			
		}
		//Anzeige für ganze Jahre
		else {
			//Erster Wert auf Schritgröße runden
			int iDaterounded = iDateMin/(iScalaAbstandinJahre*365) * (iScalaAbstandinJahre*365);
		
			// The start is iDateMin truncated to a multiple of step*365; for a 50-year step,
			// 657000 / 18250 = 36, which gives 657000.
			paint.setTextSize(fJahresZahlTextGroesse);
			for (;iDaterounded<iDateMax;iDaterounded+=iScalaAbstandinJahre*365)
			{
			
				paint.setTextAlign(Paint.Align.CENTER);
				// The strict bounds skip a tick that falls exactly on either window edge.
				if (iDaterounded>iDateMin && iDaterounded < iDateMax)
				{
				float fXpos = fpixelperday * ((float) iDaterounded-iDateMin);
			
				paint.setColor(Color.rgb(178, 178, 178));
				paint.setAlpha((int) (10*fPercent)) ;
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha((int) (250*fPercent));
				boolean bunten = false;
				// The parity of the step index picks the label position; for negative ids the
				// remainder is -1, which still counts as odd.
				if (iDaterounded/365/iScalaAbstandinJahre %2 !=0) //JAhre durch 2
				{
					bunten=true;
				}
				//Bestimmung des Textes
				int yearasnumber = iDaterounded/365;
				
				// Displayed years are rounded more coarsely the further back they lie; for
				// example, -1999 gives round(-199.9) * 10 = -2000, and 497 gives round(99.4) * 5 =
				// 495.
				if (yearasnumber < -3000)
				{
					yearasnumber = (int) Math.round((yearasnumber/50.0))*50;
				}
				else if (yearasnumber < -1000)
				{
					 yearasnumber = (int) Math.round((yearasnumber/10.0))*10;
				}
				else if (yearasnumber < 500)
				{
					yearasnumber = (int) Math.round((yearasnumber/5.0))*5;
				}
				
				String jahrText = String.valueOf(yearasnumber);  
				
				
				if (bunten)
					{
						canvas.drawText(jahrText, fXpos, fHeigth-fJahresZahlTextGroesse/6f, paint);
						canvas.drawLine(fXpos, 0,fXpos, fHeigth/3f, paint);
					}
				else
				{
					canvas.drawText(jahrText, fXpos, fJahresZahlTextGroesse, paint);
					canvas.drawLine(fXpos, fHeigth,fXpos, fHeigth-fHeigth/3f, paint);
				
				}
				
				}
			
			}
			
		}


 		/*******************************/
		/* Position des aktuellen Jahres*/
		/*******************************/
 		
 		
 		int ix = (int) ((iDate-iDateMin)*fpixelperday);
 		
 		// The current date is labelled at its own x; drawYearLabel pulls the box back inside the
 		// bar if it would overflow.
 		drawYearLabel(historydate.getYear(),historydate.getMonth(),historydate.getDay(),ix,fHeigth/2f,canvas,Color.YELLOW,true
 				,fAbstandvonZeitskala,fJahresZahlTextGroesse,fWidth,fPercent);
 		
 		//Anzeige des gewählten Wertes
 		if (bTimescalapressed)
 		{
 			float fxmarker = (itimescaladatemarker-iDateMin)*fpixelperday;
 			paint.setColor(Color.RED);
 			paint.setAlpha((int) (80*fPercent)) ;
 			// The marker passes month and day 0, so only the year line is filled in.
 			drawYearLabel(itimescaladatemarker/365,0,0,fxmarker,fHeigth/2f,canvas,Color.GREEN,true,
 					fAbstandvonZeitskala,fJahresZahlTextGroesse,fWidth,fPercent);
 		}
 		
 		
 	
}

	/**
	 * Builds a year line and a month/day line, sizes a rounded box to the wider of the two plus 30
	 * percent, clamps it inside 0..fWidth, and draws a black outer box, an inset coloured box and
	 * then both texts. It uses its own Paint, so the field paint settings do not apply here.
	 */
	public void drawYearLabel(int iYear,int iMonth,int iDay,float xPos,float yPos,Canvas canvas,int iColor,boolean genau,
			float fAbstandvonZeitskala,float fJahresZahlTextGroesse,float fWidth,float fPercent)
	{
		String svorchr = Layouts.getsVorChr();
		String snachchr = Layouts.getsNachChr();
	
 		//Wert bestimmen
 		String sYear,sMonthDay="";
 		// Negative years are shown as their absolute value plus the prefix string, years 1 to 299
 		// get the suffix string, and year 0 and years from 300 up are shown plain.
 		if (iYear<0)
 		{
 			sYear = String.valueOf(iYear*-1) + " "+ svorchr; //Betrag + Vor Chr
 		}
 		else if ((iYear<300) && (iYear > 0))
 		{
 			sYear = String.valueOf(iYear) + " "+ snachchr;
 		}
 		else
 		{
 			sYear = String.valueOf(iYear);
 		}
 		if (!genau)
 		{
 			sYear = "~"+sYear;
 		}

 		// Month and day are only shown when they are positive; with month 0 the second line is
 		// empty.
 		if (iMonth >0)
 		{
 			sMonthDay = Layouts.getMonthShort(iMonth);
 			
 			
 			if (iDay>0)
 			{
 				sMonthDay = sMonthDay + " " + String.valueOf(iDay);
 			}
 		}
 		
		
 		//Backgroundfarbe
 		Paint paint = new Paint();
 		paint.setAntiAlias(true);
 		paint.setColor(Color.BLACK);
 		paint.setAlpha((int) (240*fPercent)) ;
 		
 		//Mittelwert
 	 	
 	 		float fHoehe_des_Jahres_Indicators = fAbstandvonZeitskala;
 	 	
 		paint.setTextSize(fJahresZahlTextGroesse);
 		int iwidth = (int) paint.measureText(sYear);
 		
 		//**********************************************
 		//Textgroesse für kleineren monatsindikator 
 		//**********************************************
 		
 		float fTextsizesmallermonth = ( fJahresZahlTextGroesse/5f)*4f;
 		paint.setTextSize(fTextsizesmallermonth);
 		int iwidth2 = (int) paint.measureText(sMonthDay);
 		if (iwidth2>iwidth) 
 				{
 						iwidth = iwidth2;
 				}
 		
 		// The integer division halves the width first; a text 81 px wide gives 40 * 1.3 = 52 px.
 		float fBreite = (iwidth/2)*1.3f;
 		
 		// If the box is wider than fWidth, the right-edge clamp runs last and wins.
 		if (xPos-fBreite<0)
 		{
 			xPos=fBreite;
 		}
 		if (xPos+fBreite>fWidth)
 		{
 			xPos = fWidth-fBreite;
 		}
 		RectF rectf = new RectF((xPos-fBreite),yPos-fHoehe_des_Jahres_Indicators/2f,xPos+fBreite,yPos+fHoehe_des_Jahres_Indicators/2f);
 		
 		
 		canvas.drawRoundRect(rectf, 10, 10, paint);
 		
 		//Einfärben
 		
 		paint.setColor(iColor);
 		paint.setAlpha((int) (240*fPercent));
 		// Inset by 1 px on each side, so the black box shows as a border.
 		RectF rectf1 = new RectF((xPos-(fBreite-1)),1+yPos-fHoehe_des_Jahres_Indicators/2f,(fBreite-1)+xPos,yPos+fHoehe_des_Jahres_Indicators/2f-1);
 		canvas.drawRoundRect(rectf1, 10, 10, paint);
 		
 		paint.setColor(Color.BLACK);
 		paint.setTextAlign(Paint.Align.CENTER);
 		
 		paint.setAlpha((int) (220*fPercent)) ;
 		
 		//Textkleiner
 	
 			paint.setTextSize(fJahresZahlTextGroesse);
 			// The year baseline sits 2 px below yPos, and the month line sits one small text size
 			// lower.
 			canvas.drawText(sYear, xPos, 2+yPos, paint);
 			paint.setTextSize(fTextsizesmallermonth);
 		
 		canvas.drawText(sMonthDay, xPos, yPos+fTextsizesmallermonth, paint);
 		

	}
	
	/**
	 * Null parts count as 0; the result is year*365 plus (month-1)*30.5 + day, rounded. For
	 * example, (2000, 3, 15) gives 730000 + (int)76.5 = 730076.
	 */
	public int getDayID(Integer iYear,Integer iMonth,Integer iDay)
	{
		//Input Prüfung
		if (iYear ==null)
		{	
			iYear = 0;
		}
		
		if (iMonth == null)
		{
			iMonth=0;
		}
		
		if (iDay == null)
		{
			iDay=0;
		}
		
		int iDayID = (iYear * 365) + (int)((iMonth-1)*30.5f+iDay+0.5);
		return iDayID;
	}

}
