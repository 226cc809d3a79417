/*
 * Keeps shared map view state in one instance: a pan offset and scale, plus layer on/off flags,
 * lists of map, theme and cache objects, and a pointer into HistoryData's event list.
 * setscreencoords and centerTo turn the offset and scale into a visible map rectangle and its
 * centre. setEventpointer moves the pointer to the event matching ActualDate's day, while
 * nextEvent and previousEvent step the pointer and move ActualDate together. The derived bounds
 * and centre change only when setscreencoords, centerTo or calculatecenter runs, so screen size
 * and scale must be set first.
 */
package ixmetec.chronicbrowser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MapManager {
	float fpixelperinch;

	// aktuelle Bildschirmkoordinaten xMin und xMax
	int screenXMax;
	int screenXMin;
	
	public final float undefinedLocation = 99999.0f;
	
	// Koordinaten des Objekts, das angefahren werden soll
	float ftargetlocation_lat;
	float ftargetlocation_long;
	
    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static MapManager instance = new MapManager();
    
    private float fLat=0.0f;
    public float getfLat() {
		return fLat;
	}

	public void setfLat(float fLat) {
		this.fLat = fLat;
	}

	public float getfLong() {
		return fLong;
	}

	public void setfLong(float fLong) {
		this.fLong = fLong;
	}

	private float fLong=0.0f;
    
    float scalex=1.0f;
    float scaley=1.0f;
    
    /**
     * Pan offsets in map units; setscreencoords negates them to get the left and top visible map
     * coordinates.
     */
    private int itranslatey=  -1593;
  	private int itranslatex = -2290;
 	private int iXCenter;
	private int iYCenter;
	int iscreen_ymin;
	int iscreen_ymax;  
    
    int iScreenWidth=0;
    
    float fvergroesserung=1.0f;
    
    boolean bshowhistoricalnames=true;
    
    boolean bcacheok=true;
    
    /**
     * Accessors hand these lists out by reference, so callers that change a returned list change
     * this manager's state.
     */
    public ArrayList<MapDef> alWorldObjects = new ArrayList<MapDef>();
    public ArrayList<Mapobject> alMapBorders = new ArrayList<Mapobject>();
    public ArrayList<MapDef> alGeoRivers = new ArrayList<MapDef>();
    public ArrayList<ThemeCacheIndex> alLoadThemeCacheList = new ArrayList<ThemeCacheIndex>();
    public ArrayList<ThemeCacheIndex> alLoadGeoCacheList = new ArrayList<ThemeCacheIndex>();
    public ArrayList<ThemeCacheIndex> alLoadWorldCacheList = new ArrayList<ThemeCacheIndex>();
    public ArrayList<ThemeCacheIndex> alLoadWorldCacheList_Prio2 = new ArrayList<ThemeCacheIndex>();
   public ArrayList<ThemeCacheIndex> alThemeCacheIndex = new ArrayList<ThemeCacheIndex>();
    public ArrayList<MapDef> alLoadMaplist = new ArrayList<MapDef>();
    public ArrayList<MapDef> alLoadTextlist = new ArrayList<MapDef>();
    public ArrayList<Theme> alLoadThemelist = new ArrayList<Theme>();
    public ArrayList<Theme> alLoadGeoThemelist = new ArrayList<Theme>();
    public ArrayList<MapDef> alLoadWorldlist = new ArrayList<MapDef>();
    public ArrayList<MapDef> alLoadBorderslist = new ArrayList<MapDef>();
    ArrayList<Csite> alMapSites = new ArrayList<Csite>();
    
    public ArrayList<ThemeCacheIndex> getAlLoadGeoCacheList() {
		return alLoadGeoCacheList;
	}

	public void setAlLoadGeoCacheList(ArrayList<ThemeCacheIndex> alLoadGeoCacheList) {
		this.alLoadGeoCacheList = alLoadGeoCacheList;
	}

	public ArrayList<Theme> getAlLoadGeoThemelist() {
		return alLoadGeoThemelist;
	}

	public void setAlLoadGeoThemelist(ArrayList<Theme> alLoadGeoThemelist) {
		this.alLoadGeoThemelist = alLoadGeoThemelist;
	}

	public ArrayList<Theme> getAlGeoThemes() {
		return alGeoThemes;
	}

	public void setAlGeoThemes(ArrayList<Theme> alGeoThemes) {
		this.alGeoThemes = alGeoThemes;
	}

	/**
	 * Stores only the raw pixel size; the visible bounds and centre stay as they were until
	 * setscreencoords, calculatecenter or centerTo runs.
	 */
	public void setScreenSizes(int iWidth, int iHeight) {
		iScreenHeight = iHeight;
		iScreenWidth = iWidth;
	}
    
    /**
     * Logs list sizes under one tag for debugging; alGeoThemes, alCorrections and the two geo load
     * lists are not included.
     */
    public void show_state() {
    	Log.v("DEBUG MapManager","alWorldObjects : " + alWorldObjects.size());
    	Log.v("DEBUG MapManager","alMapBorders : " + alMapBorders.size());
    	Log.v("DEBUG MapManager","alGeoRivers : " + alGeoRivers.size());
    	Log.v("DEBUG MapManager","alLoadThemeCacheList : " + alLoadThemeCacheList.size());
    	Log.v("DEBUG MapManager","alLoadWorldCacheList : " + alLoadWorldCacheList.size());
    	Log.v("DEBUG MapManager","alLoadWorldCacheList_Prio2 : " + alLoadWorldCacheList_Prio2.size());
    	Log.v("DEBUG MapManager","alThemeCacheIndex : " + alThemeCacheIndex.size());
    	Log.v("DEBUG MapManager","alLoadMaplist : " + alLoadMaplist.size());
    	Log.v("DEBUG MapManager","alLoadTextlist : " + alLoadTextlist.size());
    	Log.v("DEBUG MapManager","alLoadThemelist : " + alLoadThemelist.size());
    	Log.v("DEBUG MapManager","alThemes : " + alThemes.size());
    	Log.v("DEBUG MapManager","alLoadWorldlist : " + alLoadWorldlist.size());
    	Log.v("DEBUG MapManager","alLoadBorderslist : " + alLoadBorderslist.size());
    	Log.v("DEBUG MapManager","alMapSites : " + alMapSites.size());
    }
    /**
     * Although declared below the methods, these fields are initialised before the constructor
     * body runs, so show_state can read alThemes.size().
     */
    ArrayList<Theme> alThemes=new ArrayList<Theme>();
    ArrayList<Theme> alGeoThemes=new ArrayList<Theme>();
    ArrayList<Correction> alCorrections = new ArrayList<Correction>();
    int iScreenHeight=0;
	
	public MapManager(){
	}

	public boolean isBshowhistoricalnames() {
		return bshowhistoricalnames;
	}

	public void setBshowhistoricalnames(boolean bshowhistoricalnames) {
		this.bshowhistoricalnames = bshowhistoricalnames;
	}
	
	public static synchronized  MapManager getInstance(){
        return instance;
    }
	    /**
	     * Clone always throws, so cloning cannot yield a second copy of the shared state.
	     */
	    @Override
	    protected Object clone()
	                throws CloneNotSupportedException{
	        throw new CloneNotSupportedException("Clone is not allowed.");
	    }

	    public ArrayList<Correction> getAlCorrections() {
			return alCorrections;
		}

		public void setAlCorrections(ArrayList<Correction> alCorrections) {
			this.alCorrections = alCorrections;
		}
	    			
	public float getScalex() {
		return scalex;
	}

	public void setScalex(float scalex) {
		this.scalex = scalex;
	}

	public float getScaley() {
		return scaley;
	}

	public void setScaley(float scaley) {
		this.scaley = scaley;
	}

	public int getItranslatex() {
		return itranslatex;
	}

	public void setItranslatex(int itranslatex) {
		this.itranslatex = itranslatex;
	}

	public int getItranslatey() {
		return itranslatey;
	}

	public void setItranslatey(int itranslatey) {
		this.itranslatey = itranslatey;
	}
	
	public void calculatecenter() {
		
		// Negates itranslatex, as setscreencoords does. Example: translate -100, width 800,
		// scale 2 gives 100 + 400/2 = 300.
		this.setiXCenter(-itranslatex + (int) (iScreenWidth / scalex) / 2);
		this.setiYCenter(-itranslatey + (int) (iScreenHeight / scaley) / 2);
	}
	
	/**
	 * 
	 * @param x x to center to
	 * @param y y to center to
	 */
	public void centerTo(int x, int y) {
		// Chooses offsets that put map point (x, y) in the middle of the screen. Example: width
		// 800 and scalex 2 show 400 map units, so x 1000 gives itranslatex -(1000 - 200) = -800.
		// setscreencoords then yields screenXMin 800, screenXMax 1200 and centre 1000.
		itranslatex =-(x -  (int) (iScreenWidth / scalex) / 2);
				itranslatey = -(y - (int) (iScreenHeight / scaley) / 2);
		// Runs after both offsets change, because the visible bounds are derived from them.
		setscreencoords();
		setiXCenter(x);
		setiYCenter(y);
	}
	
	public float getFtargetlocation_lat() {
		return ftargetlocation_lat;
	}

	public void setFtargetlocation_lat(float ftargetlocation_lat) {
		this.ftargetlocation_lat = ftargetlocation_lat;
	}

	public float getFtargetlocation_long() {
		return ftargetlocation_long;
	}

	public void setFtargetlocation_long(float ftargetlocation_long) {
		this.ftargetlocation_long = ftargetlocation_long;
	}

	public int getiScreenHeight() {
		return iScreenHeight;
	}

	public void setiScreenHeight(int iScreenHeight) {
		this.iScreenHeight = iScreenHeight;
	}

	public int getiScreenWidth() {
		return iScreenWidth;
	}

	public void setiScreenWidth(int iScreenWidth) {
		this.iScreenWidth = iScreenWidth;
	}

	public float getFpixelperinch() {
		return fpixelperinch;
	}

	public void setFpixelperinch(float fpixelperinch) {
		this.fpixelperinch = fpixelperinch;
	}

	/**
	 * Index into HistoryData.getEvents(). nextEvent and previousEvent check bounds before stepping
	 * it, so they keep it within 0..size-1.
	 */
	int actualeventindex=0;
	    
	    public int getiActualEventpointer() {
	    	return actualeventindex;
	    	 
	    }
	    
	    public void setiActualEventpointer(int iActualEventpointer) {
	    	actualeventindex = iActualEventpointer;
	  	   
	    }

	    /**
	     * Layer switches that are only stored here; the accessors below read and write them
	     * unchanged.
	     */
	    private boolean bborders=false;
	    private boolean brivers=true;
		private boolean bcountries=true;
		boolean blegend=false;
		private boolean bworld=true;
		private boolean bactualborders=false;
		private boolean btexts=true;
		private boolean bsites=true;
		private boolean bevents=false;
		 
		public boolean isBcountries() {
			return bcountries;
		}

		public void setBcountries(boolean bcountries) {
			this.bcountries = bcountries;
		}

		public boolean isBrivers() {
			return brivers;
		}

		public void setBrivers(boolean brivers) {
			this.brivers = brivers;
		}

		public boolean isBlegend() {
			return blegend;
		}

		public void setBlegend(boolean blegend) {
			this.blegend = blegend;
		}

		public boolean isBworld() {
			return bworld;
		}

		public void setBworld(boolean bworld) {
			this.bworld = bworld;
		}

		public boolean isBborders() {
			return bborders;
		}

		public void setBborders(boolean bborders) {
			this.bborders = bborders;
		}
	
	    
	    /**
	     * isRivers, isCountries and isWorld and their setters use the same fields as the
	     * b-prefixed accessors, so both names give the same value.
	     */
	    public boolean isRivers() {
			return brivers;
		}

		public void setRivers(boolean rivers) {
			this.brivers = rivers;
		}

	    public boolean isCountries() {
			return bcountries;
		}

		public void setCountries(boolean countries) {
			this.bcountries = countries;
		}

		public boolean isWorld() {
			return bworld;
		}

		public void setWorld(boolean world) {
			this.bworld = world;
		}

	    public boolean isBactualborders() {
			return bactualborders;
		}

		public void setBactualborders(boolean bactualborders) {
			this.bactualborders = bactualborders;
		}

		public boolean isBtexts() {
			return btexts;
		}

		public void setBtexts(boolean btexts) {
			this.btexts = btexts;
		}

		public boolean isBsites() {
			return bsites;
		}

		public void setBsites(boolean bsites) {
			this.bsites = bsites;
		}

		public boolean isBevents() {
			return bevents;
		}

		public void setBevents(boolean bevents) {
			this.bevents = bevents;
		}

		/** setzt sichtbaren Bereich auf dem Bildschirm */ 
		public void setscreencoords(){			
			// The negated offset gives the top-left map coordinate, and screen size divided by
			// scale gives the visible extent. Example: itranslatex -500, width 1080 and scalex 1.5
			// give screenXMin 500 and screenXMax 500 + 720 = 1220.
			screenXMin=-itranslatex;
			screenXMax=-itranslatex+(int) (iScreenWidth / scalex);
			iscreen_ymin=-itranslatey;
			iscreen_ymax=-itranslatey+(int) (iScreenHeight / scaley);
			
			// The centre is the minimum plus half the truncated extent, the same formula
			// calculatecenter uses.
			this.setiXCenter(-itranslatex + (int) (iScreenWidth / scalex) / 2);
			this.setiYCenter(-itranslatey + (int) (iScreenHeight / scaley) / 2);
		}
		
		/** Sets Eventpointer to the position which fits to the actualdate. */
		public void setEventpointer(){
			
			// Starts from the current pointer rather than index 0, so after small date changes
			// only a few events are walked. Because each walk compares day ids one neighbour at a
			// time, the result lands next to the current day only when the list is in ascending
			// day-id order.
			int iActualDayID=ActualDate.getDayId();
			
			int iStartfrom=actualeventindex;
			List<Event> events=HistoryData.getEvents();
			Event e = HistoryData.getEvents().get(iStartfrom);
			
			 int iDayidEvent = e.getDayId();
			
			 if (iStartfrom > events.size()-1) {
				 actualeventindex=events.size()-1;
			 } else {
				if (iStartfrom < 0) {
					 iStartfrom=0;
				} else {
					// An event on exactly the current day keeps the pointer where it is.
					if (iDayidEvent == iActualDayID) {
						actualeventindex=iStartfrom;
					} else {
						if (iDayidEvent<iActualDayID) {
							// Moves forward until an event's day id reaches the current day or the
							// last index is reached. Example: with day ids 10, 20, 30 and current
							// day 25, starting at index 0, ids 10 and 20 are passed and the loop
							// stops on index 2.
							while ((iDayidEvent < iActualDayID) && (iStartfrom < events.size() -1)){
								// vom Startwert in Einzelschritten
								iStartfrom++;
								e = events.get(iStartfrom);
								iDayidEvent = e.getDayId();							
							}		
							
						} else {
						// der Startwert wäre bereits zu hoch und wird nun
						// herabgesetzt
							if (iDayidEvent > iActualDayID) {
								// Steps backward until an event is at or before the current day,
								// or index 0 is reached, then one step forward if that event is
								// before the current day. Example: day ids 10, 20, 30 and current
								// day 25 end on index 2 from index 0 and from index 2.
								while ((iDayidEvent > iActualDayID) && (iStartfrom != 0))
								{
									iStartfrom--;								
									e = events.get(iStartfrom);
									iDayidEvent = e.getDayId();							
								}											
								if ((iDayidEvent < iActualDayID) && (iStartfrom < events.size() -1)) {
									iStartfrom++;
								}
							}						
						}			
					}													
				}
			} 
			// Whichever branch ran, the pointer ends at iStartfrom.
			actualeventindex=iStartfrom;
		}
		
		/**
		 * Does nothing on the last event. Otherwise it either jumps the pointer and ActualDate to
		 * the next event's date, or, for years below 1000 with a gap over 100 years, moves the
		 * date with add100Year and advances the pointer only once the date is nearer the next
		 * event.
		 */
		public void nextEvent() {
			List<Event> events=HistoryData.getEvents();
			if (actualeventindex+1 < events.size())
			{
				int actualyear=ActualDate.getYear();
				Event actualevent=events.get(actualeventindex);
				Event nextevent=events.get(actualeventindex+1);
				boolean vor1000bc=false;
				 
				if (ActualDate.value().getYear() < 1000) {
					vor1000bc=true;
				}
				
				// Example: current year 300, current event year 200, next event year 500. The gap
				// of 200 exceeds 100, so add100Year runs and the two distances are compared. The
				// pointer moves only when the distance to the next event is smaller, and the date
				// is not reset to that event's date.
				if ( vor1000bc && (nextevent.getYear()-actualyear > 100)) {
					ActualDate.value().add100Year(); 
					int jahrabstandnext=nextevent.getYear() - ActualDate.getYear();
					int jahrabstandactual=ActualDate.getYear() - actualevent.getYear();
					if (jahrabstandnext < jahrabstandactual) {
						actualeventindex++;
					}
				}
				else {
					actualeventindex++;
					Event event=events.get(actualeventindex);
					ActualDate.setDate(event.getEventDate());
				}
			}	
		}
		
		/**
		 * Mirrors nextEvent in reverse: it does nothing at index 0. For years below 1000 with a
		 * previous event over 100 years back, it calls minus100Year and moves the pointer only
		 * when the date is nearer the previous event. Otherwise it steps back and sets ActualDate
		 * to that event's date.
		 */
		public void previousEvent() {
			List<Event> events=HistoryData.getEvents();
			if ((actualeventindex-1) >= 0)
			{
			
				int actualyear=ActualDate.getYear();
				Event actualevent=events.get(actualeventindex);
				Event previousevent=events.get(actualeventindex-1);
				boolean vor1000bc=false;
				if (ActualDate.value().getYear() < 1000) {
					vor1000bc=true;
				}
				
				// The gap is measured from the year read before minus100Year runs, and both
				// distances are measured after it runs.
				if ( vor1000bc && (actualyear - previousevent.getYear() > 100)) {
					ActualDate.value().minus100Year();
					int jahrabstandprevious = ActualDate.getYear() - previousevent.getYear();
					int jahrabstandactual=actualevent.getYear() - ActualDate.getYear();
					if (jahrabstandprevious < jahrabstandactual) {
						actualeventindex--;
					}
				}
				else {
					actualeventindex--;
					Event event=events.get(actualeventindex);
					ActualDate.setDate(event.getEventDate());
				}
			}	
		}
 
	public int getiXCenter() {
		return iXCenter;
	}

	public void setiXCenter(int iXCenter) {
		this.iXCenter = iXCenter;
	}

	public int getiYCenter() {
		return iYCenter;
	}

	public void setiYCenter(int iYCenter) {
		this.iYCenter = iYCenter;
	}

}
