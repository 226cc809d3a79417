/*
 * Holds screen metrics and the sizes derived from them as mostly static state behind a lazily
 * created singleton. getInstance with a Context and Display stores them and reads the screen
 * resolution; only the call that creates the instance derives density, diagonal inches, pixels per
 * centimetre, arrow length and phase height, and later calls keep those values. getMobileSize
 * buckets the diagonal, and phase height, phase text size and timeline button size scale with that
 * bucket. Other members are plain getters and setters, string resource lookup, and tables mapping
 * a text-size setting from 0 to 4 to an image percentage or WebView text size.
 */
package ixmetec.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import ixmetec.chronicbrowser.version.VersionService;

/**
 * Layout Class to calculate different sizings for text and images
 * 
 * 
 */
public class Layouts{


	/**
	 * Scale factors applied to phase height to get phase label text size.
	 */
	public static final float TEXTSCALEPHASE_MAX = 0.45f;
	public static final float TEXTSCALEPHASE_MIN = 0.28f;
	public static final float TEXTSCALEPHASE_NORMAL = 0.33f;


	/**
	 * Default event size relative to phase height.
	 */
	public static final float EVENT_PHASE_SIZE_RATIO = 1.4f;

    private Typeface tfww2;


    /**
     * Layouts internal instanceof Layouts() class for singleton.
	 * for general access to all layout settings
     */
    private static  Layouts layoutinstance=null; 
    
    /**
     * int screenWidth: Screen resolution width
     * int screenHeight: Screen resolution height
     */
    private static int iScreenHeight = 0;
    /**
     * Screen size, density, diagonal and pixels per centimetre below are filled in by getInstance
     * with a Context and Display.
     */
    private static int iScreenWidth = 0;
	static float  fDensityDpi = 0f;
	static double screenInches = 0.0d;
	static float pixelPerCm = 0f;

    /**
     * Application Context
     */
	private static Context context;
    
    /**
     * recources: application resource to get values from strings.xml
     */
	static Resources recources = null;
	
    /**
     * sPackageName: unique Packagename"
     */
	static String sPackageName = "";
	
    /**
     * display: the display used for metrics
     * fJahresZahlTextGroesse: Font size for year numbers
     */
	static Display display = null;
	 /**
	  * Default year-number font size until a setter replaces it.
	  */
	 static float fJahresZahlTextGroesse = 10f;
	
	private static final int yearLabelColor = Color.rgb(238, 221, 130);
	
	
	/**
	 * Default arrow length, replaced by the pixel length of 1 mm when the instance is first
	 * initialized.
	 */
	private static float arrowleninPixel = 6f;
	private static int iAnzahlZehntelGalleryHeight = 2;

    /**
     * background alternate flag!
     */
	boolean bnightreadingmode = false;

    private Typeface menutypeface;
    float textScalePhase = 0.3f;

	/**
	 * Default phase height in pixels until setPhaseHeight derives it from the screen.
	 */
	private static float phaseHeight=40f;

	/**
	 * The WWII edition enlarges phase text by a quarter, e.g. height 40 and scale 0.3 give 12, or
	 * 15 in that edition.
	 */
	public float getPhaseTextSize() {
		if(VersionService.isWWII())
			return phaseHeight*1.25f * textScalePhase;
		return phaseHeight * textScalePhase;
	}

	public float getDefaultNormalPhaseTextSize() {
		if(VersionService.isWWII())
			return phaseHeight*1.25f * TEXTSCALEPHASE_NORMAL;
		return phaseHeight * TEXTSCALEPHASE_NORMAL;
	}


	/**
	 * E.g. a phase height of 40 gives 56.
	 */
	public static float getDefaultEventSize() {
		return phaseHeight *EVENT_PHASE_SIZE_RATIO;
	}

    public static float getEventSizeSelected() {
        return phaseHeight *4f;
    }

	/**
     * Gets the layout instance.
	 *
     * @return Layouts 'instance'
     */
    public static Layouts getInstance(){
    	// This accessor creates the instance without reading any metrics; if it runs first, the
    	// later initializing getInstance call finds an instance and skips deriving the metrics.
    	if(layoutinstance == null){
    		layoutinstance = new Layouts();
    	}
    	
    	return layoutinstance;
    }
    

    /**
     * Half of a fraction of a centimetre chosen by screen bucket, capped by the shorter screen
     * side, e.g. a 4.6 inch 480 dpi screen gives (int)(0.3937 * 0.65 * 480) / 2 = 61, capped to
     * 1080 / 19 = 56.
     */
    public int getTimeLineButtonsSizeinPixel()
    {
		int iWidth;

		MobileSize bm = getMobileSize();

            if(bm == MobileSize.INCH_5_SMALLER)
			{
					iWidth = (int) (0.39370078f * 0.65 * fDensityDpi) / 2;
            } else if(bm == MobileSize.INCH_7_SMALLER) {
					iWidth = (int)(0.39370078f * 0.8 * fDensityDpi)/2;
            } else if(bm == MobileSize.INCH_10_SMALLER){
					iWidth = (int)(0.39370078f * fDensityDpi)/2;
                } else {
					iWidth = (int)(0.39370078f * fDensityDpi)/2; //fDensityDpi in dots per inch --> dots per centimetre
				}



		// Reads the display stored by getInstance, so it needs that call first.
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int iHeight = metrics.heightPixels;
		int iWidthM = metrics.widthPixels;
        // at most a 19th of the shorter screen side
        int iMaxWidth = (int) (((iHeight > iWidthM)?iWidthM:iHeight) / 19f);

		// The cap is applied only when it is positive.
		return (iWidth > iMaxWidth && iMaxWidth > 0) ? iMaxWidth : iWidth;

	}

    /**
     * Setting 2 and any unknown value fall through to 150.
     */
    public static int getTextImageSizeFromTextSize(int value)
    {
        switch (value)
        {
            case 0: return 90;
            case 1: return 120;
            case 3: return 180;
            case 4: return 200;
            default:
                return 150; // default

        }
    }

    /**
     * Settings 0 and 1 both map to SMALLEST.
     */
    public static WebSettings.TextSize getWebSettingsTextSizeFromTextSize(int value)
    {
        switch (value)
        {
            case 0: return WebSettings.TextSize.SMALLEST;
            case 1: return WebSettings.TextSize.SMALLEST;
            case 2: return WebSettings.TextSize.NORMAL;
            case 3: return WebSettings.TextSize.LARGER;
            case 4: return WebSettings.TextSize.LARGEST;
            default:
                return WebSettings.TextSize.NORMAL; // default

        }
    }



	public static int getiScreenHeight() {
		return iScreenHeight;
	}

	public static int getScreenSizeLongSide()
	{
		if(getiScreenWidth()>getiScreenHeight())
		{
			return getiScreenWidth();
		}
		else
			return getiScreenHeight();
	}

	public static int getiScreenWidth() {
		return iScreenWidth;
	}
	public static void setiScreenWidth(int iScreenWidth) {
		Layouts.iScreenWidth = iScreenWidth;
	}

	public static double getScreenInches()
	{
		return screenInches;
	}




	public static float getfDensityDpi() {
		return fDensityDpi;
	}


	/**
	 * Context must be assigned before setScreenResolution, which reads it.
	 */
	public static Layouts getInstance(Context context, Display display, Resources res, String sPackageName, String manufacturer)
	{
        Layouts.context = context;
	    setScreenResolution();
        Layouts.display = display;
        if(layoutinstance == null){
            layoutinstance = new Layouts();

            recources = res;
            Layouts.sPackageName = sPackageName;

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            fDensityDpi= (float)metrics.densityDpi;
            screenInches = getScreenInches(display);

            // Dots per inch times centimetres per inch, rounded to nearest, e.g. 480 dpi gives
            // 189.47 + 0.5, truncated to 189.
            pixelPerCm = (int) (getfDensityDpi() * 0.39370078f + 0.5);
            arrowleninPixel = getPixelfromMilimeter(1,res);
            // Runs last because it depends on both screenInches and pixelPerCm.
            setPhaseHeight();

        }
		return layoutinstance;
	}

	/**
	 * Reads the default display from the WindowManager rather than the stored display.
	 */
	public static void setScreenResolution()
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		setiScreenHeight(displaymetrics.heightPixels);
		setiScreenWidth(displaymetrics.widthPixels);
	}

	/**
	 * Diagonal in inches from pixel sizes and density, e.g. 1080x1920 at 480 dpi gives sqrt(2.25²
	 * + 4²) ≈ 4.59.
	 */
	public static double getScreenInches(Display display)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
        double diagonalInches = Math.sqrt(Math.pow((double)metrics.widthPixels/metrics.densityDpi,2) + Math.pow((double)metrics.heightPixels/metrics.densityDpi,2));
		return diagonalInches;
	}


    
    /**
     * @return the fJahresZahlTextGroesse: font size for year numbers
     *
     */
	public static float getfJahresZahlTextGroesse() {
		return fJahresZahlTextGroesse;
	}
	  /**
     * Gets the string- resource by name.
     * getStringResourceByName: helper method to get strings from strings.xml
     * 
     * @param _sName
     *            is name for the string-ressource which should be read
     * @return the string- content from the string-resource
     */
    public static String getStringResourceByName(String _sName) {
		// Any failure, including an unknown name or resources not yet set by getInstance, returns
		// a "String not found" message instead of throwing.
		String sReturn;
		try {
			//get from string.xml
			int resourceId = recources.getIdentifier(_sName, "string", sPackageName);
			//and check if there is a string 
			sReturn = recources.getString(resourceId);
		} catch (Exception e) {
			sReturn = "String not found for'" + _sName + "'";
		}
		return sReturn;
	}
  
    /**
     * Gets the string- resource by name.
     * getStringResourceByName: helper method to get strings from strings.xml
     * 
     * @param _sName is name for the string-ressource which should be read
     * @return the string- content from the string-resource
     */
	static String getStringResourceByName(String _sName, Resources res, String _sPackage) {
		// Same lookup with caller-supplied resources and package, so it does not rely on the
		// stored ones.
		String sReturn;
		try {
			//get from string.xml
			int resourceId = res.getIdentifier(_sName, "string", _sPackage);
			//and check if there is a string 
			sReturn = res.getString(resourceId);
		} catch (Exception e) {
			sReturn = "String not found for'" + _sName + "'";
		}
		return sReturn;
	}
    /**
     * Sets the fJahresZahlTextGroesse
     * 
     * @param fJahresZahlTextGroesse New font size for year numbers
     */
	public void setfJahresZahlTextGroesse(float fJahresZahlTextGroesse) {
		Layouts.fJahresZahlTextGroesse = fJahresZahlTextGroesse;
	}
	
	    /**
     * Sets the screen height
     * @param iScreenHeight Actual height of screen
     */
	public static void setiScreenHeight(int iScreenHeight) {
		Layouts.iScreenHeight = iScreenHeight;
	}

	
	public void setMenutypeface(Typeface menutypeface) {
		this.menutypeface = menutypeface;
	}

	public static int getYearLabelColor() {
		return yearLabelColor;
	}

	private float getTextScalePhase() {
		return textScalePhase;
	}

	public void setTextScalePhase(float textScalePhase) {
		this.textScalePhase = textScalePhase;
	}

	/**
	 * Truncates the stored value to an int.
	 */
	public static int getPixelPerCm() {
		return (int)pixelPerCm;
	}

	public static float getArrowleninPixel() {
		return arrowleninPixel;
	}

	public static int getiAnzahlZehntelGalleryHeight()
	{
		return iAnzahlZehntelGalleryHeight;
	}

	public static float getPixelfromMilimeter(float float1, Resources res)
	{
			DisplayMetrics metrics = res.getDisplayMetrics();
			float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, float1, metrics);

			return fpx;
	}

	public boolean isBnightreadingmode() {
		return bnightreadingmode;
	}

	public void setBnightreadingmode(boolean bnightreadingmode) {
		this.bnightreadingmode = bnightreadingmode;
	}

    public Typeface getTfww2() {
        return tfww2;
    }

    public void setTfww2(Typeface tfww2) {
        this.tfww2 = tfww2;
    }

	int iTimeTableHeight = 0;


	public int getiTimeTableHeight() {
		return iTimeTableHeight;
	}

	public void setiTimeTableHeight(int iTimeTableHeight) {
		this.iTimeTableHeight = iTimeTableHeight;
	}

	float yearMargins = 30f;

	public float getYearMargins() {
		return yearMargins;
	}

	public void setYearMargins(float yearMargins) {
		this.yearMargins = yearMargins;
	}

	/**
	 * Half a centimetre scaled by 1.0, 1.1, 1.2 or 1.3 by screen bucket, e.g. 189 px/cm on a 4.59
	 * inch screen gives 94.5.
	 */
	private static void setPhaseHeight() {
		MobileSize mobileSize = Layouts.getMobileSize();

		if(mobileSize == MobileSize.INCH_5_SMALLER)
			phaseHeight = pixelPerCm * 0.5f * 1f;
		else if(mobileSize == MobileSize.INCH_7_SMALLER)
			phaseHeight = pixelPerCm * 0.5f * 1.1f;
		else if(mobileSize == MobileSize.INCH_10_SMALLER)
			phaseHeight = pixelPerCm * 0.5f * 1.2f;
		else
			phaseHeight = pixelPerCm * 0.5f * 1.3f;

	}

    public float getPhaseHeight() {
        return phaseHeight;
    }

	/**
	 * The local named dpi holds the diagonal in inches: below 5.1, up to 7.1, up to 11, or larger.
	 */
	public static MobileSize getMobileSize()
	{
		MobileSize mobileSize;
		double dpi = Layouts.getScreenInches();
		if(dpi < 5.1)
			mobileSize = MobileSize.INCH_5_SMALLER;
		else if(dpi <= 7.1)
			mobileSize = MobileSize.INCH_7_SMALLER;
		else if(dpi <=11)
			mobileSize = MobileSize.INCH_10_SMALLER;
		else
			mobileSize = MobileSize.BIG;
		return mobileSize;
	}

    private float timelineYearRange = 120f;

    public float getTimelineYearRange() {
        return timelineYearRange;
    }

    public void setTimelineYearRange(float timelineYearRange) {
        this.timelineYearRange = timelineYearRange;
    }
}
