/*
 * Builds the file names, local folder paths, download base URI, shown year range, start year and
 * queue size for one app variant, chosen once in the constructor from a version type and a
 * language code and then read or overwritten through plain getters and setters. The field
 * initialisers set defaults first, the constructor's branch overwrites some of them, and the
 * language step last rewrites several names from that result.
 */
package ixmetec.chronicbrowser;

public class AppProperties_OLD {
	String sVersionenFile = "versions.txt";
	String sHistoryBrowserPath = "/sdcard/historybrowser/";
	String sDatabasename = "historydb11.db";
	String sDatabasezip = "historydb11.zip";
	String sImagePack = "images.zip";
	String sInfoFile = "demoinfo.txt";
	/**
	 * Computed once from the initial sHistoryBrowserPath when the object is built, so calling
	 * setsHistoryBrowserPath later changes neither this nor sImagesPath.
	 */
	String sDatabasePath = sHistoryBrowserPath + "db/";
	String sImagesPath = sHistoryBrowserPath + "images/";
	String WebfilesURI = "http://files.example/android/history_browser/";
	String sBookmarkFile = "bookmarks.txt";

	//--- welche Version, DE oder EN, Demo oder full
	String sAppType = ""; // WGD, TEST, 2WK oder Vollversion
	String sAppLanguage = ""; // en, de

	//-- anzuzeigender Jahresbereich
	int iYearfrom = 0;
	int iYearto = 0;

    int iStartYear = 0;
	/**
	 * Starts at 50, but every constructor branch sets it to 100.
	 */
	int iGCQueueSize = 50;
	
	/**
	 * Any version type other than WGD, TEST or 2WK takes the last branch; a null type or language
	 * throws NullPointerException at the equals calls.
	 */
	public AppProperties_OLD(String sVersionType, String sLang){
		sAppType = sVersionType;
		sAppLanguage = sLang;
		if (sVersionType.equals("WGD")){
			sDatabasename = "historydb11.db";
			sDatabasezip = "historydb11.zip";
			sImagePack = "images.zip";
			WebfilesURI = "http://files.example/android/history_browser/demo/";
			sInfoFile = "demoinfo.txt";
			sVersionenFile = "demoversions.txt";
			iYearfrom = 1600;
			iYearto = 1800;
			iStartYear = 1617;
			iGCQueueSize = 100;
		} else if (sVersionType.equals("TEST")){
			// TEST leaves the database, zip and image names and the year range at their field
			// defaults, so iYearfrom and iYearto stay 0.
			WebfilesURI = "http://files.example/android/history_browser/test/";
			sInfoFile = "testinfo.txt";
			sVersionenFile = "testversions.txt";
			iStartYear = 1755;
			iGCQueueSize = 100;
		} else if (sVersionType.equals("2WK")){
			sDatabasename = "history2wk.db";
			sDatabasezip = "history2wk.zip";
			WebfilesURI = "http://files.example/android/history_browser/2wk/";
			sInfoFile = "info2wk.txt";
			sVersionenFile = "versions2wk.txt";
			sImagePack = "images2wk.zip";
			iStartYear = 1940;
			iYearfrom = 1900;
			iYearto = 2000;
			iGCQueueSize = 100;
		} else { //FULL
			WebfilesURI = "http://files.example/android/history_browser/";
			sInfoFile = "info.txt";
			sVersionenFile = "versions.txt";
			iStartYear = 1617;
			iGCQueueSize = 100;
		}
		// Only the language en passes this test; other codes keep the names unchanged. Each
		// replace inserts _en before the extension, for example historydb11.db becomes
		// historydb11_en.db and demoinfo.txt becomes demoinfo_en.txt, while info2wk.txt holds no
		// info.txt and keeps its name; the image pack name is never rewritten.
		if (!sLang.equals("de") && sLang.equals("en")){
			sVersionenFile = sVersionenFile.replace(".txt", "_en.txt");
			sDatabasename = sDatabasename.replace(".db", "_en.db");
			sDatabasezip = sDatabasezip.replace(".zip", "_en.zip");
			sInfoFile = sInfoFile.replace("info.txt", "info_en.txt");
		}
		
	}
	public String getsAppType() {
		return sAppType;
	}
	public void setsAppType(String sAppType) {
		this.sAppType = sAppType;
	}
	public String getsAppLanguage() {
		return sAppLanguage;
	}
	public void setsAppLanguage(String sAppLanguage) {
		this.sAppLanguage = sAppLanguage;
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
	public String getsVersionenFile() {
		return sVersionenFile;
	}
	public void setsVersionenFile(String sVersionenFile) {
		this.sVersionenFile = sVersionenFile;
	}
	public String getsHistoryBrowserPath() {
		return sHistoryBrowserPath;
	}
	public void setsHistoryBrowserPath(String sHistoryBrowserPath) {
		this.sHistoryBrowserPath = sHistoryBrowserPath;
	}
	public String getsDatabasename() {
		return sDatabasename;
	}
	public void setsDatabasename(String sDatabasename) {
		this.sDatabasename = sDatabasename;
	}
	public String getsDatabasezip() {
		return sDatabasezip;
	}
	public void setsDatabasezip(String sDatabasezip) {
		this.sDatabasezip = sDatabasezip;
	}
	public String getsImagePack() {
		return sImagePack;
	}
	public void setsImagePack(String sImagePack) {
		this.sImagePack = sImagePack;
	}
	public String getsInfoFile() {
		return sInfoFile;
	}
	public void setsInfoFile(String sInfoFile) {
		this.sInfoFile = sInfoFile;
	}
	public String getsDatabasePath() {
		return sDatabasePath;
	}
	public void setsDatabasePath(String sDatabasePath) {
		this.sDatabasePath = sDatabasePath;
	}
	public String getsImagesPath() {
		return sImagesPath;
	}
	public void setsImagesPath(String sImagesPath) {
		this.sImagesPath = sImagesPath;
	}
	public String getWebfilesURI() {
		return WebfilesURI;
	}
	public void setWebfilesURI(String webfilesURI) {
		WebfilesURI = webfilesURI;
	}
	public String getsBookmarkFile() {
		return sBookmarkFile;
	}
	public void setsBookmarkFile(String sBookmarkFile) {
		this.sBookmarkFile = sBookmarkFile;
	}
}
