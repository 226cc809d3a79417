/*
 * A custom Android View draws a scrollable history timeline and turns touch gestures into actions.
 * Phases appear as coloured bars in numbered rows and events as thumbnail bitmaps, with a year
 * bar, date labels, a date selector and round buttons on top. Each onDraw rebuilds
 * alDisplayedObject with the screen boxes of what it drew, and the touch handlers hit-test against
 * that list, so selection always reflects the previous frame. Most actions are handed to the
 * hosting Activity through InteractActivity.interact, with a command string and a parameter list.
 * Date, zoom and layout metrics live in shared singletons. settimelinebuttons must run and
 * yearandselector must be assigned before the first draw or touch.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ixmetec.library.ChronicaPreferences;
import ixmetec.library.Layouts;

public class TimelineNew extends View implements GestureDetector.OnGestureListener{

	
	/**
	 * Shared properties singleton; the year limits iYearfrom and iYearto clamp every date the user
	 * can select here.
	 */
	static AppProperties appprop = AppProperties.getInstance();
	/**
	 * Types stored here: 0 is a phase with a full rectangle, 1 is an event stored only as its
	 * centre point with X2 and Y2 set to -1. Every frame starts with a fresh list, so hit tests
	 * only see objects that were actually drawn.
	 */
	ArrayList<DisplayedObject> alDisplayedObject; // this List contains all objects displayed during last drawing: position and wikiid of Displayed Object( Event or Phase) LeftTop and RightBottom edge
	/**
	 * Object under the last tap or press. It is drawn highlighted, and a drag of more than 30 px
	 * clears it.
	 */
	DisplayedObject ActiveObject=null;
	/**
	 * Selection from the previous tap. A second tap on the same wiki id opens the object, and this
	 * value also widens the event hit radius in getActiveDisplayedObject.
	 */
	DisplayedObject LastselectedObject=null;
	TimeLineButton buttonTimelinePrevious;
	TimeLineButton buttonTimelineNext;
	TimeLineButton buttonTimelineSearch;
	TimeLineButton buttonTimelineCalendar;
	TimeLineButton buttonTimelineMap;
	TimeLineButton buttonOptions;		
	TimeLineButton buttonTimelineBook;
	TimeLineButton buttonTEST;
	MainMenuManager MainMenu = MainMenuManager.getInstance();
	ZoomHandler zoomhandler = ZoomHandler.getInstance();
	/**
	 * Keyed by image file name. A null value records a failed load so the disk is not read again
	 * for that image. Entries are sized from the bar width, so every zoom change clears the map,
	 * and drawEvent recycles entries whose event has left the view.
	 */
	Map<String, Bitmap>hmScaledBitmaps = new HashMap<String, Bitmap>(); // map contains scaled bitmaps
	HBFunctions hbfunctions = new HBFunctions();
	public Bitmap bm_previous;
	Bitmap bm_world;
	Bitmap bm_zoomin;
	Bitmap bm_zoomout;
	Bitmap bm_search;
	Bitmap bm_book;
	Bitmap bm_calendar;
	Bitmap bm_options;

	public Bitmap bm_next; 
	/**
	 * Vertical offset added to every row position. It is 0 at the top and negative when the rows
	 * are scrolled up, and both the touch code and the scroll threads keep it between 0 and a
	 * lower limit derived from maxbalken.
	 */
	float fTimelineYPosition=0;
	Paint paint4event = new Paint();
	Paint paint4phase = new Paint();
	/**
	 * Highest display row among the phases visible in the last frame; it sets how far the rows may
	 * scroll.
	 */
	int maxbalken=0;
	/**
	 * Opacity in percent. onDraw turns it into the fvisible factor that multiplies every alpha
	 * value.
	 */
	int iPercentVisible=100;
	boolean timescalapressed = false;
	private int timescaladatemarker = -1;
	/**
	 * Raw screen coordinates of the previous touch point. Each ACTION_MOVE measures its delta from
	 * here and then overwrites them, so deltas are incremental.
	 */
	float startX = 0;
	float startY = 0;
	boolean bscrolldown = false;
	boolean bscrollup = false;
	/**
	 * Set while a background scroll thread runs so a second fling starts no parallel thread. It is
	 * volatile because the UI thread and that thread both touch it.
	 */
	volatile boolean bscrollingupdown = false; 
	float scrollByX = 0;
	float scrollByY = 0;
	float flingByY = 0;
	Bitmap bmna=null;	
    /**
     * Accumulated pinch factor, clamped to 1..9. Its integer part is the zoom level.
     */
    private float mScaleFactor = 1.f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector mScaleDetector;
    Context context; 
    Layouts layouts;
    YearBar yearbar;
    public YearAndSelector yearandselector;
    ChronicaApplication chronicaApplication;
	   
    /**
     * The context is cast later to InteractActivity, Activity and ChronicBrowser, and its
     * application context is cast here to ChronicaApplication, so it must be all of these. The
     * view itself is the gesture listener.
     */
    public TimelineNew(Context context) {
        super(context);
        this.context = (Context) context;
		gestureDetector = new GestureDetector(this);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        layouts = Layouts.getInstance();
    	yearbar = new YearBar(AppProperties.getInstance().getRealWorldActualYear());
    	chronicaApplication = (ChronicaApplication) context.getApplicationContext();
    }

	public float getfTimelineYPosition() {
		return fTimelineYPosition;
	}

	public void setfTimelineYPosition(float fTimelineYPosition) {
		this.fTimelineYPosition = fTimelineYPosition;
	}

	public Map<String, Bitmap> getHmScaledBitmaps() {
		return hmScaledBitmaps;
	}

	public void setHmScaledBitmaps(Map<String, Bitmap> hmScaledBitmaps) {
		this.hmScaledBitmaps = hmScaledBitmaps;
	}

	public int getMaxbalken() {
		return maxbalken;
	}

	public void setMaxbalken(int maxbalken) {
		this.maxbalken = maxbalken;
	}

	public boolean isBscrollingupdown() {
		return bscrollingupdown;
	}

	public void setBscrollingupdown(boolean bscrollingupdown) {
		this.bscrollingupdown = bscrollingupdown;
	}
    /**
     * Maps a main-menu entry to a host command. All names pass through unchanged except "exit",
     * which becomes "exitChronica"; an unknown name does nothing.
     */
    public void processMainMenuFunction(String sFunction){
    	if (sFunction.equals("contact")){
			((InteractActivity) context).interact("contact",null);
    	}
		if (sFunction.equals("exit")){
			((InteractActivity) context).interact("exitChronica", null);
		}
		if (sFunction.equals("help")){
			((InteractActivity) context).interact("help", null);
		}
    	if (sFunction.equals("options")){
			((InteractActivity) context).interact("options", null);
    	}
    	if (sFunction.equals("bookmark")){
			((InteractActivity) context).interact("bookmark", null);
    	}
		if (sFunction.equals("info")){
			((InteractActivity) context).interact("info", null);
		}
    }
	

	public boolean isTimescalapressed() {
		return timescalapressed;
	}

	public void setTimescalapressed(boolean timescalapressed) {
		this.timescalapressed = timescalapressed;
	}

	/**
	 * The alpha accessors read and write the percentage field iPercentVisible.
	 */
	public int getiAlpha() {
		return iPercentVisible;
	}

	public void setiAlpha(int iAlpha) {
		this.iPercentVisible = iAlpha;
	}
	
	/**
	 * Copies the new bar width and year range from the zoom handler into Layouts so drawing and
	 * hit-testing use them. It then drops the cached thumbnails, whose size depends on the bar
	 * width.
	 */
	public void setZoom(int iStufe){
		zoomhandler.setZoom(iStufe);	
		layouts.setfBalkenbreite(zoomhandler.getbalkenbreite());
		layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());
		hmScaledBitmaps.clear();
		invalidate();
	}

	/**
	 * The cache is cleared after invalidate, which is safe because invalidate only schedules the
	 * redraw.
	 */
	public void zoomin(){
		zoomhandler.zoomIn();	
		layouts.setfBalkenbreite(zoomhandler.getbalkenbreite());
		layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());
		invalidate();
		hmScaledBitmaps.clear();
	}

	public void zoomout(){
		zoomhandler.zoomOut();	
		layouts.setfBalkenbreite(zoomhandler.getbalkenbreite());
		layouts.setfTimelineYearrange(zoomhandler.getfTimelineYearRange());
		invalidate();
		hmScaledBitmaps.clear();
	}



	/**
	 * Returns false because dragging is handled directly in onTouchEvent's ACTION_MOVE branch.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec,int heightMeasureSpec) {
		 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    

	/**
	 * Saves the start point for move deltas and shows a pressed state on any button under the
	 * finger. Timeline objects are hit-tested only when the date selector and the menu are closed
	 * and no button was hit. The buttons must already exist (settimelinebuttons).
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Log.v("DEBUG ERROR onDraw Timeline", "onDown ....");
		startX = e.getRawX();
		startY = e.getRawY();
		int iX = (int) e.getX();
		int iY = (int) e.getY();
		boolean bButtongedruckt = false;
		if (buttonTimelinePrevious.istouched(iX, iY)){bButtongedruckt=true;buttonTimelinePrevious.activate();}	
		if (buttonTimelineSearch.istouched(iX, iY)){bButtongedruckt=true;buttonTimelineSearch.activate();}	
		if (buttonTimelineMap.istouched(iX, iY)){bButtongedruckt=true;buttonTimelineMap.activate();}
		if (buttonTimelineBook.istouched(iX, iY)){bButtongedruckt=true;buttonTimelineBook.activate();}
		if (buttonTimelineCalendar.istouched(iX, iY)){bButtongedruckt=true;buttonTimelineCalendar.activate();}
		if (buttonOptions.istouched(iX, iY)){bButtongedruckt=true;buttonOptions.activate();}
		if (buttonTimelineNext.istouched(iX, iY)){bButtongedruckt=true;buttonTimelineNext.activate();}
		if (buttonTEST.istouched(iX, iY)){bButtongedruckt=true;buttonTEST.activate();}
		if ((!yearandselector.isBdateselectionmode()) && (!MainMenu.isBactive()) && (!bButtongedruckt) ){
			ActiveObject = getActiveDisplayedObject(iX,iY);}
		invalidate();
		return true;
	}

	
	@Override
	public void onLongPress(MotionEvent e) {
		int iX = (int) e.getX();
		int iY = (int) e.getY();
		if (buttonTimelineNext.istouched(iX, iY)){
			buttonTimelineNext.release();
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(10);
			((InteractActivity) context).interact("galleryright", parameters);	
		}
		if (buttonTimelinePrevious.istouched(iX, iY)){
			buttonTimelinePrevious.release();
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(10);
			((InteractActivity) context).interact("galleryleft", parameters);
		}
		if (buttonTimelineSearch.istouched(iX, iY)){
			buttonTimelineSearch.release();
			((InteractActivity) context).interact("showsearchdialog", null);
		}
		if (buttonOptions.istouched(iX, iY)){
			buttonOptions.release();	
			MainMenu.activateMenu();
			invalidate();
		}
		if (buttonTimelineMap.istouched(iX, iY)){
			buttonTimelineMap.release();			
			List<Object> lParameters = new ArrayList<Object>();
			lParameters.add("WorldMap");
			((InteractActivity)context).interact("switchViewMode", lParameters);
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	
		
	}



	/**
	 * Turns a tap x position on the year bar into a date by linear interpolation over the visible
	 * day window, treating a year as 365 days. If the date is within half a range of the
	 * real-world current year, the window is the last fTimelineYearrange years ending at that
	 * year; otherwise it is centred on the date.
	 */
	public HistoryDate getClickedYearinYearBar(HistoryDate actualDate, float fTimelineYearrange, float screenwidth, int clickedX){
		int iDate = actualDate.getDayId();
		HistoryDate.getHistoryDateFromDayId(iDate);
	    int iDateMax=0;
		int iDateMin = 0;
		if (actualDate.getYear()>AppProperties.getInstance().getRealWorldActualYear()-fTimelineYearrange/2){
			iDateMax = AppProperties.getInstance().getRealWorldActualYear()*365;
			iDateMin = (AppProperties.getInstance().getRealWorldActualYear()-(int)(fTimelineYearrange))*365;
		}else{
			iDateMax = iDate + (int)(fTimelineYearrange*365.0/2.0);
			iDateMin = iDate - (int)(fTimelineYearrange*365.0/2.0);
		}
		
	    // Example: a centred window of 10 years around day 730000 gives min 728175 and max 731825.
	    // A tap at x=240 on a 480 px screen gives 728175 + 7300 * 240 / 480 = 731825 - 1825 =
	    // 730000.
	    float fDateSelected = (float)(iDateMax-iDateMin)*clickedX/screenwidth+iDateMin;
	    HistoryDate selectHistoryDate = HistoryDate.getHistoryDateFromDayId((int)fDateSelected);
	    // Results outside the allowed years are pinned to 1 January of the nearest limit.
	    if (selectHistoryDate.getYear()>appprop.iYearto){
	    	selectHistoryDate.setDate(appprop.iYearto, 1, 1);
	    }
	    if (selectHistoryDate.getYear()<appprop.iYearfrom){
	    	selectHistoryDate.setDate(appprop.iYearfrom, 1, 1);
	    }

	    return selectHistoryDate;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.v("DEBUG ERROR onDraw Timeline", "onSingleTapUp ....");
		int iX = (int) e.getX();
		int iY = (int) e.getY();
		boolean bButtongedruckt=false;
		deactivatealltimelinebuttons();
		boolean btimescalepressed = false;
		
		float fJahresZahlenBalkenHoehe = layouts.getfJahresZahlenBalkenHoehe();
		float screenwidth = Layouts.getiScreenWidth();
		float fTimelineYearrange = layouts.getfTimelineYearrange();
		// Timescala clicked here 
		if (iY <=fJahresZahlenBalkenHoehe+3){
			ActualDate.value().getDayId();				
			HistoryDate selectedDate = getClickedYearinYearBar(ActualDate.value(), fTimelineYearrange, screenwidth, iX);
			ActualDate.setDate(selectedDate); // Date is set and Gallery  with nearest Date
			set_to_nearest_year(selectedDate.getYear(),selectedDate.getMonth(), 0);
			btimescalepressed = true;
			invalidate();
		}
		
		boolean bdateselectionbuttonpressed = false;
		
		// Each recognised selector button shifts ActualDate by one step and clamps the year to
		// iYearfrom..iYearto. A tap on anything else closes the selector and counts as a button
		// press, so it selects no object.
		if (yearandselector.isBdateselectionmode()){
	    	String sWhattouched = yearandselector.buttontouched(iX,iY);
	    	Log.v("DEBUG yearandselector ", "sWhattouched : " + sWhattouched);
	    	if (sWhattouched.equals("Monthplus")){
	    		ActualDate.value().addMonth();
				bdateselectionbuttonpressed = true;					
	    		
	    	}else if (sWhattouched.equals("Monthminus")){
	    		ActualDate.value().minusMonth();
				bdateselectionbuttonpressed = true;
	    	}else if (sWhattouched.equals("Milleniumplus")){
	    		ActualDate.value().add1000Year();
		    	if (ActualDate.getYear()>appprop.iYearto){
		    		ActualDate.setYear(appprop.iYearto);			    	}
				bdateselectionbuttonpressed = true;
	    	}else if (sWhattouched.equals("Centuryplus")){
	    		ActualDate.value().add100Year();
		    	if (ActualDate.getYear()>appprop.iYearto){
		    		ActualDate.setYear(appprop.iYearto);			    	} 
				bdateselectionbuttonpressed = true;
	    	}else if (sWhattouched.equals("Decadeplus")){
	    		 Log.v("DEBUG_SELECTDATE",ActualDate.value().toString());
	    		ActualDate.value().add10Year();
	    		Log.v("DEBUG_SELECTDATE",ActualDate.value().toString());
		    	if (ActualDate.getYear()>appprop.iYearto){
		    		ActualDate.setYear(appprop.iYearto);			    	}
				bdateselectionbuttonpressed = true;		    		
	    	}else if (sWhattouched.equals("Yearplus")){
	    		ActualDate.value().addYear();
		    	if (ActualDate.getYear()>appprop.iYearto){
		    		ActualDate.setYear(appprop.iYearto);			    	} 
				bdateselectionbuttonpressed = true;
	    	}else if (sWhattouched.equals("Milleniumminus")){
	    		ActualDate.value().minus1000Year();
		    	if (ActualDate.getYear()<appprop.iYearfrom){
		    		ActualDate.setYear(appprop.iYearfrom);}
				bdateselectionbuttonpressed = true;
	    	}else if (sWhattouched.equals("Centuryminus")){
	    		ActualDate.value().minus100Year();
		    	if (ActualDate.getYear()<appprop.iYearfrom){
		    		ActualDate.setYear(appprop.iYearfrom);}
				bdateselectionbuttonpressed = true;
	    	}else if (sWhattouched.equals("Decademinus")){
	    		Log.v("DEBUG_SELECTDATE",ActualDate.value().toString());
	    		ActualDate.value().minus10Year();
	    		Log.v("DEBUG_SELECTDATE",ActualDate.value().toString());
		    	if (ActualDate.getYear()<appprop.iYearfrom){
		    		ActualDate.setYear(appprop.iYearfrom);}
				bdateselectionbuttonpressed = true;		    		
	    	}else if (sWhattouched.equals("Yearminus")){
	    		ActualDate.value().minusYear();
		    	if (ActualDate.getYear()<appprop.iYearfrom){
		    		ActualDate.setYear(appprop.iYearfrom);}
				bdateselectionbuttonpressed = true;			    		
	    	}
	    	// After any step the gallery is moved to the item nearest the new date. This needs the
	    	// context to be a ChronicBrowser.
	    	if (bdateselectionbuttonpressed){
	    		((ChronicBrowser) context).historygallery.setTonearestDate(ActualDate.value());		    		
		    	invalidate();		    		
	    	}else{
	    		yearandselector.setBdateselectionmode(false);
		    	invalidate();
		    	bButtongedruckt = true;
				}
			if (buttonTimelineCalendar.istouched(iX, iY)){yearandselector.setBdateselectionmode(false);invalidate();bButtongedruckt=true;}
	    }else{
		    	// Taps on next and previous move the gallery with parameter 500, larger than the
		    	// 100 used while dragging and the 10 used on a long press.
		    	if (buttonTimelinePrevious.istouched(iX, iY)){buttonTimelinePrevious.release();bButtongedruckt=true;
		    			List<Object> parameters = new ArrayList<Object>();
						parameters.add(500);
						((InteractActivity) context).interact("galleryleft", parameters);
		    	}	
				if (buttonTimelineSearch.istouched(iX, iY)){buttonTimelineSearch.release();bButtongedruckt=true;
						((InteractActivity) context).interact("showsearchdialog", null);
				}
				if (buttonOptions.istouched(iX, iY)){
					buttonOptions.release();bButtongedruckt=true;	
					MainMenu.activateMenu();
					invalidate();
				}
				if (buttonTimelineBook.istouched(iX, iY)){buttonTimelineBook.release();bButtongedruckt=true;
						BookPressed_inTimeline();
				}
				if (buttonTimelineMap.istouched(iX, iY)){
					buttonTimelineMap.release();
					bButtongedruckt=true;
					Log.v("DEBUG buttonTimelineCompass", "buttonTimelineCompass.istouched");
					List<Object> lParameters = new ArrayList<Object>();
					lParameters.add("WorldMap");
					((InteractActivity)context).interact("switchViewMode", lParameters);
				}
				// The calendar button toggles the date-selection mode on or off.
				if (buttonTimelineCalendar.istouched(iX, iY)){	
					boolean bactive = yearandselector.isBdateselectionmode();
					if (bactive){yearandselector.setBdateselectionmode(false);}else{yearandselector.setBdateselectionmode(true);}
					invalidate();
				}
				if (buttonTimelineNext.istouched(iX, iY)){
					buttonTimelineNext.release();
					bButtongedruckt=true;
					List<Object> parameters = new ArrayList<Object>();
					parameters.add(500);
					((InteractActivity) context).interact("galleryright", parameters);
		
				}				
	    	}
		
		// Object selection runs only when nothing else used the tap. A second tap on the same wiki
		// id opens the object's text if it is clickable, and otherwise asks the host for the
		// purchase alert. A tap on empty space stores null, so the next tap starts over.
		if ((!MainMenu.isBactive())&& (!bButtongedruckt) && (!yearandselector.isBdateselectionmode()) && (!btimescalepressed)){
			ActiveObject = getActiveDisplayedObject(iX,iY);
			if ((LastselectedObject!=null) && (ActiveObject!=null)){
				if (ActiveObject.sWikiID.equals(LastselectedObject.sWikiID)){
					// Event ist schon ausgewählt 
					if (ActiveObject.isBclickable()){
						Objectdoubleclicked_inTimeline();
					}else{
						List<Object> parameters = new ArrayList<Object>();
						parameters.add(new Boolean(true));
						((InteractActivity) context).interact("showPurchaseAlertBox", parameters);						
					}
				}else{
					invalidate();
				}
			}
			LastselectedObject=ActiveObject;
		}
		// While the menu is open, a tap picks the function under it. A tap outside all entries
		// (empty function name) closes the menu.
		if (MainMenu.isBactive()){
			if (! bButtongedruckt){
				String sFunction = MainMenu.sgetFunction(iX,iY);
				if (!sFunction.equals("")) {
					processMainMenuFunction(sFunction);
				}else{
					MainMenu.bactive = false;
					invalidate();					
				}
			}
		}
		Log.v("DEBUG_DATE","ActualDate check 1" +ActualDate.value().toString());
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean bGallerylogScroll = false;
		Log.v("DEBUG ERROR onDraw Timeline", "onFling ....");
		if (! yearandselector.isBdateselectionmode()){
				if (velocityX>=0){
					if ( (velocityY<velocityX) && ( (velocityY*-1)<velocityX) )
					bGallerylogScroll = true;}
				else{
					if ( (velocityY>velocityX) && ( (velocityY*-1)>velocityX) )
					bGallerylogScroll = true;} 	
				if (bGallerylogScroll){
					List<Object> parameters = new ArrayList<Object>();
					parameters.add(e1);
					parameters.add(e2);
					parameters.add(velocityX);
					parameters.add(velocityY);					
					((InteractActivity) context).interact("galleryOnFling", parameters);
				}
				flingByY = velocityY/50;
				if (flingByY > 0){
					List<Object> parameters = new ArrayList<Object>();
        			parameters.add((int)flingByY);
					((InteractActivity) context).interact("timelinescrollup", parameters);
				}else{
					List<Object> parameters = new ArrayList<Object>();
        			// The int cast happens before negation, so the step count is the truncated
        			// magnitude; zero speed sends a scroll-down of 0.
        			parameters.add((int)flingByY*-1);
					((InteractActivity) context).interact("timelinescrolldown", parameters);
				}
				
		
			}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Log.v("DEBUG ERROR onDraw Timeline", "onTouchEvent ....");
		if (e.getAction() == MotionEvent.ACTION_MOVE){
		    float x = e.getRawX();
		    float y = e.getRawY();
		    scrollByX = x - startX;
		    scrollByY = y - startY;
		    if (Math.abs(scrollByY)>Math.abs(scrollByX)*2){scrollByX=0;} // 1: Richtung ok ..
		    // A horizontal step of more than 25 px moves the gallery by parameter 100, with a
		    // rightward drag sending "galleryleft". The selector blocks this, so dragging there
		    // cannot change the gallery.
		    if ((!yearandselector.isBdateselectionmode()) && ( (  (scrollByX>25)||(scrollByX<-25) ) )){
		    	if (scrollByX>0){
					List<Object> parameters = new ArrayList<Object>();
        			parameters.add(100);
					((InteractActivity) context).interact("galleryleft", parameters);
		      	}
		    	if (scrollByX<0){
					List<Object> parameters = new ArrayList<Object>();
        			parameters.add(100);
					((InteractActivity) context).interact("galleryright", parameters);
		    	}
		    }
		    // Dragging down moves the rows down only while they are scrolled (offset below 0) and
		    // stops at 0.
		    if (scrollByY>1 && fTimelineYPosition<0){
		    	setfTimelineYPosition((int)(fTimelineYPosition+scrollByY));

		    	if (fTimelineYPosition>0) fTimelineYPosition=0;
		    }
		    if (scrollByY<-1){
		  
		    	// Dragging up is allowed only when the rows do not fit the table. Example: table
		    	// 800, scale distance 50, bar 40, maxbalken 20: rows reach 50 + 21 * 40 = 890 >
		    	// 800, and the offset is floored at 800 - (50 + 25 * 40) = -250.
		    	int igrenze = (int) (layouts.getiTimeTableHeight()-(layouts.getfAbstandvonZeitskala()+(maxbalken+5)*layouts.getfBalkenbreite()));
		    	if ((layouts.getfAbstandvonZeitskala()+(maxbalken+1)*layouts.getfBalkenbreite()>layouts.getiTimeTableHeight())){
			    	setfTimelineYPosition((int)(fTimelineYPosition+scrollByY));
			    	  if (fTimelineYPosition<igrenze){fTimelineYPosition=igrenze;}
		    	}	    
		    }
		    startX=x;
		    startY=y;
		    // A step of more than 30 px in any direction clears the selection, so a drag does not
		    // leave a stale highlight.
		    if ( scrollByY>30 || scrollByX> 30 || scrollByY<-30 || scrollByX < -30){
		    	ActiveObject=null;
		    	LastselectedObject = null;
		    }
		    invalidate();
		}
		
		 mScaleDetector.onTouchEvent(e);	
		 return gestureDetector.onTouchEvent(e);
	}	
	

	@Override
	protected void onDraw  (Canvas canvas) {
		super.onDraw(canvas);
		boolean bdrawButtons = true;
		Log.v("DEBUG ERROR onDraw Timeline", "wird gezeichnet ....");

		   ArrayList<Event> alEvents =  HistoryData.getEvents(); // schneller so
		// The factor is iPercentVisible/100, and while the main menu is open it is divided by 40
		// instead of 100.
		float fvisible = (float) (iPercentVisible / (float) 100);
		
		if (MainMenu.isBactive()){
			fvisible = (float) (iPercentVisible / (float) 40);
		}
		// The date selector disables the navigation buttons. Otherwise the book is enabled when
		// the gallery's current event is clickable or when the active object is clickable. The
		// gallery position must be a valid index into the event list.
		if (yearandselector.isBdateselectionmode()){
			buttonTimelineBook.benabled = false;
			buttonTimelineNext.benabled = false;
			buttonTimelinePrevious.benabled = false;
			buttonTimelineMap.benabled = false;
			buttonTimelineSearch.benabled = false;
			
		}else{
		
			int iPosition = HistoryGallery.getiActualPosition();
			
			if (alEvents.get(iPosition).isBclickable()){ // Selected Image is clickable ?
				buttonTimelineBook.benabled = true;
			}else{
				if (ActiveObject!=null){
					if (ActiveObject.isBclickable()){
							buttonTimelineBook.benabled = true;
					}else{
							buttonTimelineBook.benabled = false;
					}
				}else{
						buttonTimelineBook.benabled = false;
					}	
			}
			buttonTimelineNext.benabled = true;
			buttonTimelinePrevious.benabled = true;
			buttonTimelineSearch.benabled = true;
			if (appprop.isBwithmaps()){ // with Maps ?
				buttonTimelineMap.benabled = true;
			}else{
				buttonTimelineMap.benabled = false;				
			}
			buttonTimelineCalendar.benabled = true;
		}
		// A new list each frame, filled by drawPhase and drawEvent, so later taps only match what
		// this frame drew.
		alDisplayedObject = new ArrayList<DisplayedObject>();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if (appprop.getsAppType().startsWith("WW2")) {
			paint.setTypeface(layouts.getTfww2());}		
		if (layouts.isBnightreadingmode()){
			paint.setColor(Color.rgb(164, 164, 164));	
		}else{
			paint.setColor(Color.rgb(231, 252, 237));
		}
		// Fills the whole canvas; night reading mode uses grey instead of the light green.
		canvas.drawPaint(paint);
		
		// Pixels per day for the visible range. Example: 480 px over 10 years gives 480 / 3650 ≈
		// 0.13 px per day.
		float fpixelperday = ((float)Layouts.getiScreenWidth())/(float)((layouts.getfTimelineYearrange()*365));	
		// The visible window is centred on the global current date and spans half the year range
		// each side.
		int iDate = ActualDate.getDayId();
		int iDateMax = iDate + (int)(layouts.getfTimelineYearrange()*365.0/2.0);
		int iDateMin = iDate-(int)(layouts.getfTimelineYearrange()*365.0/2.0);
		// This condition guards the next if, which has no braces. Unless the app type starts with
		// "WGD" and demotype is not "new", a window that would pass iYearto is shifted back so it
		// ends exactly at iYearto * 365 and keeps its full width.
		if ((appprop.getDBProperty("demotype").equals("new")) || (!(appprop.getsAppType().startsWith("WGD")) && (!appprop.getsAppType().startsWith("WGD_TEST"))))
		if (iDateMax > appprop.iYearto*365){
			iDateMax = appprop.iYearto*365;
			iDateMin = iDateMax-(int)(layouts.getfTimelineYearrange()*365);
		}
		paint.setTextSize(12);
		boolean blabeled = true;
		// Recomputed below from the rows of the phases visible now; onTouchEvent and
		// timelinescrolldown use it as the scroll limit.
		maxbalken = 0; 
		String sactualGroup = "";
		Phase selectedPhase = null;
		// The bar width is synced from the zoom handler every frame, so the Layouts value and the
		// zoom level cannot drift apart.
		float balkenbreite = zoomhandler.getbalkenbreite();
		layouts.setfBalkenbreite(balkenbreite);
		for (int iPhases=0;iPhases<HistoryData.getAlPhases().size();iPhases++){ // iterates over the ArrayList of phases
			Phase phase = (Phase) HistoryData.getAlPhases().get(iPhases);
			if (phase.getsPhaseTitle().equals("Mercantilism")){
				System.out.println("Debug ... ");
			}
			long ifrom = phase.getDateFrom().getDayId();
			long iend = phase.getDateTo().getDayId();
			String sWikiID = phase.getsWikiID();
			// A phase is visible if its start lies in the window, its end lies in the window, or
			// it spans the whole window. The displayed flag on each phase is updated to match.
			if ( (ifrom >= iDateMin &&  ifrom < iDateMax) ||  ( iend > iDateMin &&  iend<=iDateMax) ||  (ifrom<=iDateMin && iend>=iDateMax)  ){
				// Phase ist im sichtbaren Bereich
				if (!sactualGroup.equals("") && !sactualGroup.equals(phase.getsGroup())){
											
				}
				int ibalken = phase.getiDisplayRow();
				// The phase whose wiki id matches an active object of type 0 is remembered for the
				// date labels and drawn selected (green).
				if (ActiveObject!=null){
					String sWikitemp = ActiveObject.sWikiID;
					if (ActiveObject.iType==0){ if (sWikitemp.equals(sWikiID)){
						selectedPhase = phase;
						// this is the phase which is active/selected
						drawPhase(canvas,phase,true,layouts.getfBalkenbreite(), iDateMin, iDateMax, fvisible); // Phase is selected / wird gedruckt  	
					}else{
						drawPhase(canvas,phase,false,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);
					}}else{
						drawPhase(canvas,phase,false,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);
					}	
				}else{
					drawPhase(canvas,phase,false,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);
				}
				if (ibalken>maxbalken){
					maxbalken = ibalken;
				}	
				phase.setbDISPLAY_Displayed(true);
			}else{
				phase.setbDISPLAY_Displayed(false);
			}
				
		}
	

		Event eventselected = null;
		if (blabeled){
		   int iDisplayedEvents = 1;
		   // Only events with a positive display row are drawn. The selected event is not drawn
		   // here but saved in eventselected so it can be painted last, above the phase labels.
		   ArrayList<Event> alEventsinRange =  HistoryData.getEventsintimeline();
			for (int i=0;i<alEventsinRange.size(); i++){
				Event e = alEventsinRange.get(i);
				int iRow = e.getiDisplayRow();
				String sWikiID = e.getsWikiid();
				if (iRow>0){
					if (ActiveObject!=null){
						String sWikitemp = ActiveObject.sWikiID;
						if (ActiveObject.iType==1){ if (sWikitemp.equals(sWikiID)){// selected
							eventselected = e;
							iDisplayedEvents=iDisplayedEvents+1;
						}else{
							drawEvent(canvas,e,false, iDateMin, iDateMax,fvisible);
							iDisplayedEvents=iDisplayedEvents+1;
						}}else{
							drawEvent(canvas,e,false, iDateMin, iDateMax,fvisible);
							iDisplayedEvents=iDisplayedEvents+1;	
						}	
					}else{
							drawEvent(canvas,e,false, iDateMin, iDateMax,fvisible);
							iDisplayedEvents=iDisplayedEvents+1;
					}
				}
			}
			// draw the View text here
			for (int iPhases=0;iPhases<HistoryData.getAlPhases().size();iPhases++){ // iterates over the ArrayList of phases
				Phase phase = (Phase) HistoryData.getAlPhases().get(iPhases);
				int ifrom = (int) phase.getDateFrom().getDayId();
				int iend  = (int) phase.getDateTo().getDayId();
				boolean leftisinScreen = false;
				boolean rigthisinScreen = false;
				boolean greaterthenScreen = false;
				// Second pass over the phases with the same overlap test, drawing their titles
				// after the events so text lies on top of the thumbnails.
				if ( (ifrom >= iDateMin &&  ifrom < iDateMax) ) leftisinScreen = true;
				if ( (iend > iDateMin &&  iend<=iDateMax)) rigthisinScreen = true;
				if ( (ifrom<=iDateMin && iend>=iDateMax)) greaterthenScreen = true;
				if (leftisinScreen || rigthisinScreen || greaterthenScreen){
					String sWikiID = phase.getsWikiID();
					if (ActiveObject!=null){
						String sWikitemp = ActiveObject.sWikiID;
						if (ActiveObject.iType==0){ 
							if (sWikitemp.equals(sWikiID)){
								drawPhaseText(canvas,phase,true,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);	
							}else{
								drawPhaseText(canvas,phase,false,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);	
							}
						}else{
								drawPhaseText(canvas,phase,false,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);	
						}
						}else{
							drawPhaseText(canvas,phase,false,layouts.getfBalkenbreite(), iDateMin, iDateMax,fvisible);	
					}			
				}
			}
			if (eventselected!=null)
				drawEvent(canvas,eventselected,true, iDateMin, iDateMax,fvisible);
		}
		// Months appear in the year bar when 4 or fewer years are visible in "WW2" app types, or 3
		// or fewer otherwise.
		boolean bMonateanzeigen = false;
		if (appprop.sAppType.startsWith("WW2")){ 
			if (layouts.getfTimelineYearrange()<=4){
			 bMonateanzeigen = true;}
		}else{
			if (layouts.getfTimelineYearrange()<=3){
		 	bMonateanzeigen = true;}}
		 Log.v("DEBUG_getfTimelineYearrange", "" + layouts.getfTimelineYearrange());
		 // The year bar gets fresh dimensions and the current date every frame because zoom and
		 // layout values may have changed.
		 yearbar.setDimension(Layouts.getiScreenWidth(), layouts.getfJahresZahlenBalkenHoehe(), layouts.getfTimelineYearrange(), layouts.getfJareszahlenabstaende());
		 yearbar.setYear(ActualDate.value());
		 yearbar.draw(this.getHeight(), fvisible, bMonateanzeigen ,canvas);

		// The selected event's date label goes into the year bar above the event's x position;
		// precision 2 marks it approximate with "~".
		if (eventselected!=null){
			// draw the selected Year
			int iDateEvent = eventselected.getEventDate().getDayId();
			int X1 = (int) ((iDateEvent - iDateMin)*fpixelperday); 
			boolean bgenau = true;
			if (eventselected.getiPrecision() == 2 ) bgenau = false;
			HistoryDate eventDate = eventselected.getEventDate();			
			int iYear = eventDate.getYear();
			int iMonth = eventDate.getMonth();
			int iDay = eventDate.getDay();			
			drawYearLabel(iYear, iMonth, iDay ,X1,layouts.getfJahresZahlenBalkenHoehe()/2,canvas,Layouts.yearLabel,bgenau, fvisible);
		}else{
			// here is no event selected so we can have a phase selected instead
			if (selectedPhase != null){ 
			
				   // The selected phase gets start and end labels. The start label is moved to at
				   // least 25 px and the end label to at most 25 px inside the screen edges. If
				   // the labels are 40 px apart or less, the end label goes below the bar (Y2)
				   // instead of above it so the two don't overlap. ActiveObject is never null here
				   // because selectedPhase is set only when it matched.
				   int iTimelineDayrange = (int) (layouts.getfTimelineYearrange()*365);
				   float ipixelperday = (float) Layouts.getiScreenWidth()/(float) iTimelineDayrange;
				   HistoryDate dateTo = selectedPhase.getDateTo();
				   HistoryDate dateFrom = selectedPhase.getDateFrom();
				   int iDateFrom = dateFrom.getDayId();
				   int iX = (int) ((iDateFrom - iDateMin)*ipixelperday); 
				   if (iX-25<=0){ iX = 25;}
	    		   int iY = ActiveObject.Y1 - 10;				   
				   boolean bgenau = true;
				   // Precision 2 or 3 marks the start approximate, and 2 or 4 marks the end, as
				   // the precision comment in drawPhase describes.
				   if (selectedPhase.getIprecision()==2 || selectedPhase.getIprecision()==3){
					   bgenau = false;}		
				   drawYearLabel(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDay(), iX,iY,canvas,Layouts.yearLabel,bgenau, fvisible);
				   bgenau = true;
				   if (selectedPhase.getIprecision()==2 || selectedPhase.getIprecision()==4){
					   bgenau = false;}	
				   int iDateTo = dateTo.getDayId();
				   int iX2 = (int) ((iDateTo - iDateMin)*ipixelperday); 
				   if (iX2+25>=Layouts.getiScreenWidth()){iX2=Layouts.getiScreenWidth()-25;}
				   if (iX2-iX>40){
					   iY = ActiveObject.Y1 - 10;
				   }else{
					   iY = ActiveObject.Y2;
				   }
				   // An end year of exactly 2050 is shown as the text "?" instead of a date.
				   if (dateTo.getYear() == 2050){
					   drawTextLabel("?",iX2,iY,canvas,Color.rgb(238, 221, 130),bgenau, fvisible);					   
				   }else{
						  drawYearLabel(dateTo.getYear(), dateTo.getMonth(), dateTo.getDay(),iX2,iY,canvas,Color.rgb(238, 221, 130),bgenau,fvisible);
				   }
				}	
		}
		
		yearandselector.drawYearAndSelector(canvas,appprop.sAppLanguage,ActualDate.value());
		// While the menu is open the buttons are hidden and the menu is drawn over everything.
		if (MainMenu.isBactive()){
			bdrawButtons = false;
		}
		if (bdrawButtons){
			buttonTimelineBook.drawButton(canvas,paint);
			buttonTimelineNext.drawButton(canvas,paint);
			buttonTimelinePrevious.drawButton(canvas,paint);
			buttonTimelineMap.drawButton(canvas,paint);
			buttonTimelineSearch.drawButton(canvas,paint);
			buttonTimelineCalendar.drawButton(canvas,paint);
			buttonOptions.drawButton(canvas,paint);
			if (appprop.isBdebugversion()){
			}			
		}
		
		if (MainMenu.isBactive()){
			Typeface menutypeface = layouts.getMenutypeface();
			MainMenu.drawMenu(canvas,menutypeface);
		}
				
		timescalapressed = false;
	
		// In a debug build the selected event's phase name, or the selected phase's group, is
		// written at (10,100).
		if (appprop.bdebugversion){
					if (ActiveObject!=null){
						String sWikiid = ActiveObject.sWikiID;
						if (ActiveObject.iType==1){ 
							// Event is selected, we wnat to show the Phase and her iGroup
							Event e = getEvent(sWikiid);
							if (e!=null){
								String sPhase = e.getsPhase();
 						        Paint painttext = new Paint();
						        painttext.setTextSize(10);
						        canvas.drawText("Phase : " + sPhase,10, 100, painttext);		
							}
						}else{ if (ActiveObject.iType==0){ 				
							// Phase is selected, we wnat to show the iGroup
							Phase p = getPhase(sWikiid);
							String sGrouptext = p.getsGroup();
 						    Paint painttext = new Paint();
        					painttext.setTextSize(10);
        					canvas.drawText("Group : " + sGrouptext,10, 100, painttext);		
						  }
						}	
				}
		}
	}

	   /**
	    * Works out the bar's screen box: row times bar width, plus the distance below the year
	    * scale, plus the scroll offset. It skips phases outside the day window or outside the
	    * table height, and records each drawn phase in alDisplayedObject. Precision 1 draws a
	    * solid bar; 2, 3 and 4 fade both ends, the start, or the end over 20 steps through
	    * drawboxout.
	    */
	   public void drawPhase(Canvas c, Phase phase, boolean selected, float fBalkenbreite, int iDateMin, 
				int iDateMax, float fvisible){
		   
		   HistoryDate dateTo = phase.getDateTo();
		   HistoryDate dateFrom = phase.getDateFrom();
		   int iBalkennummer = phase.getiDisplayRow();
		   boolean bselectable = phase.isBclickable();
		   // For "WGD" app types without the "new" demotype, rows are counted from 1, so they move
		   // up one; drawEvent and drawPhaseText do the same.
		   if ((appprop.getsAppType().startsWith("WGD"))  && (!appprop.getDBProperty("demotype").equals("new"))) iBalkennummer=iBalkennummer-1;
		   int iRundungsradius = 6;
		   	int iDayidFrom = (int) dateFrom.getDayId();
		    int iDayidTo = (int) dateTo.getDayId();
		    int iTimelineDayrange = (int) (layouts.getfTimelineYearrange()*365);
		    float fAbstandvonZeitskalanew = layouts.getfAbstandvonZeitskala()+fTimelineYPosition;
		    int iAnzahlAbstufungen_bei_ungenau = 20; 
		    String sText = phase.getsPhaseTitle();
		    String sWikiID = phase.getsWikiID();
		    int iColor = phase.getiColor();
		    int iPrecision = phase.getIprecision(); // Precision of dates : 1: exact, 2: fuzzy on both ends, 3: fuzzy start, 4: fuzzy end
		    String sImage = phase.getsImage();
		    int newColor = iColor;
		
		    // Example: row 2, bar 40, scale distance 50, offset -30 gives Y1 = 80 + 50 - 30 = 100
		    // and Y2 = 140.
		    int Y1 = (int) (((iBalkennummer)*fBalkenbreite)+fAbstandvonZeitskalanew);
			int Y2 = (int) (((iBalkennummer)*fBalkenbreite)+fAbstandvonZeitskalanew+fBalkenbreite);
		   
			if ( (iDayidFrom<=iDateMax) && (iDayidTo>=iDateMin) && (Y2>=0) && (Y1<=layouts.getiTimeTableHeight())) { // draw only when soemthing in display ( Performance++)??

		    
		    float ipixelperday = (float) Layouts.getiScreenWidth()/(float) iTimelineDayrange;
			
			paint4phase.setAntiAlias(true);
			if (layouts.isBnightreadingmode()){
				paint4phase.setAlpha((int) (190*fvisible));
			}
			else{
				paint4phase.setAlpha((int) (254*fvisible));
			}
			paint4phase.setStyle(Paint.Style.FILL);
			if (selected==true){
				newColor = Color.GREEN;
			}else{
				// Non-clickable phases are grey, tinted by the last digit of their start and end
				// years so neighbouring bars differ. Example: 1914 to 1918 gives offsets 1 and -3,
				// so the grey (136,136,136) becomes (137,133,139). fvisible drops to 0.4 for the
				// rest of this call.
				if (!bselectable){ // When not bselectable then draw as greyish
					int i1 = 5-(dateFrom.getYear()%10);
					int i2 = 5-(dateTo.getYear()%10);
					newColor = Color.rgb(Color.red(Color.GRAY)+i1, Color.green(Color.GRAY)+i2, Color.blue(Color.GRAY)-i2);
					fvisible=(float) 0.4;
				}
			}
			paint4phase.setColor(newColor);
			
			Rect rect = new Rect();
			RectF rectf = new RectF();
			// By default the box spans the full canvas width, so an end outside the window is cut
			// off at the screen edge.
			int X1 = 0;
			int X2 = c.getWidth();
			int X11 = 0;
			int X22 = c.getWidth();
			
			// Example: with min 728175 and 0.13 px per day, a start at day 729175 gives X1 = 1000
			// * 0.13 = 130.
			if (iPrecision==1){
				if (iDayidFrom>iDateMin) X1 = (int) ((iDayidFrom-iDateMin)*ipixelperday);
				if (iDayidTo<iDateMax) X2 = (int) ((iDayidTo-iDateMin)*ipixelperday);
				DisplayedObject dob = new DisplayedObject(0,X1,Y1,X2,Y2, sWikiID, sText,sImage,phase.isBclickable()); 
				alDisplayedObject.add(dob);					
			}else{
				float fYearcut  = (iDayidTo-iDayidFrom)*(float)0.20; // 20 percent of an imprecise phase is faded out
				if (fYearcut>iTimelineDayrange/2){fYearcut=iTimelineDayrange/2;} // the faded part is at most half of the displayed range
				int imainx1 = (int) (iDayidFrom+fYearcut);  //  Inside border
				int imainx2 = (int) (iDayidTo-fYearcut);    //  Inside border
				
				// Width of one fade step. Example: 730 fade days at 0.13 px per day over 20 steps
				// gives about 4.7 px per step.
				float fAbstandzwischenstufeninpixel = (ipixelperday*fYearcut)/iAnzahlAbstufungen_bei_ungenau;
				if (iPrecision==2){
					// draw to left and to the right of the main area
					if (imainx1>iDateMin) X1 = (int) ((imainx1-iDateMin)*ipixelperday); // new X1 for complete darkened box
					if (imainx2<iDateMax) X2 = (int) ((imainx2-iDateMin)*ipixelperday); // new X2 for complete darkened box
					if (iDayidFrom>iDateMin) X11 = (int) ((iDayidFrom-iDateMin)*ipixelperday); // X1 of the whole phase
					if (iDayidTo<iDateMax) X22 = (int) ((iDayidTo-iDateMin)*ipixelperday); // X2 of the whole phase

					drawboxout(X1, Y1, Y2, iAnzahlAbstufungen_bei_ungenau, fAbstandzwischenstufeninpixel, false,newColor,c,fvisible); // draw shadows to the left
					drawboxout(X2, Y1, Y2, iAnzahlAbstufungen_bei_ungenau, fAbstandzwischenstufeninpixel, true,newColor,c,fvisible); // draw shadows to the right
					// The hit box covers the whole phase including the faded ends, while X1..X2
					// bound only the solid middle.
					DisplayedObject dob = new DisplayedObject(0,X11,Y1,X22,Y2, sWikiID, sText,sImage,phase.isBclickable()); 
					alDisplayedObject.add(dob);						
				}else if (iPrecision==3){ // fades out to the left
					if (imainx1>iDateMin) X1 = (int) ((imainx1-iDateMin)*ipixelperday); // new X1 for complete darkened box
					if (iDayidTo<iDateMax) X2 = (int) ((iDayidTo-iDateMin)*ipixelperday); // new X2 for complete darkened box
					if (iDayidFrom>iDateMin) X11 = (int) ((iDayidFrom-iDateMin)*ipixelperday); // X1 of the whole phase
					
					drawboxout(X1, Y1, Y2, iAnzahlAbstufungen_bei_ungenau, fAbstandzwischenstufeninpixel, false,newColor,c,fvisible); // draw shadows to the left
					DisplayedObject dob = new DisplayedObject(0,X11,Y1,X2,Y2, sWikiID, sText,sImage,phase.isBclickable()); 
					alDisplayedObject.add(dob);					
				}else if (iPrecision==4){// fades out to the right
					if (iDayidFrom>iDateMin) X1 = (int) ((iDayidFrom-iDateMin)*ipixelperday); // new X1 for complete darkened box
					if (imainx2<iDateMax) X2 = (int) ((imainx2-iDateMin)*ipixelperday); // new X2 for complete darkened box
					if (iDayidTo<iDateMax) X22 = (int) ((iDayidTo-iDateMin)*ipixelperday); // X2 of the whole phase
					
					drawboxout(X2, Y1, Y2, iAnzahlAbstufungen_bei_ungenau, fAbstandzwischenstufeninpixel, true,newColor,c,fvisible); // draw shadows to the right
					DisplayedObject dob = new DisplayedObject(0,X1,Y1,X22,Y2, sWikiID, sText,sImage,phase.isBclickable()); 
					alDisplayedObject.add(dob);					
				}
			}
			
			// We draw the DisplayedObject here .. 
			paint4phase.setStyle(Paint.Style.FILL_AND_STROKE);
			// The body is drawn with alpha 254 * fvisible, which replaces the night-mode value set
			// above; a non-clickable phase therefore gets about 101.
			paint4phase.setAlpha((int) (254*fvisible));
			// Where the bar meets the screen edge, or a faded side, a plain rectangle is drawn
			// over the rounded corner. This way the bar looks continuous past the edge or into its
			// fade.
			if (iPrecision !=2){
				rectf.set(X1, Y1, X2, Y2);
				c.drawRoundRect(rectf, iRundungsradius, iRundungsradius, paint4phase);
				// Left side roundings reset if not genau 
				if (X1==0){

					rect.set(0, Y1, iRundungsradius, Y2);
					c.drawRect(rect, paint4phase);}
				else{
					if (iPrecision==3){
						rect.set(X1, Y1, X1+iRundungsradius, Y2);
						c.drawRect(rect, paint4phase);
					}
				}
				// Right side roundings reset if not genau 
				if (X2==Layouts.getiScreenWidth()){
					rect.set(Layouts.getiScreenWidth()-iRundungsradius, Y1, Layouts.getiScreenWidth(), Y2);
					c.drawRect(rect, paint4phase);}
				else{
					if (iPrecision==4){
						rect.set(X2-iRundungsradius, Y1, X2, Y2);
	 					c.drawRect(rect, paint4phase);				
					}
				}
			}else{ //no roundings for precision 2
				// Precision 2 fades on both sides, so the solid middle is a plain rectangle with
				// no rounding.
				rect.set(X1, Y1, X2, Y2);
 				c.drawRect(rect, paint4phase);				
			}			
		}
	}
	
	   
	/**
	 * Draws one event centred at its date's x position. A selected event gets a large bitmap and a
	 * title box; a clickable event gets a cached thumbnail; any other event gets a grey "?" box.
	 * Events that leave the view have their cached bitmap recycled and removed.
	 */
	public void drawEvent(Canvas c, Event event, boolean selected, int iDateMin, int iDateMax, float fvisible){
 	    HistoryDate eventDate = event.getEventDate();
 	   if (event.getsWikiid().contains("ozart")){
 		   System.out.println("DEBUG");
 	   }	   
	    boolean bclickable=event.isBclickable();
	    int iDateEvent = eventDate.getDayId();
	    int iBalkennummer = event.getiDisplayRow();
	    String sImage = "unknown.pna";
	    // For clickable events the file name becomes the thumbnail name: the extension is swapped
	    // as shown and '-' becomes '_'. Other events keep the fixed key "unknown.pna".
	    if ((appprop.getsAppType().startsWith("WGD")) && (!appprop.getDBProperty("demotype").equals("new"))) iBalkennummer=iBalkennummer-1;
	    if (bclickable){
	    	if (appprop.sImageExtension.equals("jpa")){
	    		sImage = event.getsImage().replace(".jpa",".pna");
		    }else{
		    	sImage = event.getsImage().replace(".jpg",".png");   	
		    }
	    	sImage = sImage.replace("-","_");
	    }

	    boolean Eventzeichnen = false;
	    float fAbstandvonZeitskalanew = layouts.getfAbstandvonZeitskala()+fTimelineYPosition;
	    int iBitmapsize = (int) (layouts.getfBalkenbreite()*1.4);
	    int iBitmapsizeSelected = (int) (layouts.getfBalkenbreite()*2) * 2;
	    // The centre lies 0.3 bar widths below the row top. Example: bar 40, row 2, scale distance
	    // 50, offset 0: size 56 and Y1 = 120 + 50 - 28 = 142. A selected bitmap is (int)(40*2)*2 =
	    // 160 px.
	    float Y1 = ((iBalkennummer+1)*layouts.getfBalkenbreite())+fAbstandvonZeitskalanew-(iBitmapsize/2);
       
	    // Only dates strictly inside the window count. The vertical test uses the large selected
	    // size as its margin, so an event is kept slightly beyond the table edges.
	    if ((iDateEvent > iDateMin) && (iDateEvent < iDateMax) && ((iBitmapsizeSelected+Y1)>=0) && (Y1-iBitmapsizeSelected<=layouts.getiTimeTableHeight()) ){ // skip event, if not in display
	    	
	        String sTitle = event.getsEventTitle();
	        String sWikiID = event.getsWikiid();
	    	int iscrwidth = c.getWidth();
		    float fpixelperday = (float)iscrwidth/(float)((layouts.getfTimelineYearrange()*365));	
		    float X1 = (int) ((iDateEvent - iDateMin)*fpixelperday);    
			
			paint4event.setAntiAlias(true);
			paint4event.setColor(Color.rgb(110, 44, 70));

			paint4event.setAlpha((int) (220*fvisible));
			paint4event.setAntiAlias(true);
			paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
		    Bitmap bm = null;
		    Bitmap bMapScaled = null;

			// The selected bitmap is loaded fresh at 4x bar width and not cached, since only one
			// event is selected at a time. A non-clickable selected event shows "?" as its title.
			if (selected){
				if (!event.isBclickable()){
					sTitle = "?";
				}
				bm = getEventBitmap_experiment(sImage,iBitmapsizeSelected,false);
				if (bm != null){
					bMapScaled = Bitmap.createScaledBitmap(bm,iBitmapsizeSelected,iBitmapsizeSelected,true);
					Eventzeichnen = true;
				}
				float iBildX = X1 - iBitmapsizeSelected/2; // X1  only position Bitmap middle
			    float iBildY = Y1 - iBitmapsizeSelected/2; // Y1  only position Bitmap middle
			
			    paint4event.setColor(Color.YELLOW);
			 	int iTextsize =  (int) (layouts.getfBalkenbreite()*layouts.getfTextscalePhase()+1);				
			    paint4event.setTextSize(iTextsize);
       		    paint4event.setTextAlign(Paint.Align.CENTER);
       		    paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
		        float ibreite_des_texts =paint4event.measureText(sTitle);
		        int Schriftboxhoehe = 40;
				paint4event.setStyle(Paint.Style.FILL_AND_STROKE);
				if (appprop.getsAppType().startsWith("WW2")) {
					paint4event.setTypeface(Typeface.create(layouts.getTfww2(),Typeface.BOLD));}	
				
				// In the lower half of the table the title box goes above the bitmap, otherwise
				// below it, so the box stays on screen.
				if (layouts.getiTimeTableHeight()/2 < Y1){
					// when Bitmap in lower part of Screen  
					// text will be drawn above Bitmap
	  	        	   RectF rect = new RectF((int) ((X1-ibreite_des_texts/2)) - 10, Y1-iBitmapsizeSelected/2-Schriftboxhoehe, 
	    								  (int) (ibreite_des_texts/2 +X1) + 10, (Y1-iBitmapsizeSelected/2) -3);
	    			  paint4event.setAlpha((int) (220*fvisible));
	    			   c.drawRoundRect(rect,10,10, paint4event);
       		    	   paint4event.setColor(Color.BLACK);
       		    	   c.drawText(sTitle, X1 , Y1-iBitmapsizeSelected/2-20+iTextsize/2-3,paint4event);							
				}else{
					// text will be drawn below Bitmap
					   RectF rect = new RectF((int) ((X1-ibreite_des_texts/2)) - 10, iBitmapsizeSelected/2+Y1 + 3, 
							           (int) (ibreite_des_texts/2 +X1) + 10, iBitmapsizeSelected/2+Y1 + Schriftboxhoehe);
					   paint4event.setAlpha((int) (220*fvisible));
					   c.drawRoundRect(rect,10,10, paint4event);
		    		   paint4event.setColor(Color.BLACK);
		    		   c.drawText(sTitle, X1 , iBitmapsizeSelected/2 + Y1 +20+iTextsize/2-1,paint4event);						
				}
				if (Eventzeichnen){
					if (selected){
						paint4event.setAlpha((int) (255*fvisible));}else{paint4event.setAlpha((int) (220*fvisible));}

					c.drawBitmap(bMapScaled, iBildX, iBildY, paint4event);
					// A selected event is entered for hit-testing only when its bitmap could be
					// drawn.
					DisplayedObject dob = new DisplayedObject(1,(int) X1,(int) Y1,-1,-1, sWikiID, sTitle,sImage,event.isBclickable()); 
					alDisplayedObject.add(dob);						
				}
			}else if (event.isBclickable()){
				float iBildX = X1 - iBitmapsize/2; // X1  only position Bitmap middle
			    float iBildY = Y1 - iBitmapsize/2; // Y1  only position Bitmap middle
			    boolean Eventzeichnen2 = false;
				// The map says a key was seen, and a null value means loading already failed, so a
				// missing image costs one disk access only.
				if (hmScaledBitmaps.containsKey(sImage)){
					bMapScaled  = hmScaledBitmaps.get(sImage);
					if (bMapScaled == null){
						Eventzeichnen2 = false;
					}else{
						Eventzeichnen2 = true;
					}
				}else{
					//Load Bitmap from Disk					
					bm = getEventBitmap_experiment(sImage,iBitmapsize,false);
					if (bm != null){
						bMapScaled = Bitmap.createScaledBitmap(bm,iBitmapsize,iBitmapsize,true);
						hmScaledBitmaps.put(sImage, bMapScaled);
						Eventzeichnen2 = true;
					}else{
						hmScaledBitmaps.put(sImage, null);
						Eventzeichnen2 = false;
					}
				}
				if (Eventzeichnen2){
					if (selected){
						paint4event.setAlpha((int) (255*fvisible));}else{paint4event.setAlpha((int) (220*fvisible));}

					c.drawBitmap(bMapScaled, iBildX, iBildY, paint4event);
					DisplayedObject dob = new DisplayedObject(1,(int) X1,(int) Y1,-1,-1, sWikiID, sTitle,sImage,event.isBclickable()); 
					alDisplayedObject.add(dob);						
				}
			}else{

				// Not clickable images are drawn this way
				
				RectF rect = new RectF(X1-iBitmapsize/2,Y1-iBitmapsize/2,X1+iBitmapsize/2,Y1+iBitmapsize/2);
				// setColor resets the alpha, so the grey box is drawn with the fixed alpha 110
				// whatever fvisible is, and the white "?" is fully opaque.
				paint4event.setAlpha((int) (220*fvisible));
				paint4event.setColor(Color.GRAY);
				paint4event.setAlpha(110);
				c.drawRoundRect(rect,10,10, paint4event);
				paint4event.setColor(Color.WHITE);
				paint4event.setTextSize((iBitmapsize/3)*2);
				paint4event.setTextAlign(Paint.Align.CENTER);
				c.drawText("?", X1 , (iBitmapsize/4)+Y1,paint4event);
				// Non-clickable events are always entered for hit-testing so a tap can still show
				// the purchase prompt.
				DisplayedObject dob = new DisplayedObject(1,(int) X1,(int) Y1,-1,-1, sWikiID, sTitle,sImage,event.isBclickable()); 
				alDisplayedObject.add(dob);						
			}
	 }else{ // drawing outside canvas ?
		// remove BItmap from Map ( Performance++ )
		if (hmScaledBitmaps.containsKey(sImage)) {
			Bitmap bmtemptorecicle = hmScaledBitmaps.get(sImage);
			if (bmtemptorecicle!=null) bmtemptorecicle.recycle(); // remove from memory
			hmScaledBitmaps.remove(sImage);
			
		}

	 }
	}
	

	public int getTimescaladatemarker() {
		return timescaladatemarker;
	}

	public void setTimescaladatemarker(int timescaladatemarker) {
		this.timescaladatemarker = timescaladatemarker;
	}	
	
	/**
	 * Lays out the buttons from the radius r given by Layouts: side margin 1.5r, bottom margin r +
	 * r/2 + r/4, and five columns spread over the remaining width. Example: r=40 and width 480
	 * give columns x = 60, 150, 240, 330, 420 for previous, search, book, map and next. Calendar
	 * and options stack 3r and 6r above next. Each icon is a drawable looked up by name and scaled
	 * to 2r square.
	 */
	public void settimelinebuttons(){
		Layouts.getScreenInches();
		int iButtonRadiusinPixel = layouts.getTimeLineButtonsSizeinPixel();
		int iButtonsabstandseitlich = iButtonRadiusinPixel + (iButtonRadiusinPixel/2); 
		int iButtonsabstandvonunten  = iButtonRadiusinPixel + (iButtonRadiusinPixel/2) + (iButtonRadiusinPixel/4);
		int iAbstand = (Layouts.getiScreenWidth() - (iButtonsabstandseitlich*2) )/4;
		Resources res =  getResources();
		int ibm_next = getResources().getIdentifier("forward", "drawable", context.getPackageName());		
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), ibm_next);
		Bitmap bm_next = Bitmap.createBitmap(bmp); 
		bm_next = Bitmap.createScaledBitmap(bm_next, iButtonRadiusinPixel*2,iButtonRadiusinPixel*2, true); 	
		buttonTimelineNext = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich + (iAbstand*4), layouts.getiTimeTableHeight()-iButtonsabstandvonunten, (float) 1,bm_next,"1");
		int ibm_backward = getResources().getIdentifier("backward", "drawable", context.getPackageName());		
		bm_previous = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ibm_backward));
		bm_previous = Bitmap.createScaledBitmap(bm_previous, iButtonRadiusinPixel*2,iButtonRadiusinPixel*2, true); 	
		buttonTimelinePrevious = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich  , layouts.getiTimeTableHeight()-iButtonsabstandvonunten, (float) 1,bm_previous,"1");
		int ibm_world = getResources().getIdentifier("world", "drawable", context.getPackageName());		
		bm_world = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ibm_world));
		bm_world = Bitmap.createScaledBitmap(bm_world, iButtonRadiusinPixel*2, iButtonRadiusinPixel*2, true); 
		buttonTimelineMap = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich +(iAbstand*3), layouts.getiTimeTableHeight()-iButtonsabstandvonunten, (float) 1,bm_world,"1");
		int ibm_binocular = getResources().getIdentifier("binocular", "drawable", context.getPackageName());		
		bm_search = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ibm_binocular));
		bm_search = Bitmap.createScaledBitmap(bm_search, iButtonRadiusinPixel*2,iButtonRadiusinPixel*2, true); 
		buttonTimelineSearch = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich +(iAbstand*1), layouts.getiTimeTableHeight()-iButtonsabstandvonunten, (float) 1,bm_search,"1");
		int ibm_newbook = getResources().getIdentifier("newbook", "drawable", context.getPackageName());		
		bm_book = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ibm_newbook));
		bm_book = Bitmap.createScaledBitmap(bm_book, iButtonRadiusinPixel*2,iButtonRadiusinPixel*2, true); 
		buttonTimelineBook = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich +(iAbstand*2), layouts.getiTimeTableHeight()-iButtonsabstandvonunten , (float) 1,bm_book,"1");
		int ibm_newcalendar = getResources().getIdentifier("newcalendar", "drawable", context.getPackageName());		
		bm_calendar = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ibm_newcalendar));
		bm_calendar = Bitmap.createScaledBitmap(bm_calendar, iButtonRadiusinPixel*2, iButtonRadiusinPixel*2, true); 
		buttonTimelineCalendar = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich +(iAbstand*4), layouts.getiTimeTableHeight()-iButtonsabstandvonunten - (int)(iButtonRadiusinPixel*3), (float) 1,bm_calendar,"1");
		int ibm_newoptions = getResources().getIdentifier("newoptions", "drawable", context.getPackageName());		
		bm_options = Bitmap.createBitmap(BitmapFactory.decodeResource(res, ibm_newoptions));
		bm_options = Bitmap.createScaledBitmap(bm_options, iButtonRadiusinPixel*2, iButtonRadiusinPixel*2, true); 
		buttonOptions = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich +(iAbstand*4), layouts.getiTimeTableHeight()-iButtonsabstandvonunten - (int)(iButtonRadiusinPixel*3)*2, (float) 1,bm_options,"1");
		
		buttonTEST = new TimeLineButton(iButtonRadiusinPixel,iButtonsabstandseitlich +(iAbstand*2), layouts.getiTimeTableHeight()-120, (float) 1,bm_book);
	}
	
	/**
	 * Clears the pressed state of the main navigation buttons before a tap is evaluated.
	 */
	public void deactivatealltimelinebuttons(){
		buttonTimelineBook.release();
		buttonTimelineNext.release();
		buttonTimelinePrevious.release();
		buttonTimelineSearch.release();
		buttonTimelineMap.release();
		buttonTimelineCalendar.release();
	}
	
	/**
	 * Events are checked first because they are drawn over the bars. A tap hits an event if it
	 * lies within a square of half-size 0.7 bar widths around its centre (28 px at bar 40). An
	 * entry matching the previous selection doubles the radius, and the larger radius stays for
	 * the entries after it. Phases are checked only when no event matched, and the first rectangle
	 * strictly containing the point wins. The result is also stored in ActiveObject.
	 */
	public DisplayedObject getActiveDisplayedObject(int iX, int iY){
		ActiveObject=null;
		float fRadiusvomEvent = layouts.getfBalkenbreite() * 1.4f / 2f;
		int iNahesteX = 999;
		int iNahesteY = 999;
		for (int i=0; i<alDisplayedObject.size();i++){
			DisplayedObject dob = alDisplayedObject.get(i);
			if (dob.iType==1){
				if (LastselectedObject!=null && dob.sWikiID.equals(LastselectedObject.sWikiID)){
					fRadiusvomEvent = fRadiusvomEvent*2;
				}
				if ( (iX+fRadiusvomEvent)>dob.X1 && (iX-fRadiusvomEvent)<dob.X1 && (iY+fRadiusvomEvent)>dob.Y1 && (iY-fRadiusvomEvent)<dob.Y1){
					// Keeps the candidate closest in both axes; on a tie the later entry wins.
					if ((Math.abs(dob.X1-iX)<=iNahesteX) && (Math.abs(dob.Y1-iY)<=iNahesteY)){
						ActiveObject = dob;
						iNahesteX = Math.abs(dob.X1-iX);
						iNahesteY = Math.abs(dob.Y1-iY);
					}
				}
			}
		}
		for (int i=0; i<alDisplayedObject.size() && ActiveObject == null ; i++){
			DisplayedObject dob = alDisplayedObject.get(i);
			if (dob.iType==0){
				if (iX>dob.X1 && iY>dob.Y1 && iX<dob.X2 && iY<dob.Y2 ){
					ActiveObject = dob;
				}
			}
		}
		return ActiveObject;
	}
		
	/**
	 * Sends the host the wiki id, title, object type as "0" or "1", and two empty strings to open
	 * the text viewer. Nothing happens when the title is null.
	 */
	private void Objectdoubleclicked_inTimeline(){
		String sWikiID = ActiveObject.sWikiID;
		if (ActiveObject.sTitle!=null){
			int iActualTextType = ActiveObject.iType;
	        String sTitle = ActiveObject.sTitle;	
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(sWikiID);
			parameters.add(sTitle);
			parameters.add(String.valueOf(iActualTextType));
			parameters.add("");
			parameters.add("");
			((InteractActivity) context).interact("openTextViewer", parameters);
		
		}
	}
	
	/**
	 * The book button opens the last tapped object if there is one; otherwise the host shows the
	 * article for the gallery's current item.
	 */
	private void BookPressed_inTimeline(){
		if (LastselectedObject != null){
			Objectdoubleclicked_inTimeline();
		}else { // show the article of the gallery item currently shown
			((InteractActivity) context).interact("show_article_actual_galleryindex", null);
		}
	}
	
	/**
	 * Draws a phase title at the middle of the phase's visible part, with each "_"-separated word
	 * on its own line spread over the bar height. Labels are placed by their centre.
	 */
	public void drawPhaseText(Canvas c, Phase phase, boolean selected, float fBalkenbreite, int iDateMin, 
			int iDateMax, float fvisible){
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		if (appprop.getsAppType().startsWith("WW2")){ 
			paint.setTypeface(Typeface.create(layouts.getTfww2(),Typeface.BOLD)); }
	    HistoryDate dateFrom = phase.getDateFrom();
	    // A copy is made so capping the year at 2018 for positioning leaves the phase's own end
	    // date unchanged.
	    HistoryDate dateTo = new HistoryDate(phase.getDateTo().getYear(), phase.getDateTo().getMonth(), phase.getDateTo().getDay());
		if (dateTo.getYear()>2018) dateTo.setYear(2018);
		boolean bclickable=phase.isBclickable();
		int iBalkennummer = phase.getiDisplayRow();
	    if ((appprop.getsAppType().startsWith("WGD"))  && (!appprop.getDBProperty("demotype").equals("new"))) 
	    	iBalkennummer=iBalkennummer-1;
	    float iAbstandvonZeitskalanew = layouts.getfAbstandvonZeitskala()+fTimelineYPosition; 
		int Y1 = (int) ((iBalkennummer*fBalkenbreite)+iAbstandvonZeitskalanew+(int)(0.1f*fBalkenbreite)); 
		// A margin of one bar height keeps labels of partly visible rows.
		if ( ( (Y1- fBalkenbreite)<=layouts.getiTimeTableHeight()) && (Y1+ fBalkenbreite)>=0 ) { // draw only when soemthing in display ( Performance++)?? 
		String sText = phase.getsPhaseTitle();
		if (!bclickable) sText = "?";
   	    int iDateFrom = (int) dateFrom.getDayId();
   	    int iDateTo = (int) dateTo.getDayId();
		int iTimelineDayrange = (int) (layouts.getfTimelineYearrange()*365);
	    int iScrwith = c.getWidth();
	    float ipixelperday = (float) iScrwith/(float) iTimelineDayrange;
    	int iYearMiddle;
	    // The label position depends on how the phase meets the window. If the phase is longer
	    // than the visible range, the label goes half a range in from its visible end. Example:
	    // window 728175..731825 (3650 days) and a phase 729000..735000 gives 729000 + 1825 =
	    // 730825.
	    if (iDateTo>iDateMax && iDateFrom < iDateMin ){ // Overlapping left and right
	    	iYearMiddle = (	iDateMax - iDateMin)/2 + iDateMin;
	    }else{
	      if (iDateTo<=iDateMax && iDateFrom>=iDateMin ){ // in between normal case 
		    iYearMiddle = (	iDateTo -iDateFrom)/2 + iDateFrom;
	      }else{
	    	 if (iDateTo<=iDateMax && iDateFrom <= iDateMin ){ // start phase outside display
	    		 if (iDateTo-iDateFrom > iTimelineDayrange){
	    			 iYearMiddle = iDateTo-(iTimelineDayrange/2); // Middle of displayed Phase
	    		 }else{ // Phase starts outside but end Position is inside
	    			 iYearMiddle = iDateTo-((iDateTo-iDateFrom)/2);
	    		 }
	    	 }else{ // end of phase outsided  
	    		 if (iDateTo-iDateFrom > iTimelineDayrange){
	    			 iYearMiddle = iDateFrom+(iTimelineDayrange/2); // Middle of displayed Phase
	    		 }else{
	    	     iYearMiddle = iDateFrom+((iDateTo-iDateFrom)/2); //otherwise middle of phase area
	    		 }
	    	 }
	      }
	    }
	    int iTextPosition = (int) ((iYearMiddle - iDateMin)*ipixelperday); 
	
		// Non-clickable labels, shown as "?", are 1.6 times larger, and a selected label is 1.3
		// times larger. Each multiplier is applied with int truncation.
		float ftextsize = fBalkenbreite*layouts.getfTextscalePhase(); // default text scale
		if (!bclickable) // not clickable, thus scale up sligthly
			ftextsize = (int) ((float)1.6*ftextsize);;
		if (selected) // scale up when selected 
			ftextsize = (int) ((float)1.3*ftextsize);
	    paint.setTextSize(ftextsize); 
	    paint.setColor(Color.BLACK);
	    StringTokenizer st = new StringTokenizer(sText, "_");
	    int iWorte=0;
	    int iAnzahlWorte = 0;
	    while (st.hasMoreElements()) {
	    	st.nextToken();
	    	iAnzahlWorte = iAnzahlWorte + 1;
	    }
	    StringTokenizer st1 = new StringTokenizer(sText, "_");
	    while (st1.hasMoreElements()) {
	    	String sWort = st1.nextToken();
	    	float fTextsize = (fBalkenbreite*layouts.getfTextscalePhase());
	   	    paint.setColor(Color.BLACK);
	        paint.setAlpha((int) ((float) (250.0*fvisible)));
	    	// The words split the bar height into equal gaps. Example: 2 words on a 40 px bar give
	    	// a gap of 13.3 px, so the lines sit one and two gaps below Y1, shifted by half the
	    	// unscaled text size minus a third of the bar.
	    	float fAbstand = fBalkenbreite/(iAnzahlWorte+1);
	    	paint.setTextAlign(Paint.Align.CENTER);
	    	c.drawText(sWort, iTextPosition ,Y1+ ((iWorte+1)*fAbstand+(float)fTextsize/2) - (float)fBalkenbreite/3 , paint);
	    	iWorte = iWorte+1;
	    }
  }
}
	
	/**
	 * Asks the host to move the gallery to the nearest date; the year bar passes day 0.
	 */
	public void set_to_nearest_year(int iYear,int iMonth, int iDay){
		List<Object> lParameters = new ArrayList<Object>();
		lParameters.add(iYear);
		lParameters.add(iMonth);
		lParameters.add(iDay);
		((InteractActivity) context).interact("set_to_nearest_year", lParameters);
	}
	
	/**
	 * Negative years are shown as positive numbers with the localised BC string, and years 1 to
	 * 299 get the AD string. Year 0 and years from 300 on have no suffix, and "~" marks an
	 * approximate date. The box is 1.3 times the wider of the year and month texts, kept on
	 * screen. It is drawn as a black rounded box with the coloured box inset by 1 px, and the
	 * month sits under the year at 4/5 size.
	 */
	public void drawYearLabel(int iYear, int iMonth, int iDay,float xPos, float yPos, Canvas canvas, int iColor, boolean genau, float fvisible) {
		  int iScreenWidth = Layouts.getiScreenWidth(); // We will need this value to check if hte box should be switched from the right to left side
		  String svorchr = layouts.getStringResourceByName("bc_" + appprop.getsAppLanguage());
		  String snachchr = layouts.getStringResourceByName("ad_" + appprop.getsAppLanguage());
		  String sYear;
		  String sMonthDay= "";
		  
		  // Add BC for negative years and AD for early years
		  if (iYear<0){
				sYear = String.valueOf(iYear*-1) + " " + svorchr; 
		  } else if (iYear<300 && iYear>0){
				sYear = String.valueOf(iYear) + " " + snachchr;
		  } else{
			  sYear = String.valueOf(iYear);
		  }
		  if (genau==false){
			  sYear = "~" + sYear;
		  }

			if (iMonth > 0) {
				sMonthDay = Layouts.getMonthShort(iMonth); 			
				if (iDay > 0) {
					sMonthDay = sMonthDay + " " + String.valueOf(iDay); // Add day when possible 
				}
			}
		  
		  Paint paint = new Paint();
		  paint.setAntiAlias(true);
		  paint.setColor(Color.BLACK);
		  paint.setAlpha((int) (240*fvisible));
		  
		  float fHoehe_des_Jahres_Indicators = layouts.getfAbstandvonZeitskala();
		  paint.setTextSize(layouts.getfJahresZahlTextGroesse());
		  int iwidth = (int) paint.measureText(sYear);
		  float fTextsizesmallermonth = (layouts.getfJahresZahlTextGroesse()/5)*4;		  
		  paint.setTextSize(fTextsizesmallermonth);
		  int iwidth2 = (int) paint.measureText(sMonthDay);
		  if (iwidth2>iwidth) iwidth=iwidth2;
		  // Half the box width. Example: a 50 px year text gives 25 * 1.3 = 32.5, and at x=10 the
		  // box centre moves to 32.5 so it stays fully visible.
		  float fBreite = (float) ((float)(iwidth/2)*(float)1.3) ;
		  
		  if (xPos-fBreite<0){ xPos =  fBreite;}
		  if (xPos+fBreite>iScreenWidth){  xPos = iScreenWidth - fBreite;}		  
		  RectF rectf = new RectF(xPos-fBreite,yPos-(fHoehe_des_Jahres_Indicators/(float)2),xPos+fBreite,(fHoehe_des_Jahres_Indicators/(float)2)+yPos);
		  canvas.drawRoundRect(rectf,10,10, paint);
		  paint.setColor(iColor);
		  paint.setAlpha((int) (240*fvisible));
		  RectF rectf2 = new RectF(xPos-(fBreite-(float)1),1+yPos-(fHoehe_des_Jahres_Indicators/(float)2),fBreite-1+xPos,(fHoehe_des_Jahres_Indicators/(float)2)+yPos-1);
		  canvas.drawRoundRect(rectf2,10,10, paint);
		  paint.setColor(Color.BLACK);
		  paint.setTextAlign(Paint.Align.CENTER);
		  paint.setAlpha((int) (220*fvisible));
		  paint.setTextSize(layouts.getfJahresZahlTextGroesse());
		  canvas.drawText(sYear,xPos, (float)2+yPos, paint);
		  paint.setTextSize(fTextsizesmallermonth);
		  canvas.drawText(sMonthDay,xPos,yPos+fTextsizesmallermonth, paint);
	} 
	

	/**
	 * Same box as drawYearLabel for arbitrary text with no month line; used for the "?" end label.
	 */
	public void drawTextLabel(String label,float xPos, float yPos, Canvas canvas, int iColor, boolean genau, float fvisible) {
		  int iScreenWidth = Layouts.getiScreenWidth(); // We will need this value to check if hte box should be switched from the right to left side
		  
		  Paint paint = new Paint();
		  paint.setAntiAlias(true);
		  paint.setColor(Color.BLACK);
		  paint.setAlpha((int) (240*fvisible));
		  
		  float fHoehe_des_Jahres_Indicators = layouts.getfAbstandvonZeitskala();
		  paint.setTextSize(layouts.getfJahresZahlTextGroesse());
		  int iwidth = (int) paint.measureText(label);
		  float fBreite = (float) ((float)(iwidth/2)*(float)1.3) ;
		  
		  if (xPos-fBreite<0){ xPos =  fBreite;}
		  if (xPos+fBreite>iScreenWidth){  xPos = iScreenWidth - fBreite;}	
		  
		  RectF rectf = new RectF(xPos-fBreite,yPos-(fHoehe_des_Jahres_Indicators/(float)2),xPos+fBreite,(fHoehe_des_Jahres_Indicators/(float)2)+yPos);
		  canvas.drawRoundRect(rectf,10,10, paint);
		  paint.setColor(iColor);
		  paint.setAlpha((int) (240*fvisible));
		  RectF rectf2 = new RectF(xPos-(fBreite-(float)1),1+yPos-(fHoehe_des_Jahres_Indicators/(float)2),fBreite-1+xPos,(fHoehe_des_Jahres_Indicators/(float)2)+yPos-1);
		  canvas.drawRoundRect(rectf2,10,10, paint);
		  paint.setColor(Color.BLACK);
		  paint.setTextAlign(Paint.Align.CENTER);
		  paint.setAlpha((int) (220*fvisible));
		  paint.setTextSize(layouts.getfJahresZahlTextGroesse());
		  canvas.drawText(label,xPos, (float)2+yPos, paint);
	} 	
	
	
/**
 * Draws up to iAnzahlStufen adjacent strips, each fstufenabstand wide, outward from x = ivon:
 * rightward when brechts is set, leftward otherwise. Alpha starts at 240 and falls by 10 per strip
 * (240, 230, ... down to 50 for 20 strips), scaled by fvisible. Drawing stops at the canvas edge.
 * It uses its own Paint so paint4phase keeps its state.
 */
public void drawboxout(int ivon, int iY1, int iY2, int iAnzahlStufen, float fstufenabstand, boolean brechts, int iColor, Canvas c, float fvisible){
	int X2 = c.getWidth(); 
	int iAnzahl = iAnzahlStufen;
	int iAlpha = 240;
	
	Paint paint = new Paint();
	paint.setAntiAlias(true);
	paint.setStyle(Paint.Style.FILL);
	paint.setColor(iColor);
	if (brechts){
		float ftemp = ivon;
		while (ftemp<X2 && iAnzahl >0){
			int iX1 = (int) ftemp;
			int iX2 = (int) (ftemp+fstufenabstand);
			if (iX2>X2)iX2=X2;
			paint.setAlpha((int) (iAlpha*fvisible));
			Rect rect = new Rect();
			rect.set(iX1, iY1, iX2, iY2);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			c.drawRect(rect, paint);
			ftemp = ftemp + fstufenabstand;
			iAnzahl=iAnzahl-1;
			iAlpha=iAlpha-10;
		}
	}else{
		float ftemp = ivon;
		while (ftemp>0 && iAnzahl >0){
			int iX1 = (int) (ftemp-fstufenabstand);
			int iX2 = (int) (ftemp);
			if (iX1<0)iX1=0;
			paint.setAlpha((int) (iAlpha*fvisible));
			Rect rect = new Rect();
			rect.set(iX1, iY1, iX2, iY2);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			c.drawRect(rect, paint);
			ftemp = ftemp - fstufenabstand;
			iAnzahl=iAnzahl-1;
			iAlpha=iAlpha-10;
		}
	}
}

  /**
   * Linear scan of all events; returns the last match, or null when none matches.
   */
  public Event getEvent(String sWikiid){
		ArrayList<Event> alEvents = HistoryData.getEvents();
		Event e = null;
		for (int i=0;i<alEvents.size();i++) {
          if (alEvents.get(i).getsWikiid().equals(sWikiid)) {
        	  e = alEvents.get(i);
          }
      	}  
		return e;
  }

  /**
   * Linear scan of all phases; returns the last match, or null when none matches.
   */
  public Phase getPhase(String sWikiid){
		Phase p = null;
		for (int i=0;i<HistoryData.getAlPhases().size();i++) {
          if (((Phase) HistoryData.getAlPhases().get(i)).sWikiID.equals(sWikiid)) {
        	  p = (Phase) HistoryData.getAlPhases().get(i);
          }
		}
		return p;
  }
  
  /**
   * Two-pass decode to save memory. The first pass reads only the size; the second decodes with
   * the largest power-of-two sample size that keeps both sides at least iSize. Example: 1000x800
   * with iSize 112 stops at scale 4 (125x100 would be below 112), giving 250x200, which the caller
   * then scales to an exact square. A missing file or failed decode returns bmna; an exception
   * returns whatever was decoded so far, usually null.
   */
  public Bitmap getEventBitmap_experiment(String sImage, int iSize, boolean bsavemode){
	    boolean bimageexists=false;
	    Bitmap bm = null;
	    String naimage = "na.jpa";
	    if (appprop.sImageExtension.equals("")) naimage = "na.jpg"; 
	    if (sImage == null) sImage= naimage;
	    if (sImage.equals("")) sImage= naimage;
	    File fImage;
		try {
				fImage = HBFunctions.getEventPictureFile(appprop.getsImagesPath(), sImage);
				if (fImage !=null) bimageexists = true;
				if (bimageexists){
					  //Decode image size
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					FileInputStream fisBounds = new FileInputStream(fImage);
					BitmapFactory.decodeStream(fisBounds,null,o);
					fisBounds.close();

					//The new size we want to scale to
					int REQUIRED_SIZE = iSize;

					//Find the correct scale value. It should be the power of 2.
					int scale = 1;
					while(o.outWidth/scale/2>=REQUIRED_SIZE && 
					o.outHeight/scale/2>=REQUIRED_SIZE)
					 scale *=2;
					
					if (bsavemode){
						// In save mode, an image that would not fit into memory at the requested
						// size is replaced by bmna without being decoded.
						if (!HBFunctions.checkBitmapFitsInMemory(iSize, iSize, 2)){
							bm=bmna;
							return bm;
						}
					}
					//Decode with inSampleSize
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					FileInputStream fisImage = new FileInputStream(fImage);
					bm = BitmapFactory.decodeStream(fisImage,null,o2);
					fisImage.close();
					
					if (bm==null){
						bm=bmna;
						if (appprop.getsAppType().equals("TEST")){
							Log.v("getEventBitmap_experiment : ","no Picture found: ");}
					}
				}else{
					bm=bmna;
				}
		} catch (Exception e) {
			if (appprop.getsAppType().equals("TEST")){
				Log.v("getEventBitmap_experiment : ","no Picture found: ");}
		}	
				return bm;
  }
	/**
	 * Starts a thread that moves the rows up in shrinking steps of iStufen, iStufen-1, ... 1 px
	 * every 30 ms. Example: 20 steps move up to 210 px over about 600 ms. The lower limit allows
	 * half a bar more than touch dragging does. A scroll already running makes this call do
	 * nothing.
	 */
	public void timelinescrolldown(final int iStufen,final Handler UpdateTimeline){
		int iTimeTableHeight = layouts.getiTimeTableHeight();
		int maxbalken = getMaxbalken();
		final int igrenze = (int) (iTimeTableHeight-(layouts.getfAbstandvonZeitskala()+(maxbalken+5)*layouts.getfBalkenbreite())+(layouts.getfBalkenbreite()/2)); 
		if (!isBscrollingupdown() ==  true){
			setBscrollingupdown(true);
			Thread scrollup_Thread = new Thread(){ 
	  			 public void run(){
	  			    	for (int i = iStufen; (i>0 && getfTimelineYPosition()>igrenze); i--) {
	  			    		
	  			    		try {
	  			    			Thread.sleep(30);
	  			    		}catch(InterruptedException ie){
	  			    			ie.printStackTrace(); 
	  			    		}
	  				    	setfTimelineYPosition((float) (getfTimelineYPosition() - i));
	  				    	// A message is sent instead of calling invalidate directly, because
	  				    	// View.invalidate must run on the UI thread; the Handler's owner has
	  				    	// to redraw this view.
	  				    	invalidateTimeline(UpdateTimeline);
	  			    	}
	  			    	setBscrollingupdown(false);
	  			    }
	  			  };
	  			  scrollup_Thread.start();
		}
	}
	
	/**
	 * Mirror of timelinescrolldown that moves the rows down toward offset 0, stopping once the
	 * offset is no longer negative.
	 */
	public void timelinescrollup(final int iStufen,final Handler UpdateTimeline){
		Log.v("DEBUG ERROR onDraw Timeline", "scrollup ....");
		if (!isBscrollingupdown() ==  true){
			setBscrollingupdown(true);
			Thread scrollup_Thread = new Thread(){ 
	  			 public void run(){
	  			    	for (int i = iStufen; (i>0 && getfTimelineYPosition()<0); i--) {
	
	  			    		try {
	  			    			Thread.sleep(30);
	  			    		}catch(InterruptedException ie){
	  			    			ie.printStackTrace(); 
	  			    		}
	  			    		setfTimelineYPosition((float) (getfTimelineYPosition()+i));
	  				    	invalidateTimeline(UpdateTimeline);
	  			    	}
	  			    	setBscrollingupdown(false);
	  			    }
	  			  };
	  			  scrollup_Thread.start();
		}
	}
	
	public void invalidateTimeline(Handler UpdateTimeline){
		Message mymessage = new Message();
		UpdateTimeline.sendMessage(mymessage);
	}
	
	/**
	 * Reads the display preferences and derives physical sizes from the screen density. Example:
	 * 320 dpi gives 126 px per cm, so the year bar is at least 37 px high. Its text is bar height
	 * / 1.7, tick spacing is 0.6 cm, and the rows start 1.125 bar heights down. It must run before
	 * layouts are used for drawing, and the watermark setting only applies once yearandselector is
	 * assigned.
	 */
	public void setTimelineProperties(){
		// Getting values for displayable apparence from shared preference
		 ChronicaPreferences chronicapreferences = ChronicaPreferences.getInstance();
		 DisplayMetrics dm = new DisplayMetrics();
	     ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	     double screenInches = Layouts.getScreenInches();
	     float finchpercm = (float)0.39370078;
	     int iPixelperCm = (int) ((finchpercm *Layouts.getfDensityDpi())+0.5);
	     int iminimumjahreszahlenbalkengroesse = (int) ((float)iPixelperCm*0.3);
	     if (layouts.getfJahresZahlenBalkenHoehe()<iminimumjahreszahlenbalkengroesse){
	    	 layouts.setfJahresZahlenBalkenHoehe(iminimumjahreszahlenbalkengroesse);
	     }
		 layouts.setfJahresZahlTextGroesse(layouts.getfJahresZahlenBalkenHoehe()/(float)1.7);
		 layouts.setfJareszahlenabstaende(((float)0.6)*iPixelperCm);
		 layouts.setfAbstandvonZeitskala(layouts.getfJahresZahlenBalkenHoehe() + (layouts.getfJahresZahlenBalkenHoehe()/(float)8));

	     String stextolor = chronicapreferences.getPreferenceValue("textcolor");
	     if (stextolor.equals("grayblack")){
	    	 layouts.setBnightreadingmode(true);
	     }else{ // blackgray
	    	 layouts.setBnightreadingmode(false);
	     }
	     // Preference "0", "1" and "2" select text scale 0.28, 0.33 and 0.45; an empty or unknown
	     // value gives 0.33. "WW2" app types use 1.25 times that.
	     String stextsizetimeline = chronicapreferences.getPreferenceValue("textsizetimeline");
	     if (stextsizetimeline.equals("")){
	    	 layouts.setfTextscalePhase(0.33f);
	     }else if (stextsizetimeline.equals("0")){ 
	    	 layouts.setfTextscalePhase(0.28f);
	     }else if (stextsizetimeline.equals("1")){ 
		     layouts.setfTextscalePhase(0.33f);
		 }else if (stextsizetimeline.equals("2")){
			 layouts.setfTextscalePhase(0.45f);
		 }else{
			 layouts.setfTextscalePhase(0.33f);
		 }
		 if (appprop.getsAppType().startsWith("WW2")){
			 layouts.setfTextscalePhase(layouts.getfTextscalePhase()*1.25f);}
		 int inormalphasesize = 0;
		 // The base bar width is 0.47 cm below 5 inches, 0.5 cm up to 7.1 inches and 0.53 cm
		 // above. The phasesize preference "0" to "4" scales it by 0.55, 0.75, 1, 1.25 or 1.55.
		 // Example: 126 px per cm on a 6 inch screen gives 63, and setting "3" gives 78.
		 if (screenInches<5){
			 inormalphasesize = (int) (0.47*iPixelperCm);
		 }else{
			 if (screenInches<=7.1){
				 inormalphasesize = (int) (0.5*iPixelperCm);
			 }else{
				 inormalphasesize = (int) (0.53*iPixelperCm);
			 }
		 }
		 
	     String sphasesizetimeline = chronicapreferences.getPreferenceValue("phasesize");
	     int ibalkenbasisbreite = (int) (1.1*finchpercm*Layouts.getfDensityDpi());
	     if (sphasesizetimeline.equals("")){
	    	 ibalkenbasisbreite = inormalphasesize;
	     }else if (sphasesizetimeline.equals("0")){ 
	    	 ibalkenbasisbreite = (int)((float)inormalphasesize*0.55);
	     }else if (sphasesizetimeline.equals("1")){ 
	    	 ibalkenbasisbreite = (int)((float)inormalphasesize*0.75);
	     }else if (sphasesizetimeline.equals("2")){
	    	 ibalkenbasisbreite = inormalphasesize;
	     }else if (sphasesizetimeline.equals("3")){
	    	 ibalkenbasisbreite = (int)((float)inormalphasesize*1.25);	
	     }else if (sphasesizetimeline.equals("4")){
	    	 ibalkenbasisbreite = (int)((float)inormalphasesize*1.55);	
	     }else{
	    	 ibalkenbasisbreite = inormalphasesize;
	     }
	     if (appprop.getsAppType().startsWith("WW2")){ 
	    	 ibalkenbasisbreite = (int) ((float)ibalkenbasisbreite*(float)1.2);
	     }
	     zoomhandler.setFbalkenbasisbreite(ibalkenbasisbreite);
	     if (yearandselector!=null){
		        String sWatermark = chronicapreferences.getPreferenceValue("watermark");
		        if (sWatermark==null){
		        	yearandselector.setShowwatermark(false);
		        }else{
			        // An empty or "1" watermark preference shows the watermark; a missing (null)
			        // value hides it.
			        if (sWatermark.equals("") || sWatermark.equals("1")){
			        	yearandselector.setShowwatermark(true);
			        }else{
			        	yearandselector.setShowwatermark(false);
			        }
		        }

	     }
	}
	
    /**
     * Multiplies the running factor by each pinch step and clamps it to 1..9. setZoom is called
     * only when the integer part changes, so the bitmap cache is not cleared on every scale event.
     * Example: 1.0 * 1.3 * 1.3 = 1.69 keeps level 1, and another 1.3 gives 2.197, which calls
     * setZoom(2).
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *=  detector.getScaleFactor();
            mScaleFactor = Math.max(1f, Math.min(mScaleFactor, 9.0f));
            int iScaleFactor = (int) mScaleFactor;
            if (iScaleFactor!=zoomhandler.iZoomstufe){
            	setZoom(iScaleFactor);
            }
            return true;
        }
    }
}
