/*
 * Holds the app-wide configuration in one singleton that is created when the class loads. The
 * configuration covers file names, server folders, year ranges, zoom limits, storage paths and
 * language choices. The constructor sets defaults, fills the supported-language list for the
 * build's app type, then picks the app language from the device. resetProperties rewrites most
 * values for a given AppType and language. It picks a storage root by probing candidate mount
 * points, first for an existing installation and then for the most free space, and derives the
 * database and image folders from that root. The map source type is kept in preferences through
 * PreferenceService and changes the database file name that getDatabaseName reports.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.helpers.LanguageHelper;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

/**
 * Contains all settings
 * 
 */
public class AppProperties {

	/**
	 * Built when the class is first used, so the constructor runs then, including its
	 * device-language lookup and PreferenceService creation; getInstance only hands back this
	 * object.
	 */
	private static AppProperties instance = new AppProperties();
	
	
	/* Activites in general */
	private boolean bsipro;
	/**
	 * sPackageName stays "" until resetProperties assigns a name for the app type; the fallback
	 * branch sets it back to "".
	 */
	private String sPackageName, sImageExtension, oldVersionFile;
	public String getOldVersionFile() {
		// Only the MAP and MAP_TEST branches of resetProperties assign this field, e.g.
		// "fullversions_en.txt" for English. Otherwise it keeps "" or whatever an earlier call or
		// the setter left.
		return oldVersionFile;
	}

	public void setOldVersionFile(String oldVersionFile) {
		this.oldVersionFile = oldVersionFile;
	}

	/*which files to update in case of Map version*/
	private String databaseName, sDatabasezip, sDatabasename2upgrade, imagePack, infoFile, webfilesURI, bookmarkFile, imageUpgradeMapsPack;
	/**
	 * timelineArranger, bEditTexts and bEditCities get no value in the constructor, so they start
	 * false until a setter (or the MAP_TEST branch for the edit flags) changes them.
	 */
	private boolean timelineArranger, bMessagehandler, isDebugVersion, bEditTexts, bEditCities, bloadphases, allowWikipediaLinks;
	private String popupmessage, appLanguage;  
	//Times for displaying the event fait are configured here
	/** Initial Timerangeshown*/
	private int iInitYearRange;
	/** Start of first phase */
	private int iStartYear;
	/** years which must at least shown when zooming in*/
	private int iZoommin;
	/** years which may shown when zooming out*/
	private int iZoommax;
	

	/** from when on events exists*/
	private int iYearfrom;
	/** to wen events exists*/
	private int iYearto;
	
	private float laltidude, longidude;
	
	/**
	 * Default server base. resetProperties uses it as the fallback for the system property and as
	 * the prefix it swaps out of webfilesURI.
	 */
	private static final String WEBFILES_URI_MAIN = "http://history-app.example/android/history_browser/";
	/** The system property chronica.webfilesURIMain points the content URIs at another server. */
	private String webfilesURIMain = WEBFILES_URI_MAIN;
	/**
	 * Appended to webfilesURIMain to form webfilesURI for the TIMELINE and MAP app types.
	 */
	private String webfolderWgFullVersion = "voll/"; 
	/**
	 * imagesPath and databasePath are recomputed from historyBrowserPath at the end of
	 * resetProperties; setHistoryBrowserPath alone does not update them.
	 */
	private String imagesPath;
	private String databasePath;
	private int iBalkenlaengelesbarkeitinJahre;
	private int iGCQueueSize;
	
	
	private String versionenFile, storagePath, historyBrowserPath;
	/**
	 * Candidate storage roots in insertion order. Entries added through addnewPath are kept free
	 * of duplicates. The list persists across getRightLocation calls, so candidates accumulate;
	 * setAlPathes replaces it wholesale without that duplicate check.
	 */
	List<String> alPathes = new ArrayList<String>();
	
	private List<String> supportedLanguages = new ArrayList<String>();

    /**
     * Stays null until the first resetProperties call assigns it from
     * TimelineArrangerConfigFactory.
     */
    private TimelineArrangerConfig timelineArrangerConfig;
	
	/**
	 * Backs getSourceType and setSourceType, which makes getDatabaseName depend on it.
	 */
	private final PreferenceService preferenceService;
    /**
     * Fixed marker string; nothing in this class changes it after the constructor.
     */
    private String reloadEventPhaseCacheMarker;

	public static synchronized AppProperties getInstance(){
		return instance;
	}

	protected Object clone() throws CloneNotSupportedException {
	    // Refusing clone keeps the shared instance from being duplicated through Object.clone.
	    throw new CloneNotSupportedException("Clone is not allowed.");
	}
	
	
	public boolean isbEditTexts() {
		return bEditTexts;
	}

	public void setbEditTexts(boolean bEditTexts) {
		this.bEditTexts = bEditTexts;
	}

	public boolean isbEditCities() {
		return bEditCities;
	}

	public void setbEditCities(boolean bEditCities) {
		this.bEditCities = bEditCities;
	}
	public boolean isBloadphases() {
		return bloadphases;
	}

	public void setBloadphases(boolean bloadphases) {
		this.bloadphases = bloadphases;
	}
	
	
	public AppProperties(){
		//Initialisierungen
		//defaults
		alPathes = new ArrayList<String>();
		// These defaults place everything under "/sdcard" until resetProperties replaces
		// storagePath with a probed location.
		sPackageName = "";
		storagePath = "/sdcard";
		historyBrowserPath = storagePath +"/historybrowser/";
		
		/*All DB and content file names should be unique for given appversion*/
		bMessagehandler = false;
		imageUpgradeMapsPack = "upgrade2maps_images_en.zip";
		databaseName = "historydb11.db";
		sDatabasename2upgrade = "";
		sDatabasezip = "historydb11.zip";
		imagePack = "images.zip";
		webfilesURI = ""; 
		infoFile = "demoinfo.txt";
		sImageExtension = "jpa";
		versionenFile = "versions.txt";
		imagesPath =  historyBrowserPath + "images/";
		databasePath = historyBrowserPath + "db/"; //offline
		iGCQueueSize = 50;
        reloadEventPhaseCacheMarker = "VERSION2020";
		iInitYearRange = 150; // years to be shown when app start
		iStartYear = 0;
		iYearfrom = 0; //Begin zusammen mit Registrierungsdaten verwenden
		iYearto = 0; //Begin zusammen mit Registrierungsdaten verwenden
		iZoommin = 30;
		iZoommax = 300;
		iBalkenlaengelesbarkeitinJahre = 180;
		isDebugVersion = false;
		bloadphases = true;
		oldVersionFile = "";
		
		popupmessage = "popupmessage.txt";
		appLanguage = "";
		bookmarkFile = "bookmarks.txt";
		bsipro=false;
        allowWikipediaLinks = true;

		laltidude = 47.44f;
		longidude = 8.36f;
		
		// The order matters: setAppLanguage checks membership in supportedLanguages. Run against
		// an empty list, it would fall back to "en" for every device.
		setSupportedLanguages();
		setAppLanguage();
        // Created last, so getSourceType and getDatabaseName must not be reached from the
        // constructor steps above, where preferenceService is still null.
        preferenceService = new PreferenceService(this);
	}
	
    public TimelineArrangerConfig getTimelineArrangerConfig() {
        // Returns null until resetProperties has run at least once.
        return timelineArrangerConfig;
    }

    public String getReloadEventPhaseCacheMarker(){
        return reloadEventPhaseCacheMarker;
    }

	public boolean isDebugVersion() {
		return isDebugVersion;
	}

	public void setDebugVersion(boolean isDebugVersion) {
		this.isDebugVersion = isDebugVersion;
	}

	public List<String> getAlPathes() {
		// Returns the live list, so a caller's changes also affect later getRightLocation
		// searches.
		return alPathes;
	}

	public void setAlPathes(ArrayList<String> alPathes) {
		this.alPathes = alPathes;
	}

	public boolean isBsipro() {
		return bsipro;
	}

	public void setBsipro(boolean bsipro) {
		this.bsipro = bsipro;
	}

	public String getsPackageName() {
		return sPackageName;
	}

	public void setsPackageName(String sPackageName) {
		this.sPackageName = sPackageName;
	}


	public String getImageUpgradeMapsPack() {
		return imageUpgradeMapsPack;
	}

	public void setImageUpgradeMapsPack(String imageUpgradeMapsPack) {
		this.imageUpgradeMapsPack = imageUpgradeMapsPack;
	}

	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public boolean isbMessagehandler() {
		return bMessagehandler;
	}

	public void setbMessagehandler(boolean bMessagehandler) {
		this.bMessagehandler = bMessagehandler;
	}

	public String getsImageExtension() {
		return sImageExtension;
	}

	public void setsImageExtension(String sImageExtension) {
		this.sImageExtension = sImageExtension;
	}

	public int getiBalkenlaengelesbarkeitinJahre() {
		return iBalkenlaengelesbarkeitinJahre;
	}

	public void setiBalkenlaengelesbarkeitinJahre(int iBalkenlaengelesbarkeitinJahre) {
		this.iBalkenlaengelesbarkeitinJahre = iBalkenlaengelesbarkeitinJahre;
	}

	public float getLaltidude() {
		return laltidude;
	}

	public void setLaltidude(float laltidude) {
		this.laltidude = laltidude;
	}

	public float getLongidude() {
		return longidude;
	}

	public void setLongidude(float longidude) {
		this.longidude = longidude;
	}

	public int getiInitYearRange() {
		return iInitYearRange;
	}

	public void setiInitYearRange(int iInitYearRange) {
		this.iInitYearRange = iInitYearRange;
	}

	public String getAppLanguage() {
		return appLanguage;
	}

	public void setAppLanguage(String appLanguage) {
		this.appLanguage = appLanguage;
	}

	public String getPopupmessage() {
		return popupmessage;
	}

	public void setPopupmessage(String popupmessage) {
		this.popupmessage = popupmessage;
	}

	public int getiYearfrom() {
		return iYearfrom;
	}

	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}

	public int getiYearto() {
		return iYearto;
	}

	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}

	
	public int getiStartYear() {
		return iStartYear;
	}

	public void setiStartYear(int iStartYear) {
		this.iStartYear = iStartYear;
	}
	
	public int getiGCQueueSize() {
		return iGCQueueSize;
	}

	public void setiGCQueueSize(int iGCQueueSize) {
		this.iGCQueueSize = iGCQueueSize;
	}

	/**
	 * Gets the filenames in an arraylist from the given directory
	 * 
	 * @param dirPath directory to list
	 * @return names of the files (not directories) in the directory
	 */
	public List<String> getFilesfrom(String dirPath){
		// Collects only non-directory entries, as bare names without the directory prefix, in the
		// order File.listFiles returns them, which is not guaranteed sorted.
		ArrayList<String> filesUnderPath = new ArrayList<String>();
        File f = new File(dirPath);
        File[] files = f.listFiles();
        for (File inFile : files) 
        {
            if (!inFile.isDirectory()) 
            {
                filesUnderPath.add(inFile.getName()); 
            }
        }
		return filesUnderPath;
	}
	
	/**
	 * To deliver the list of supported languages (the list depends on app version; demo reduced version)
	 * @return list of supported languages
	 */
	public List<String> getSupportedLanguages() {
		return supportedLanguages;
	}

	public void setSupportedLanguages() {
        // The app type comes from VersionService, not from resetProperties' argument, so this list
        // reflects the installed build.
        AppType appType = VersionService.getAppType();

		// Clearing first lets repeated calls rebuild the list without duplicate entries.
		supportedLanguages.clear();
        // Every type starts from de, en, es and fr. TIMELINE_DEMO adds it; the other listed full
        // and test types add it and ru. WW2 and WW2_TEST replace the list with en and de. Unlisted
        // types such as MAP_DEMO reach the default case and keep the four base languages.
        supportedLanguages.add("de");
        supportedLanguages.add("en");
        supportedLanguages.add("es");
        supportedLanguages.add("fr"); //Dates in registry contain must be changed accordingly if registry will have data
		switch (appType) {
            case TIMELINE_DEMO:
                    supportedLanguages.add("it");
                    break;
            case TIMELINE_DEMO_TEST: //Test demo
                    supportedLanguages.add("it");
                    supportedLanguages.add("ru");
                    break;
            case MAP_DEMO_TEST: //Test demo
                    supportedLanguages.add("it");
                    supportedLanguages.add("ru");
                    break;
            case TIMELINE: //full Wg
                    supportedLanguages.add("it");
                    supportedLanguages.add("ru");
                    break;
            case TIMELINE_TEST:
                    supportedLanguages.add("it");
                    supportedLanguages.add("ru");
                    break;
            case MAP: //full Wg
                    supportedLanguages.add("it");
                    supportedLanguages.add("ru");
                    break;
            case MAP_TEST:
                    supportedLanguages.add("it");
                    supportedLanguages.add("ru");
                    break;
            case WW2: 
                    supportedLanguages.clear();
                    supportedLanguages.add("en");
                    supportedLanguages.add("de");
                    break;
            case WW2_TEST:
                    supportedLanguages.clear();
                    supportedLanguages.add("en");
                    supportedLanguages.add("de");
                    break;
            default: 
                    break;                    
		}
	}

	/**
	 * Which language is used in the app is dependent of the mobile devices language settings
	 * and app appType.
	 *	
	 * @return the language which shall be used w/o restart the app
	 */
	public String setAppLanguage(){
		// Example: device language "ru" on a TIMELINE_DEMO build is not in the list (de, en, es,
		// fr, it), so appLanguage becomes "en". The stored value is also returned.
		String sLang = LanguageHelper.getDeviceLanguage();
		if (supportedLanguages.contains(sLang)) { //Picks the language of the mobile phone
			appLanguage = sLang;
		}
		else {//English as fallback		
			appLanguage = "en";
		}
		return appLanguage;
	}
	
	/**
	 * Depending on appType and language setted, sets variables for adressing the right online resources
	 * 
	 * @param appType appType
	 * @param sLanguage language
	 */
	public void resetProperties(AppType appType, String sLanguage){
		// sLanguage is stored as given, without a check against supportedLanguages, and it must
		// not be null because of the equals call below.
		appLanguage = sLanguage;		
		// The system property is read on every call, so changing it takes effect at the next
		// reset.
		webfilesURIMain = System.getProperty("chronica.webfilesURIMain", WEBFILES_URI_MAIN);
		// These shared values are reset on every call. Fields not reset here, such as
		// bookmarkFile, oldVersionFile, sDatabasename2upgrade, imageUpgradeMapsPack and the
		// boolean flags, keep their earlier value unless the chosen branch assigns them.
		versionenFile = "versions.txt";
		imagePack = "images.zip";
		infoFile = "demoinfo.txt";
		popupmessage = "popupmessage.txt";
		databaseName = "historydb11.db";
		sDatabasezip =  "historydb11.zip";
		iYearfrom = -10000;
		
		String sLanguagePostfix = "";
		// German is the unsuffixed base naming: "de" gives "", "fr" gives "_fr". TIMELINE with
		// "fr" thus yields "historydb11_fr.db", "fullversions_fr.txt" and "bookmarkswg_fr.txt".
		if (!sLanguage.equals("de")) sLanguagePostfix = "_" + sLanguage;
		if (appType==AppType.TIMELINE_DEMO ){
				sPackageName = "ixmetec.chronicbrowser";
				infoFile = "demoinfo" + sLanguagePostfix + ".txt";
				// In each branch versionenFile is assigned before getRightLocation, because that
				// method looks for this file under the storage folder to recognise an existing
				// installation.
				versionenFile = "demoversions" + sLanguagePostfix + ".txt";
				databaseName = "historydb11" + sLanguagePostfix + ".db";
				sDatabasezip =  "historydb11" + sLanguagePostfix + ".zip";
				imagePack = "images" + sLanguagePostfix + ".zip";
				webfilesURI = "http://history-app.example/android/history_browser/demo/";
				iInitYearRange = 160; //in demo version strategy phases are not shown
				iYearfrom = -10000;
				iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
				iStartYear = 1709; //No events before
				iGCQueueSize = 100;
				iBalkenlaengelesbarkeitinJahre = 180;
				iZoommin = 30;
				iZoommax = 300;
				bookmarkFile = "bookmarkswgd.txt";
				// The chosen root feeds historyBrowserPath, from which databasePath and imagesPath
				// are derived after the branches.
				storagePath = getRightLocation("historybrowser", versionenFile);
				historyBrowserPath = storagePath +"/historybrowser/";
				// Language overrides come after the base start year, e.g. "es" moves it from 1709
				// to 1698.
				if (appLanguage.equals("es")) iStartYear = 1698; //Spain starts earlier
				if (appLanguage.equals("fr")) iStartYear = 1708;
			}

		else if (appType==AppType.MAP_DEMO ){
			// MAP_DEMO uses the map database names ("historydb11_maps...") and a later start year,
			// but shares the demo server folder and bookmark file with TIMELINE_DEMO.
			sPackageName = "ixmetec.chronicbrowser_wgd_maps";
			infoFile = "demoinfo" + sLanguagePostfix + ".txt";
			versionenFile = "demoversionsmaps" + sLanguagePostfix + ".txt";
			databaseName = "historydb11_maps" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11_maps" + sLanguagePostfix + ".zip";
			imagePack = "images" + sLanguagePostfix + ".zip";
			webfilesURI = "http://history-app.example/android/history_browser/demo/";
			iInitYearRange = 160;
			iYearfrom = -10000;
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
			iStartYear = 1770;
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswgd.txt";
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser/";
			if (appLanguage.equals("es")) iStartYear = 1698; //Spain starts earlier
			if (appLanguage.equals("fr")) iStartYear = 1708;
		}
		
		
		else if (appType==AppType.MAP_DEMO_TEST ){
			// Same values as MAP_DEMO except the package name and the test demo server folder.
			sPackageName = "ixmetec.chronicbrowser_wgd_maps_test";
			infoFile = "demoinfo" + sLanguagePostfix + ".txt";
			versionenFile = "demoversionsmaps" + sLanguagePostfix + ".txt";
			databaseName = "historydb11_maps" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11_maps" + sLanguagePostfix + ".zip";
			imagePack = "images" + sLanguagePostfix + ".zip";
			webfilesURI = "http://history-app.example/android/history_browser/testdemo/";
			iInitYearRange = 160;
			iYearfrom = -10000;
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
			iStartYear = 1770;
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswgd.txt";
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser/";
			if (appLanguage.equals("es")) iStartYear = 1698; //Spain starts earlier
			if (appLanguage.equals("fr")) iStartYear = 1708;
		}

		else if (appType==AppType.TIMELINE_DEMO_TEST ){
			// Unlike the other demo branches, this one has no language-specific start year and
			// also switches isDebugVersion on.
			sPackageName = "ixmetec.chronicbrowser_wgd_test";
			webfilesURI = "http://history-app.example/android/history_browser/testdemo/";
			infoFile = "demoinfo" + sLanguagePostfix + ".txt";
			versionenFile = "demoversions" + sLanguagePostfix + ".txt";
			iGCQueueSize = 100;
			databaseName = "historydb11" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11" + sLanguagePostfix + ".zip";
			imagePack = "images" + sLanguagePostfix + ".zip";
			iInitYearRange=160; //in demo version strategy phases are not shown
			iYearfrom = -10000;
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
			iStartYear =  1708;
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 180; 
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswgd.txt";
			bMessagehandler = false;
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser/";
			isDebugVersion = true;
		}
		else if (appType==AppType.WW2_TEST ){
			// Both WW2 branches use their own "historybrowser_ww2" folder and a much finer year
			// scale: an initial range of 3 years, zoom limits of 1 to 10 years and a readability
			// bar length of 1.
			sPackageName = "ixmetec.chronicbrowser_ww2_en_test";
			databaseName = "history_ww2" + sLanguagePostfix + ".db";
			sDatabasezip =  "history_ww2" + sLanguagePostfix + ".zip";
			webfilesURI = "http://history-app.example/android/history_browser/ww2_test/";
			infoFile = "infoww2" + sLanguagePostfix + ".txt";
			versionenFile = "versionsww2" + sLanguagePostfix + ".txt";
			imagePack = "images_ww2" + sLanguagePostfix + ".zip";
			iInitYearRange= 3; 
			iStartYear = 1942; 
			iYearfrom = 1910;
			iYearto = 2010; 
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 1;
			iZoommin = 1;
			iZoommax = 10;
			bookmarkFile = "bookmarksww2.txt";
			storagePath = getRightLocation("historybrowser_ww2", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser_ww2/";
			isDebugVersion = true;
		}
		
		else if (appType==AppType.WW2 ){
			sPackageName = "ixmetec.chronicbrowser_ww2_en";
			databaseName = "history_ww2" + sLanguagePostfix + ".db";
			sDatabasezip =  "history_ww2" + sLanguagePostfix + ".zip";
			webfilesURI = "http://history-app.example/android/history_browser/ww2_full/";
			infoFile = "infoww2.txt";
			versionenFile = "versionsww2" + sLanguagePostfix + ".txt";
			imagePack = "images_ww2" + sLanguagePostfix + ".zip";
			iInitYearRange= 3; 
			iStartYear = 1942; 
			iYearfrom = 1910;
			iYearto = 2006; 
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 1;
			iZoommin = 1;
			iZoommax = 10;
			bookmarkFile = "bookmarksww2.txt";
			storagePath = getRightLocation("historybrowser_ww2", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser_ww2/";
		}
		
		else if (appType==AppType.TIMELINE_TEST){
			// Test variant of TIMELINE: a test server folder, bsipro forced false, debug on and a
			// "_test" bookmark file name.
			sPackageName = "ixmetec.chronicbrowser_wg_en_test";
			bsipro=false;
			webfilesURI = "http://history-app.example/android/history_browser/test/";
			infoFile = "fullinfo" + sLanguagePostfix + ".txt";
			versionenFile = "fullversions" + sLanguagePostfix + ".txt";
			iGCQueueSize = 100;
			databaseName = "historydb11" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11" + sLanguagePostfix + ".zip";
			imagePack = "images" + sLanguagePostfix + ".zip";
			iInitYearRange = 160; 
			iYearfrom = -12000;
			iYearto = 3000;
			iStartYear =  1712; 
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswg" + sLanguagePostfix + "_test.txt";
			bMessagehandler = false;
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser/";
			isDebugVersion = true;
		}
				
		else if (appType==AppType.TIMELINE){
			sPackageName = "ixmetec.chronicbrowser_wg_en";
			// bsipro is set true only by TIMELINE and MAP. The test types set it false, and the
			// others leave its previous value.
			bsipro=true;
			// Built from the configured base, so the replace step after the branches leaves it
			// unchanged.
			webfilesURI = webfilesURIMain + webfolderWgFullVersion;
			infoFile = "fullinfo"+ sLanguagePostfix + ".txt";
			versionenFile = "fullversions" + sLanguagePostfix + ".txt"; //check hosted file
			iGCQueueSize = 100;
			databaseName = "historydb11" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11" + sLanguagePostfix + ".zip";
			imagePack = "images" + sLanguagePostfix + ".zip";
			iInitYearRange = 160; 
			iYearfrom = -12000;
			iYearto = 3000;
			iStartYear =  1712; 
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswg" + sLanguagePostfix + ".txt";			
			bMessagehandler = false;
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath + "/historybrowser/";
			// German builds of TIMELINE start at 1720 instead of 1712.
			if ((appLanguage.equals("de")))  iStartYear = 1720;
		}

		else if (appType==AppType.MAP_TEST){
			// MAP_TEST also sets the edit and phase-loading flags explicitly, which no other
			// branch does.
			sPackageName = "ixmetec.chronicbrowser_maps_en_test";
			bsipro=false;
			isDebugVersion=true;
			bEditTexts = false;
			bEditCities = false;
			bloadphases = true;
			webfilesURI = "http://history-app.example/android/history_browser/test/";
			infoFile = "fullinfo" + sLanguagePostfix + ".txt";
			versionenFile = "fullversionsmaps" + sLanguagePostfix + ".txt";
			// Together with sDatabasename2upgrade and imageUpgradeMapsPack, this names the
			// timeline-version files that the map version checks or upgrades from.
			oldVersionFile = "fullversions" + sLanguagePostfix + ".txt"; //check hosted version
			iGCQueueSize = 100;
			databaseName = "historydb11_maps" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11_maps" + sLanguagePostfix + ".zip";
			imageUpgradeMapsPack = "upgrade2maps_images" + sLanguagePostfix + ".zip";
			sDatabasename2upgrade = "historydb11" + sLanguagePostfix + ".db";
			imagePack = "images" + sLanguagePostfix + ".zip";
			iInitYearRange = 160;
			iYearfrom = -12000;
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
			iStartYear =  1712;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswg" + sLanguagePostfix + ".txt";
			bMessagehandler = false;
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser/";
		}

		else if (appType==AppType.MAP){
			// Same file layout as MAP_TEST, but with the full-version server folder, bsipro true
			// and no debug flag.
			sPackageName = "ixmetec.chronicbrowser_maps_en";
			bsipro=true;
			webfilesURI = webfilesURIMain + webfolderWgFullVersion;
			infoFile = "fullinfo" + sLanguagePostfix + ".txt";
			versionenFile = "fullversionsmaps" + sLanguagePostfix + ".txt";
			oldVersionFile = "fullversions" + sLanguagePostfix + ".txt"; //check hosted version
			iGCQueueSize = 100;
			databaseName = "historydb11_maps" + sLanguagePostfix + ".db";
			sDatabasezip =  "historydb11_maps" + sLanguagePostfix + ".zip";
			imageUpgradeMapsPack = "upgrade2maps_images" + sLanguagePostfix + ".zip";
			sDatabasename2upgrade = "historydb11" + sLanguagePostfix + ".db";
			imagePack = "images" + sLanguagePostfix + ".zip";
			iInitYearRange = 160;
			iYearfrom = -12000;
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
			iStartYear =  1712;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			bookmarkFile = "bookmarkswg" + sLanguagePostfix + ".txt";
			bMessagehandler = false;
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath +"/historybrowser/";
		}
		else { //Normale Demoversion für alle Sprachen
			// Fallback for any other app type: language-independent file names and an empty
			// package name.
			sPackageName = "";
			databaseName = "historydb11.db";
			sDatabasezip =  "historydb11.zip";
			imagePack = "images.zip";
			webfilesURI = "http://history-app.example/android/history_browser/demo/";
			infoFile = "demoinfo.txt";
			versionenFile = "demoversions.txt";
			iInitYearRange = 160; //in demo version strategy phases are not shown
			iYearfrom = -10000;
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
			iStartYear = 1708; //no data prior
			iGCQueueSize = 100;
			iBalkenlaengelesbarkeitinJahre = 180;
			iZoommin = 30;
			iZoommax = 300;
			infoFile = "demoinfo.txt";
			bookmarkFile = "bookmarkswg.txt";
			storagePath = getRightLocation("historybrowser", versionenFile);
			historyBrowserPath = storagePath + "/historybrowser/";
		}
        
        // The arranger config is created anew on each reset, after the type-specific values are
        // set.
        timelineArrangerConfig = TimelineArrangerConfigFactory.createTimelineArrangerConfig();

		// The hard-coded branch URIs begin with the default base, so this moves them onto the base
		// read from the system property; URIs built from webfilesURIMain already match.
		webfilesURI = webfilesURI.replace(WEBFILES_URI_MAIN, webfilesURIMain);

		// Derived from the final root, e.g. a storagePath of "/sdcard" gives
		// "/sdcard/historybrowser/db/" and "/sdcard/historybrowser/images/".
		databasePath = historyBrowserPath + "db/";
		imagesPath = historyBrowserPath + "images/";
		// The image extension is restored on every reset, overriding any earlier setter call.
		sImageExtension = "jpa";
		if (iYearto > HistoryDate.REAL_WORLD_CURRENT_YEAR) {
			iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
		}
		iYearto = HistoryDate.REAL_WORLD_CURRENT_YEAR;
	}


public int getiZoommin() {
	return iZoommin;
}

public void setiZoommin(int iZoommin) {
	this.iZoommin = iZoommin;
}

public int getiZoommax() {
	return iZoommax;
}

public void setiZoommax(int iZoommax) {
	this.iZoommax = iZoommax;
}

public String getVersionenFile() {
	return versionenFile;
}

public void setVersionenFile(String versionenFile) {
	this.versionenFile = versionenFile;
}

public String getHistoryBrowserPath() {
	return historyBrowserPath;
}

public void setHistoryBrowserPath(String historyBrowserPath) {
	this.historyBrowserPath = historyBrowserPath;
}

public String getDatabaseName() {
	// The result depends on the source type stored in preferences, not only on the databaseName
	// field.
	String name = "";
	SourceType sourceType = getSourceType();
	if (sourceType == null) {
		// With no stored source type, an empty name is returned instead of a file name.
		return name;
	}
    switch (sourceType) {
        case OFFLINE:
            name = databaseName;
            break;
        case ONLINE:
        	// String.replace changes every ".db" occurrence, e.g. "historydb11_maps_en.db" becomes
        	// "historydb11_maps_en_online.db". Offline and undefined sources use the plain name.
        	name = databaseName.replace(".db", "_online.db");
            break;
        case UNDEFINED:
            name = databaseName;
            break;
    }
    return name;
}

public void setDatabaseName(String databaseName) {
	this.databaseName = databaseName;
}

public String getsDatabasezip() {
	return sDatabasezip;
}

public void setsDatabasezip(String sDatabasezip) {
	this.sDatabasezip = sDatabasezip;
}

public String getImagePack() {
	return imagePack;
}

public void setImagePack(String imagePack) {
	this.imagePack = imagePack;
}

public String getInfoFile() {
	return infoFile;
}

public void setInfoFile(String infoFile) {
	this.infoFile = infoFile;
}

public String getDatabasePath() {
	return databasePath;
}

public void setDatabasePath(String databasePath) {
	this.databasePath = databasePath;
}

public String getImagesPath() {
	return imagesPath;
}

public void setImagesPath(String imagesPath) {
	this.imagesPath = imagesPath;
}

public String getWebfilesURI() {
	return this.webfilesURI;
}

public void setWebfilesURI(String webfilesURI) {
	this.webfilesURI = webfilesURI;
}

public String getBookmarkFile() {
	return bookmarkFile;
}

public void setBookmarkFile(String bookmarkFile) {
	this.bookmarkFile = bookmarkFile;
}

public boolean isTimelineArranger() {
	return timelineArranger;
}

public void setTimelineArranger(boolean timelineArranger) {
	this.timelineArranger = timelineArranger;
}


/** Wenn es den pfad noch nicht gibt wird er hingefügt
 * 
 * @param sPath path to add
 */
public void addnewPath(String sPath){
	// Compares by String equality, so the same path added twice is kept once, at its first
	// position.
	if (!alPathes.contains(sPath))alPathes.add(sPath);
}
public void addnewPath(ArrayList<String> lPath){
	    // Null entries are skipped; the others are added in list order through the
	    // duplicate-checking overload.
	    for(int i=0 ;i <lPath.size(); i++){
	    	String sPath = lPath.get(i);
			if (sPath!=null)addnewPath(sPath);
	    }
}


public List<String> allPossibleInstallPathes(List<String> appPathes) {
    // The application's own paths come first, so they win when getRightLocation takes the first
    // match. Then come the primary external storage and a fixed list of mount points. Nothing is
    // checked for existence here, and repeated entries are left to addnewPath to drop.
    List<String> nLPath = new ArrayList<String>();
   //Kommt von den Applications
    for(int i=0 ; i < appPathes.size();i++ )
    nLPath.add(appPathes.get(i));
    
			//A version where installationpathes exists
			nLPath.add(Environment.getExternalStorageDirectory().getPath()); //works allways
			nLPath.add("/sdcard");
			nLPath.add("/mnt/sdcard/tflash"); 
			nLPath.add("/mnt/external_sd");  
			nLPath.add("/mnt/sdcard/external_sd");  
			nLPath.add("/mnt/extSdCard");	
			nLPath.add("/storage/extSdCard");
			nLPath.add("/mnt/ext_sdcard");     
			nLPath.add("storage/external SD");
			nLPath.add("/sdcard/sd");	
			nLPath.add("/mnt/sdcard/bpemmctest");
			nLPath.add("/mnt/sdcard/_ExternalSD");
			nLPath.add("/mnt/sdcard-ext");  
			nLPath.add("/mnt/Removable/MicroSD");
			nLPath.add("/Removable/MicroSD");  
			nLPath.add("/mnt/external1");    
			nLPath.add("/mnt/extSdCard");              
			nLPath.add("/mnt/extsd");
			nLPath.add("/mnt/sdcard2");
			nLPath.add("/mnt/sdcard3");
			nLPath.add("/mnt/sdcard4");
			nLPath.add("/mnt/sdcard5");
			nLPath.add("/mnt/sdcard6");
    return nLPath;
}

/**
 * Adds the application's external storage pathes and a fixed list of known SD card locations
 * to the candidate pathes, skipping those already present.
 */
public void addallfixpathes(){
	 // Needs the application object's externalStoragePathes to be set before the first
	 // getRightLocation call.
	 List<String> candidates = allPossibleInstallPathes(ChronicaApplication.getInstance().externalStoragePathes);
	 for ( int i=0 ;i<candidates.size() ; i++ ){
		 String candidate = candidates.get(i);
		 addnewPath(candidate);	
	 }
}


/**Look for a location in external SD, which has enough space
 * 
 * @param sDirStorage "historybrowser" or "historybrowser_ww2"
 * @param sVersionFile version file whose presence marks an existing installation
 * @return the chosen storage root path
 */
public String getRightLocation(String sDirStorage, String sVersionFile){
	
	// Refreshes the candidates on every call; paths already present keep their earlier position.
	addallfixpathes();
	
	// Used as a 0/1 flag that ends both loops once a location with an existing installation is
	// found.
	int requiredPathFound = 0; //No space requirements, pathes contains versionfile and is writeable
	String result = "";
	float fMegabyteFreeOnPartition = 0;
		
	for ( int i=0 ;i<alPathes.size() && (requiredPathFound==0) ; i++ ){
		// Pass one: the first root whose storage folder already holds the version file and whose
		// folder accepts a test write is chosen, so existing data is reused.
		if (new File(alPathes.get(i) + "/" + sDirStorage + "/" + sVersionFile).exists()
				&& checkWrite(alPathes.get(i) + "/" + sDirStorage) ){	
			result = alPathes.get(i);
			requiredPathFound = 1;
		}
	}

		//Looking for a partition with most of the space
		if (requiredPathFound==0){ //versions.txt extists now where, finding best location
			// Pass two runs only when no installation was found. The flag stays 0 here, so every
			// existing, writable candidate is measured.
			for ( int i=0 ;i<alPathes.size() && (requiredPathFound==0) ; i++ ){
				 String path = alPathes.get(i);
		    	 if ((new File(path).exists()) && (checkWrite(path))  ) {
			    	StatFs statFs = new StatFs(path);
		        	@SuppressWarnings("deprecation")
					long nAvailableBlocks = statFs.getAvailableBlocks();
		        	long nBlockSize = statFs.getBlockSize();
		        	long nSpaceLeft = nAvailableBlocks * nBlockSize;
		        	
		        	float fAvailableMegabyte = nSpaceLeft / 1048576f ; 
		        	Log.v("DEBUG SPACE" , "checking " + path + " MBAvailable " + fAvailableMegabyte);
		        	// The first measured path is always taken. A later one replaces it only with
		        	// more than 10 MB extra: after 500 MB, a path with 505 MB is ignored and one
		        	// with 520 MB is chosen.
		        	if (fMegabyteFreeOnPartition==0||fMegabyteFreeOnPartition<fAvailableMegabyte-10){
		        		Log.v("DEBUG SPACE" , "Neuer Pfad " + result + " MBAvailable " + fAvailableMegabyte);
		        		fMegabyteFreeOnPartition=fAvailableMegabyte;
		        		result = alPathes.get(i);
		        	}
			     }
		    }
		}

	// When neither pass selects a path, the primary external storage directory is returned.
	if (result.equals("")) result = Environment.getExternalStorageDirectory().getPath(); //something must be supplied
	
	Log.v("DEBUG SPACE" , "Pfad evaluiert :  " + result);
	
	return result;
}

/**
 * Reads vold.fstab and returns the mount point of the first dev_mount entry that is not
 * the primary external storage.
 */
private String findExternalSDCard(){

	// Reads the vold.fstab mount table. If the file cannot be opened, the sentinel below is
	// returned.
	File vold_fstab = new File("/system/etc/vold.fstab");
	FileReader fstab_reader = null;
	try {
		fstab_reader = new FileReader(vold_fstab);
	} catch (FileNotFoundException e2) {
		e2.printStackTrace();
	}
	
	// Returned when no dev_mount line is found.
	String sResult = "sdcardnotfound";
	
	if (fstab_reader!=null) {
		BufferedReader fstab = null;
		try {
			fstab = new BufferedReader(fstab_reader);
			String line;
			
			try {
				line = fstab.readLine();
				while (line != null) {
				    if (line.startsWith("dev_mount")) {
				        // The line is split on single whitespace characters, and the third token
				        // is taken as the mount point.
				        String[] lineElements = line.split("\\s");
				        sResult = lineElements[2];
				        // Stops at the first mount point that differs from the primary external
				        // storage. If all of them match it, the last one read is returned.
				        if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(sResult))
				            break;
				    }
				    line = fstab.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();

			}
		
		} finally {
			try {
				// Both readers are closed in finally, so the file handle is released even when
				// reading fails.
				if (fstab_reader != null)
					fstab_reader.close();
					if (fstab!=null) fstab.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	return sResult;
}

/**
 * Checks if the given folder is writable, tries to generate a file in folder and deletes after.
 * 
 * @param sFilepath path to check
 * @return true=path is writable false=path is not writable foder either doenst exists or different problem
 */
public boolean checkWrite(String sFilepath){	
	boolean bSuccess = false;
	try {
	 
		// Uses a fixed file name, so an existing file of that name in the folder is overwritten
		// and then deleted.
		String filename = sFilepath + "/testwriteable.txt"; 
		File f = new File(filename);
		// createNewFile returns false when the file exists and throws IOException when the folder
		// is missing. The exception leads to the catch and a false result.
		f.createNewFile(); //always overwrites
		byte b[] = new byte[4];
		b[0] = 1; b[1] = 1; b[2] = 0; b[3] = 0;
		if(f.exists()) 
		{
			// Four bytes are written so that the check covers actual writing, not only file
			// creation.
			OutputStream fOut = new FileOutputStream(f);
			fOut.write(b);
			fOut.close();
		}

		File file = new File(filename); 
		// The delete result is ignored. Success means only that no step above threw.
		file.delete(); // deleting a file
		bSuccess = true;
	}
	catch (Exception e) {
		// Any exception, including a SecurityException, is reported as not writable instead of
		// being propagated.
		Log.d("WRITE_CHECK", "Path " + sFilepath + " not writable !");
	}	
	return bSuccess;
}
	
 /**
  * Can return the pathes with writes non-external SD card
  * 
  * Never select this or subdirectoris of this for databases
  * 
  * @param appContext application context
  * @return list of possible  external pathes
  */
public ArrayList<String> possibleExternalStoragePathes(Context appContext){

	 ArrayList<String> ret = new ArrayList<String>();
	 File[] external;

	         // Context.getExternalFilesDirs returns one app-specific directory per external
	         // storage volume, with null entries for volumes that are not available; those are
	         // skipped.
	         external = appContext.getExternalFilesDirs(null);
	             for(int i=0;i<external.length;i++){
	                 File f=external[i];
                     if (f != null && f.getAbsolutePath() != null) {
                         String path = external[i].getAbsolutePath();
                         ret.add(path);
                     }
	             }
	 return ret;
}


    public boolean isAllowWikipediaLinks() {
        return allowWikipediaLinks;
    }

    public void setAllowWikipediaLinks(boolean allowWikipediaLinks) {
        this.allowWikipediaLinks = allowWikipediaLinks;
    }

    /**
     * @return type of source used (map source)
     */
    public SourceType getSourceType() {
       // Delegates to PreferenceService. getDatabaseName uses this result to choose between the
       // offline and online file names.
       return preferenceService.getSourceType();
    }
    
    /**
	* 
	* @param sourcetype the type of source, is stored in the shared preferences
	*/
	public void setSourceType(SourceType sourcetype) {
		preferenceService.saveSourceType(sourcetype);
	}

	public String getWebfilesURIMain() {
		// Holds the default base until resetProperties has read the system property.
		return webfilesURIMain;
	}

}
