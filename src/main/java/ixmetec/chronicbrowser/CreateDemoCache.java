/*
 * Builds a cached copy of a history database for one language. It unzips a prepared archive in a
 * fixed external-storage folder and opens the uncached database twice, once read-only and once
 * read-write. Events and phases are loaded into the shared HistoryData lists, arranged through
 * TimeLineFunctions and stripped of group, category and visual-group strings, then
 * EventPhaseCacher writes them as cache tables into that same file. The file is copied to a target
 * name, zipped into a "finished" archive and copied again to a debug file, after which the target
 * copy, the source archive and the uncached file are deleted. Every step runs synchronously inside
 * onCreate.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ixmetec.library.ChronicaPreferences;

public class CreateDemoCache extends Activity {
	/**
	 * Shared singleton that supplies the app type, image extension, image folder and the bwithmaps
	 * flag read while loading.
	 */
	static AppProperties appprop = AppProperties.getInstance();

	/**
	 * Holds the rows read from historydata and historyevents; it is replaced in loadEvents and
	 * written to the "eventcache" table by cacheEvents.
	 */
	ArrayList<Event> alEvents;

	ChronicaPreferences chronicapreferences;
	/**
	 * Both handles point at the same uncached file. Reads and the ZoomHandler use the read handle;
	 * cache tables and zoom markers go through this one.
	 */
	SQLiteDatabase chronica_connection_readwrite = null;
	SQLiteDatabase chronica_connection_read = null;
	/**
	 * Set by unzipDB when an IOException occurs; onCreate checks it right after unzipping and
	 * finishes before any database is opened.
	 */
	boolean bunzipfailed = false;

	/**
	 * The initial 40 only holds until loadEvents overwrites it with the ZoomHandler's bar width.
	 */
	float fBalkenbreite = 40;

	HBFunctions hbfunctions = new HBFunctions();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean bloadEvents = true;
		alEvents = new ArrayList<Event>();

		// A missing "language" extra defaults to "de".
		String sLang = this.getIntent().getStringExtra("language");
		if (sLang == null) {
			sLang = "de";
		}
		String sEmulatorTargetPath = "/sdcard/historybrowser/";

		String sZipName = "demodb_for_create_cache.zip";
		String sZipNameBack = "demodb_for_create_cache_finished.zip";
		String sDatabasenocache = "historydb11_" + sLang + "_nocache.db";
		String sTargetDB = "historydb11_" + sLang + ".db";
		// Only "de" drops the language suffix. For example "en" gives historydb11_en_nocache.db
		// and historydb11_en.db, while "de" gives historydb11_nocache.db and historydb11.db.
		if (sLang.equals("de")) {
			sTargetDB = "historydb11.db";
			sDatabasenocache = "historydb11_nocache.db";
		}

		String sDatabasePathuncached = sEmulatorTargetPath + sDatabasenocache;
		// This bare name resolves against the working directory; the archive in the target folder
		// is replaced later because zip opens it with a truncating FileOutputStream.
		File fErstesFile = new File(sZipNameBack);
		fErstesFile.delete();

		// Failure is not thrown; it surfaces only through bunzipfailed, which the next check
		// reads.
		unzipDB(sEmulatorTargetPath + sZipName, sEmulatorTargetPath,
				loadHandler);
		if (bunzipfailed) {
			finish();
			return;
		}
		// The reader must be connected before the ZoomHandler gets it, and both handles must be
		// open before loadEvents, whose queries use these fields.
		connectReader(sDatabasePathuncached);
		connectWriter(sDatabasePathuncached);

		ZoomHandler.getInstance();
		ZoomHandler zohandler = ZoomHandler.getInstance();
		// Gives the shared ZoomHandler the read connection before the loaders call setYear on it.
		zohandler.setDbConnection(chronica_connection_read);

		// bloadEvents is always true here. The phase list is replaced first so the clear() at the
		// start of loadEvents acts on a fresh list.
		if (bloadEvents) {
			HistoryData.setAlPhases(new ArrayList<Phase>());
			loadEvents();
		}
		// Both connections are closed before the file is copied, so the copy is taken after every
		// cache write has finished.
		disconnectReader();
		disconnectWriter();

		File f = new File(sEmulatorTargetPath + sDatabasenocache);
		File ftarget = new File(sEmulatorTargetPath + sTargetDB);
		try {
			System.out.println("Kopiere File " + sEmulatorTargetPath
					+ sDatabasenocache + " nach " + sEmulatorTargetPath
					+ sTargetDB);
			// A copy failure returns before zipping or deleting anything, which leaves the
			// extracted files in place.
			copy(f, ftarget);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// The archive gets one entry named after the file alone, for example historydb11.db.
			zip(sEmulatorTargetPath + sTargetDB, sEmulatorTargetPath
					+ sZipNameBack);
			System.out.println("Zippe File " + sEmulatorTargetPath + sTargetDB
					+ " nach " + sEmulatorTargetPath + sZipNameBack);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		// This debug copy comes from the same cached file and is not deleted below; if it fails,
		// the error is only printed and cleanup continues.
		String sDBforDebug = "historydb11_cached4debug.db";

		File fDebugDB = new File(sEmulatorTargetPath + sDBforDebug);
		try {
			System.out.println("Kopiere File " + sEmulatorTargetPath
					+ sDatabasenocache + " nach " + sEmulatorTargetPath
					+ sDBforDebug);
			copy(f, fDebugDB);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		System.out
				.println("Loesche File " + sEmulatorTargetPath + sTargetDB);
		// After this only the zipped target and the debug copy remain of the cached database.
		ftarget.delete();

		System.out.println("Loesche File " + sEmulatorTargetPath + sZipName);
		f = new File(sEmulatorTargetPath + sZipName);
		f.delete();

		System.out.println("Loesche File " + sEmulatorTargetPath
				+ sDatabasenocache);
		f = new File(sEmulatorTargetPath + sDatabasenocache);
		f.delete();
	}

	/**
	 * Streams src into dst in 1 KiB chunks, creating or truncating dst. The nested finally blocks
	 * close both streams even when a read or write throws, and an empty src yields an empty dst.
	 */
	public void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Clears the shared lists, then reads events and phases for years strictly between -20000 and
	 * 2050. It pairs the events with phases, arranges visual grouping and blanks the grouping
	 * strings before writing all three caches. getEventswithPhases needs HistoryData's phase list,
	 * so the phases must be loaded first.
	 */
	private void loadEvents() {
		HistoryData.getEventsintimeline().clear();
		alEvents.clear();
		HistoryData.getAlPhases().clear();

		// This message carries an empty bundle, so loadHandler sees an empty status and does
		// nothing with it.
		Message mymessageinit = new Message();
		Bundle resBundleinit = new Bundle();

		if (appprop.getsAppType().startsWith("WW2")) {
			Random random = new Random();
			random.nextInt(16);
		} else {
			Random random = new Random();
			random.nextInt(27);
		}

		mymessageinit.setData(resBundleinit);

		loadHandler.sendMessage(mymessageinit);

		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		// The "setTitle" status matches a branch in loadHandler that takes no action.
		resBundle.putString("TitleText", "Warten");
		resBundle.putString("status", "setTitle");
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);

		String sImageExtension = appprop.sImageExtension;

		loadZoomMarkers();

		ZoomHandler zoomhandler = ZoomHandler.getInstance();
		fBalkenbreite = zoomhandler.getbalkenbreite();

		// Both bounds are exclusive because the query filters with year< and year>.
		alEvents = getEventsfromDB_for_Timeline(-20000, 2050);

		HistoryData.setAlPhases(getPhasesfromDB_for_Timeline(-20000, 2050));

		TimeLineFunctions tmlf = new TimeLineFunctions();
		System.out.println("Vor getEventswithPhases");
		// The event list combined with phases replaces HistoryData's timeline list, while alEvents
		// keeps the plain database rows; the two are cached into separate tables.
		HistoryData.setEventsinTimeline(tmlf.getEventswithPhases(alEvents));
		System.out.println("Nach getEventswithPhases");

		Message mymessage2 = new Message();
		Bundle resBundle2 = new Bundle();
		resBundle2.putString("TitleText", "Kalkuliere");
		resBundle2.putString("status", "setTitle");
		mymessage2.setData(resBundle2);
		loadHandler.sendMessage(mymessage2);

		// Arrangement runs while group, category and visual-group values are still set; the loops
		// below blank them afterwards.
		tmlf.arrangeObjects_Visualgrouping(HistoryData.getAlPhases(),
				HistoryData.getEventsintimeline(), loadHandler);

		// Image names survive only for years 1600 to 1800 inclusive, so 1650 keeps its image while
		// 1599 and 1801 get "". Every event loses its group, category and visual group, so the
		// cache rows store none of them.
		for (Event ev : alEvents) {
			int iYear = ev.getYear();
			if (iYear < 1600 || iYear > 1800) {
				ev.setsImage("");
			}

			ev.setsGroup("");
			ev.setsCategory("");
			ev.setsVisualGroup("");

		}

		ArrayList<Event> alEventsinTimeline = HistoryData
				.getEventsintimeline();
		for (Event ev : alEventsinTimeline) {
			int iYear = ev.getYear();
			if (iYear < 1600 || iYear > 1800) {
				ev.setsImage("");
			}

			ev.setsGroup("");
			ev.setsCategory("");
			ev.setsVisualGroup("");

		}

		// Phases lose the same three strings, but their images stay as loaded.
		ArrayList<Phase> alPhases = HistoryData.getAlPhases();
		for (int i = 0; i < alPhases.size(); i++) {
			alPhases.get(i).sGroup = "";
			alPhases.get(i).sCategory = "";
			alPhases.get(i).sVisualGroup = "";
		}

		cacheEvents();

	}

	/**
	 * Unions historydata rows (type 2, display 0) with historyevents rows left-joined to
	 * historygroups (type 1). It keeps rows with a non-empty wikiid inside the year range, ordered
	 * by year, month, day and wikiid, and maps each row to an Event. The column layout depends on
	 * whether historyevents has a lat column.
	 */
	public ArrayList<Event> getEventsfromDB_for_Timeline(int iFrom, int iTo) {
		ArrayList<Event> alEvents = new ArrayList<Event>();
		String sSQL = "";
		// Shifts each historyevents year by integer divisions of its rowid. For example rowid 10
		// gives year-2+5, that is year+3, and rowid 1 gives year-0+0. Filtering and ordering use
		// the shifted year.
		String sYear = " (year-(rowid/5)+(rowid/2)) ";

		new DatabaseFunctions(chronica_connection_read,
				chronica_connection_readwrite);
		ArrayList<DBField> alFields = DatabaseFunctions.getFieldsofTable(
				"historyevents", chronica_connection_read);
		boolean bversionmitlocations = false;

		// With lat present the query returns 17 columns, with rowid at index 16; without it, 14
		// columns ending in a constant 0.
		if (DatabaseFunctions.fieldexists(alFields, "lat")) {
			bversionmitlocations = true;
		}

		if (bversionmitlocations) {

			// Empty month and day strings become 0. The historydata half fills type, location and
			// rowid with constants, and the visualgroup column comes from historygroups through
			// the left join. UNION also drops exact duplicate rows.
			sSQL = "select * from (  select wikiid,eventtitle,image,year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,2,0,'' phase,'' category,'' grouptext,'' visualgroup, '' precision, 0 lat, 0 long, '' locationprecision,0 from historydata union select wikiid,title,image,year,month,day,1,display,phase,category,grouptext,visualgroup, precision,lat,long,locationprecision,rowid from ( select wikiid,title,image,  "
					+ sYear
					+ " year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,1,display,phase,category,grouptext,precision,lat,long,locationprecision,rowid from historyevents  ) a  left join historygroups on a.grouptext=historygroups.groupname )   where  year<"
					+ iTo
					+ " and year>"
					+ iFrom
					+ " and wikiid!='' order by year,month,day,wikiid asc;";
		} else {
			sSQL = "select * from (  select wikiid,eventtitle,image,year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,2,0,'' phase,'' category,'' grouptext,'' visualgroup, '' precision,0 from historydata union select wikiid,title,image,year,month,day,1,display,phase,category,grouptext,visualgroup, precision,rowid from ( select wikiid,title,image,  "
					+ sYear
					+ " year,case when month='' then 0 else month end month,case when day='' then 0 else day end day,1,display,phase,category,grouptext,precision,rowid from historyevents  ) a  left join historygroups on a.grouptext=historygroups.groupname )   where  year<"
					+ iTo
					+ " and year>"
					+ iFrom
					+ " and wikiid!='' order by year,month,day,wikiid asc;";
		}

		Cursor c = null;

		try {
			// Wraps the main query with its semicolon stripped. The resulting count is only
			// logged.
			String sSQLcount = "select count(*) from (" + sSQL.replace(";", "")
					+ ");";
			c = chronica_connection_read.rawQuery(sSQLcount, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}

		// Reads just the first row; the loop breaks after one pass.
		c.moveToFirst();
		int count = 0;
		while (!c.isAfterLast()) {
			count = c.getInt(0);
			break;
		}
		c.close();

		Log.v("Anzahl gezaehlt : ", String.valueOf(count));

		String sImageExtension = appprop.sImageExtension;

		// Column indexes: 0 wikiid, 1 title, 2 image, 3 year, 4 month, 5 day, 6 type, 7 display, 8
		// phase, 9 category, 10 group, 11 visual group, 12 precision.
		c = chronica_connection_read.rawQuery(sSQL, null);

		int i = 0;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Event e = new Event();

			String sWikiid = c.getString(0);
			System.out.println(" sWikiid : " + sWikiid);

			int iEventYear = c.getInt(3);
			int iEventMonth = c.getInt(4);
			int iEventDay = c.getInt(5);
			String sImage = c.getString(2);

			String sCat = c.getString(9);
			String sGroup = c.getString(10);
			String sVisualGroup = c.getString(11);
			String sPrecision = c.getString(12);

			e.setsWikiid(sWikiid);
			// Underscores in titles become spaces, so "A_B" is stored as "A B".
			e.setsEventTitle(c.getString(1).replace("_", " "));

			// Only with maps enabled and the location layout is column 16 kept as the event's
			// rowid; the location columns are read without being stored.
			if (appprop.bwithmaps && bversionmitlocations) {

				c.getFloat(13);
				c.getFloat(14);
				c.getString(15);
				long lrowid = c.getLong(16);
				e.setRowid(lrowid);

			}

			if (sCat == null) {
				sCat = "";
			}

			if (sGroup == null) {
				sGroup = "";
			}

			if (sVisualGroup == null) {
				sVisualGroup = "";
			}

			e.setsGroup(sGroup);
			e.setsVisualGroup(sVisualGroup);

			if (sImage == null) {
				sImage = "";
			}
			if (sPrecision == null) {
				sPrecision = "";
			}
			// Exactly "ungenau" gives precision 2; anything else, including an empty or NULL
			// value, gives 1.
			if (sPrecision.equals("ungenau")) {
				e.setiPrecision(2);
			} else {
				e.setiPrecision(1);
			}

			// For an image of "" or "0", files under getsImagesPath are probed in order. With
			// "jpa": category .jpa, group .jpa, category .jpg, group .jpg; otherwise category
			// .jpg, then group .jpg. The first existing file whose name is non-empty wins, else
			// "". Paths use the cleaned names, but the emptiness test uses the raw ones.
			if (sImage.equals("") || sImage.equals("0")) {
				// Wenn kein Bild, dann ein Bild für die Kategorie oder Gruppe

				String sNewCat = hbfunctions.sWegmitunerwuenschtenZeichen(sCat);
				String sNewGroup = hbfunctions.sWegmitunerwuenschtenZeichen(sGroup);

				if (sImageExtension.equals("jpa")) {
					if (new File(appprop.getsImagesPath() + "kategorien/"
							+ sNewCat + ".jpa").exists()
							&& !sCat.equals("")) {
						sImage = "kategorien/" + sNewCat + ".jpa";
						e.setsImage(sImage);
					} else if (new File(appprop.getsImagesPath() + "gruppen/"
							+ sNewGroup + ".jpa").exists()
							&& !sGroup.equals("")) {
						sImage = "gruppen/" + sNewGroup + ".jpa";
						e.setsImage(sImage);
					} else if (new File(appprop.getsImagesPath()
							+ "kategorien/" + sNewCat + ".jpg").exists()
							&& !sCat.equals("")) {
						sImage = "kategorien/" + sNewCat + ".jpg";
						e.setsImage(sImage);
					} else if (new File(appprop.getsImagesPath() + "gruppen/"
							+ sNewGroup + ".jpg").exists()
							&& !sGroup.equals("")) {
						sImage = "gruppen/" + sNewGroup + ".jpg";
						e.setsImage(sImage);
					} else {
						sImage = "";
						e.setsImage(sImage);
					}
				} else {
					if (new File(appprop.getsImagesPath() + "kategorien/"
							+ sNewCat + ".jpg").exists()
							&& !sCat.equals("")) {
						sImage = "kategorien/" + sNewCat + ".jpg";
						e.setsImage(sImage);
					} else if (new File(appprop.getsImagesPath() + "gruppen/"
							+ sNewGroup + ".jpg").exists()
							&& !sGroup.equals("")) {
						sImage = "gruppen/" + sNewGroup + ".jpg";
						e.setsImage(sImage);
					} else {
						sImage = "";
						e.setsImage(sImage);
					}
				}
			} else {
				e.setsImage(sImage);
			}

			// Months above 12 become 0, for example 13 becomes 0; days are not checked.
			if (iEventMonth > 12) {
				iEventMonth = 0;
			}

			e.getEventDate().setDate(iEventYear, iEventMonth, iEventDay);
			e.setiType(c.getInt(6));
			e.setiDisplayed(c.getInt(7));

			String sPhase = c.getString(8);
			if (sPhase == null) {
				sPhase = "";
			}
			e.setsPhase(sPhase);

			if (!sPhase.equals(""))
				e.setbShowPictureonMap(true);

			// The shared ZoomHandler is moved to each event's date before fMaxZoom is read, so the
			// spacing is fMaxZoom at that date divided by 40.
			ZoomHandler zoomhandler = ZoomHandler.getInstance();
			zoomhandler.setsOrientation("landscape");

			zoomhandler.setYear(e.getEventDate());

			e.fAbstandinJahre_Darstellung = zoomhandler.fMaxZoom / 40;

			// Rows whose year is 0 and whose title contains "Ludwig" or "Nikephoros", or starts
			// with "Theudebert" or "Weberaufstand", are not added.
			boolean bdazufuegen = true;

			if (e.getsEventTitle().contains("Ludwig") && iEventYear == 0) {
				bdazufuegen = false;
			}

			if (e.getsEventTitle().contains("Nikephoros") && iEventYear == 0) {
				e.getEventDate().setDate(757, e.getMonth(), e.getDay());
				bdazufuegen = false;
			}

			if (e.getsEventTitle().startsWith("Theudebert") && iEventYear == 0) {
				bdazufuegen = false;
			}

			if (e.getsEventTitle().startsWith("Weberaufstand")
					&& iEventYear == 0) {
				e.getEventDate().setDate(1844, 6, 4);
				bdazufuegen = false;
			}

			// Events outside 1600 to 1800 inclusive become non-clickable; the others keep Event's
			// default.
			if (iEventYear < 1600) {
				e.setBclickable(false);
			} else {
				if (iEventYear > 1800) {
					e.setBclickable(false);
				}
			}

			if (bdazufuegen) {
				alEvents.add(e);
			}

			i++;
			c.moveToNext();
		}

		c.close();

		return alEvents;

	}

	/**
	 * Goes through each group in historyphases, derives a base color for it, and loads that
	 * group's phases longest span first. Each becomes a Phase with dates, a varied color, a
	 * precision and the span in years its title needs on screen. The groups are taken in
	 * visual-group and display order when the visualgroups table exists.
	 */
	public ArrayList<Phase> getPhasesfromDB_for_Timeline(int ivon, int ibis) {
		ArrayList<Phase> alPhases = new ArrayList<Phase>();

		String sSQL = "";
		// Without visualgroups every phase gets the visual group 'demogroup' and is ordered by
		// displayorder only. The +0 makes SQLite sort those columns numerically.
		if (tableexists("visualgroups", chronica_connection_read)) {
			sSQL = " select grouptext, colorr ,colorg ,colorb, visualgroups.visualgroup from   "
					+ "(select grouptext from historyphases group by grouptext) a  "
					+ "left outer join historygroups on  a.grouptext=historygroups.groupname  "
					+ "left outer join visualgroups on historygroups.visualgroup=visualgroups.visualgroup  "
					+ "order by (visualgroups.sortorder+0), (historygroups.displayorder+0) asc  ";
		} else {
			sSQL = " select grouptext, colorr ,colorg ,colorb, 'demogroup' visualgroup from   "
					+ "(select grouptext from historyphases group by grouptext) a  "
					+ "left outer join historygroups on  a.grouptext=historygroups.groupname  "
					+ "order by (historygroups.displayorder+0) asc  ";

		}

		String sYear = " (year-(rowid/5)+(rowid/2)) ";
		String sYear_to = " (year_to-(rowid/5)+(rowid/2)) ";

		Cursor c = chronica_connection_read.rawQuery(sSQL, null);

		c.moveToFirst();

		while (!c.isAfterLast()) {
			String sGroup = c.getString(0);
			String sVisualGroup = c.getString(4);

			int sr = c.getInt(1);
			int sg = c.getInt(2);
			int sb = c.getInt(3);

			// Groups with no color (all three channels 0, which is also what getInt gives for
			// NULL) get a random base of 151 to 200 per channel.
			if (sr == 0 && sg == 0 && sb == 0) {
				sr = (int) (Math.random() * 50 + 1) + 150;
				sg = (int) (Math.random() * 50 + 1) + 150;
				sb = (int) (Math.random() * 50 + 1) + 150;

			}

			// Quotes in the group name are doubled, so O'Neil becomes 'O''Neil'. Both dates use
			// the rowid shift, but it cancels in the sort key, which equals year_to minus year.
			// Column 12 repeats the image column.
			String sSQL2 = "SELECT grouptext," + sYear + " year,month,day,"
					+ sYear_to
					+ " year_to,month_to,day_to,title,image,precision,wikiid,category,image FROM historyphases "
					+ " where grouptext = '" + sGroup.replace("'", "''")
					+ "'" + "  order by (" + sYear_to + " - " + sYear
					+ ") desc,wikiid desc ";

			Cursor c2 = chronica_connection_read.rawQuery(sSQL2, null);
			c2.moveToFirst();

			while (!c2.isAfterLast()) {

				Phase phase = new Phase();

				String year = c2.getString(1);
				String month = c2.getString(2);
				String day = c2.getString(3);

				String year_to = c2.getString(4);
				String month_to = c2.getString(5);
				String day_to = c2.getString(6);

				String title = c2.getString(7);
				c2.getString(8);
				String sprecision = c2.getString(9);
				String wikiid = c2.getString(10);
				String suchcategory = c2.getString(11);
				String simage = c2.getString(12);

				System.out.println(" wikiid : " + wikiid);
				if (wikiid.contains("blica B")) {
					System.out.println();
				}

				// Empty date parts become 0 before parsing; Integer.valueOf throws
				// NumberFormatException on any other non-numeric text.
				if (year.equals("")) {
					year = "0";
				}
				if (month.equals("")) {
					month = "0";
				}
				if (day.equals("")) {
					day = "0";
				}

				phase.getDateFrom().setDate(Integer.valueOf(year),
						Integer.valueOf(month), Integer.valueOf(day));

				if (year_to.equals("")) {
					year_to = "0";
				}
				if (month_to.equals("")) {
					month_to = "0";
				}
				if (day_to.equals("")) {
					day_to = "0";
				}

				phase.getDateTo().setDate(Integer.valueOf(year_to),
						Integer.valueOf(month_to), Integer.valueOf(day_to));

				phase.setsPhaseTitle(title);
				phase.setsWikiID(wikiid);
				phase.setsCategory(suchcategory);

				phase.setsGroup(sGroup);

				// Each phase adds a random 1 to 25 to every channel of its group's base, clamped
				// to 0..255. For example a stored 250 plus 20 becomes 255.
				int isr = sr + (int) (Math.random() * 25 + 1);
				int isg = sg + (int) (Math.random() * 25 + 1);
				int isb = sb + (int) (Math.random() * 25 + 1);

				if (isr > 255) {
					isr = 255;
				}
				if (isg > 255) {
					isg = 255;
				}
				if (isb > 255) {
					isb = 255;
				}
				if (isr < 0) {
					isr = 0;
				}
				if (isg < 0) {
					isg = 0;
				}
				if (isb < 0) {
					isb = 0;
				}

				Color color = new Color();
				// Packs the clamped channels into one opaque ARGB int.
				int iColor = color.rgb(isr, isg, isb);

				phase.setiColor(iColor);
				phase.setsVisualGroup(sVisualGroup);

				phase.setsImage(simage);

				// Precision values other than the four listed leave the Phase default.
				if (sprecision.equals("genau")) {
					phase.setIprecision(1);
				} else if (sprecision.equals("ungenau")) {
					phase.setIprecision(2);
				} else if (sprecision.equals("lungenau")) {
					phase.setIprecision(3);
				} else if (sprecision.equals("rungenau")) {
					phase.setIprecision(4);
				}

				// Finds the longest underscore-separated word of the title; the first one wins a
				// tie. "Great_Northern_War" yields "Northern", while a title with fewer than two
				// tokens is used whole.
				StringTokenizer strt = new StringTokenizer(
						phase.getsPhaseTitle(), "_");
				String sWort = "";
				String sgroesstesWort = phase.getsPhaseTitle();

				if (strt.countTokens() > 1) {
					sgroesstesWort = "";

					while (strt.hasMoreElements()) {
						sWort = strt.nextToken();

						if (sWort.length() > sgroesstesWort.length()) {
							sgroesstesWort = sWort;
						}

					}

				}

				// Schritt 1 : Zeitstrahl-Mitte berechnen und Ziel-Monat
				// berechnen

				float fYearasDecimalfrom = phase.getDateFrom()
						.getYearsindecimal();
				float fYearasDecimalto = phase.getDateTo().getYearsindecimal();

				// Midpoint of the span in decimal years, for example 1700.5 for a span from 1650.0
				// to 1751.0.
				float fJahrMitte = (fYearasDecimalfrom + fYearasDecimalto) / 2;

				ZoomHandler zoomhandler = ZoomHandler.getInstance();
				zoomhandler.setsOrientation("landscape");

				// Maps the fractional year onto a month. 1700.5 gives (int)(0.5*11)+1, which is 6,
				// and the range for positive years is 1 to 11. For a negative midpoint such as
				// -100.5, the fraction is -0.5, which gives -4.
				int iBerechneMonat = (int) ((fJahrMitte - (int) fJahrMitte) * 11.0) + 1;

				zoomhandler.setYear(new HistoryDate((int) fJahrMitte,
						iBerechneMonat, 1));

				// Benötigte Breite der Phase aus dem längsten Wort des Titels

				int iAnzahlBuchstaben = sgroesstesWort.length();
				int iFaktorBreite = 220;

				// Width in years is fMaxZoom/220 times the letter count, centered on the midpoint.
				// With fMaxZoom 2200 and 8 letters that is 80 years, so 1660 to 1740 around 1700.
				float fBreiteinJahre = (zoomhandler.fMaxZoom / iFaktorBreite)
						* iAnzahlBuchstaben;

				float fBedarfBis = fJahrMitte + (fBreiteinJahre / 2);
				float fBedarfVon = fJahrMitte - (fBreiteinJahre / 2);

				phase.setfDarstellungsGroesseBedarfJahrBis(fBedarfBis);
				phase.setfDarstellungsGroesseBedarfJahrVon(fBedarfVon);

				int iyear = Integer.valueOf(year);
				int iyear_to = Integer.valueOf(year_to);

				// Phases ending before 1600 or starting after 1800 become non-clickable; spans
				// overlapping that range keep the default. The years used are the shifted ones
				// from the query.
				if (iyear_to < 1600) {
					phase.setBclickable(false);
				} else {
					if (iyear > 1800) {
						phase.setBclickable(false);
					}
				}

				alPhases.add(phase);

				c2.moveToNext();
			}
			c2.close();

			c.moveToNext();
		}
		c.close();

		return alPhases;

	}

	/**
	 * Returns true when a count query on the table compiles and runs. Any SQLiteException, such as
	 * a missing table, is logged and gives false.
	 */
	public boolean tableexists(String sTable, SQLiteDatabase connection) {
		Cursor c = null;
		boolean bsuccess = false;
		try {
			String sSQLcount = "select count(*) from " + sTable + ";";
			c = connection.rawQuery(sSQLcount, null);
			bsuccess = true;
			c.close();
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}

		return bsuccess;
	}

	/**
	 * A false result from createCacheTable is treated as tables that already exist, so they are
	 * deleted first. If that delete fails, nothing is cached and false is returned. Otherwise
	 * events go to "eventcache" with 4 and the timeline list to "eventtimelinecache" with 0,
	 * followed by the phases.
	 */
	private boolean cacheEvents() {

		boolean bokcreate = false;
		boolean bokdelete = false;
		boolean bsuccess = false;

		EventPhaseCacher epc = new EventPhaseCacher();
		epc.setLoadHandler(loadHandler);

		bokcreate = epc.createCacheTable(chronica_connection_readwrite);

		if (!bokcreate)// Cachetable existiert bereits
		{
			bokdelete = epc.deleteCacheTable(chronica_connection_readwrite);

			if (!bokdelete)
				bsuccess = false;
			else {
				epc.cacheEvents(alEvents, chronica_connection_readwrite,
						"eventcache", 4);
				epc.cacheEvents(HistoryData.getEventsintimeline(),
						chronica_connection_readwrite, "eventtimelinecache", 0);
				epc.cachePhases(HistoryData.getAlPhases(),
						chronica_connection_readwrite);

				bsuccess = true;
			}
		} else {
			epc.cacheEvents(alEvents, chronica_connection_readwrite,
					"eventcache", 4);
			epc.cacheEvents(HistoryData.getEventsintimeline(),
					chronica_connection_readwrite, "eventtimelinecache", 0);
			epc.cachePhases(HistoryData.getAlPhases(),
					chronica_connection_readwrite);
			bsuccess = true;

		}
		return bsuccess;
	}

	/**
	 * Opens the file read-only with a page size of 2048; disconnectReader must be called to close
	 * it.
	 */
	public void connectReader(String sDatabase) {
		chronica_connection_read = SQLiteDatabase.openDatabase(sDatabase, null,
				SQLiteDatabase.OPEN_READONLY);

		chronica_connection_read.setPageSize(2048);

	}

	public void disconnectReader() {
		chronica_connection_read.close();

	}

	/**
	 * If opening read-write or setting the page size throws, the same file is reopened read-only
	 * under the writer field.
	 */
	public void connectWriter(String sDatabase) {

		try {
			chronica_connection_readwrite = SQLiteDatabase.openDatabase(
					sDatabase, null, SQLiteDatabase.OPEN_READWRITE);

			chronica_connection_readwrite.setPageSize(2048);
		} catch (Exception e) {
			chronica_connection_readwrite = SQLiteDatabase.openDatabase(
					sDatabase, null, SQLiteDatabase.OPEN_READONLY);

			chronica_connection_readwrite.setPageSize(2048);

		}
	}

	public void disconnectWriter() {

		chronica_connection_readwrite.close();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the activity. Messages sent during onCreate are therefore queued and handled
	 * only after it returns. Of the statuses, "finish" calls finished(), and "stop_transfer"
	 * without SmallText finishes the activity and kills the process. The "unzip N %" statuses from
	 * unzipDB match no branch.
	 */
	private final Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			String s = b.getString("status");
			String s2 = b.getString("changebackground");
			b.getString("TitleText");
			String sSmallText = b.getString("SmallText");
			b.getString("errormessage");
			if (s == null) {
				s = "";
			}
			if (s2 == null) {
				s2 = "";
			}
			if (sSmallText == null) {
				sSmallText = "";
			}

			if (!s2.equals("")) {
			}

			if (s.equals("finish")) {
				finished();
			} else {
				if (sSmallText.equals("")) {
					if (s.equals("stop_transfer")) {
						CreateDemoCache.this.finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					} else {
						if (s.equals("eventcachefinished")) {

						} else if (s.equals("finished_downloading")) {

						} else if (s.equals("setTitle")) {

						}

					}
				}
			}
		}
	};

	private void finished() {

	}

	/**
	 * Extracts each archive entry to sTargetPath plus its name. Entries ending in ".zip" and
	 * entries that resolve outside the folder are skipped. No folders are created, so an entry
	 * inside a subfolder makes FileOutputStream throw, which sets bunzipfailed.
	 */
	public void unzipDB(String sZipFilePath, String sTargetPath, Handler h) {
		String zipname = sZipFilePath;
		ZipFile zipFile = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			int Zaehler = 0;
			zipFile = new ZipFile(zipname);
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			File fileforsize = new File(zipname);
			// Progress uses three times the archive size as its denominator. A 1,000,000-byte
			// archive gives 3,000,000, so 1,500,000 bytes written reads as 50%. The byte count
			// restarts for each entry, is capped at 100, and lags one buffer because it is added
			// after the percentage.
			long iFilesize = 1;
			if (fileforsize.exists()) {
				iFilesize = (long) (fileforsize.length() * 3.0F);
			}

			while (enumeration.hasMoreElements()) {
				Zaehler++;
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				String sName = zipEntry.getName();

				if (sName.endsWith(".zip")
						|| !isInsideFolder(sTargetPath, new File(sTargetPath
								+ sName))) {

				} else {
					bis = new BufferedInputStream(
							zipFile.getInputStream(zipEntry));

					byte[] buffer = new byte[2048];

					fos = new FileOutputStream(new StringBuilder(String.valueOf(sTargetPath))
							.append(zipEntry.getName()).toString());

					bos = new BufferedOutputStream(fos,
							buffer.length);

					int size;
					Log.v("vor unzip : ", zipEntry.getName());
					int iSize = 0;
					int iprogressinprozent = 0;
					int lastprozentupdate = -1;
					int lastprozentupdate2 = -1;
					while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
						iprogressinprozent = (int) ((float) iSize
								/ (float) iFilesize * 100.0);
						if (iprogressinprozent > 100) {
							iprogressinprozent = 100;
						}
						// An empty message goes out when the percentage first reaches 0, 50 or
						// 100, and a status message goes out on every change of the percentage.
						if (iprogressinprozent % 50 == 0
								&& lastprozentupdate2 != iprogressinprozent) {
							Bundle resBundletemp2 = new Bundle();
							Message mymessagetemp2 = new Message();
							mymessagetemp2.setData(resBundletemp2);
							h.sendMessage(mymessagetemp2);
							lastprozentupdate2 = iprogressinprozent;

						}

						if (iprogressinprozent % 1 == 0
								&& lastprozentupdate != iprogressinprozent) {
							Bundle resBundletemp = new Bundle();
							resBundletemp.putString("status",
									"unzip " + iprogressinprozent + " %");
							Message mymessagetemp = new Message();
							mymessagetemp.setData(resBundletemp);
							h.sendMessage(mymessagetemp);
							lastprozentupdate = iprogressinprozent;
						}
						iSize = iSize + size;
					}
					Log.v("nach unzip : ", zipEntry.getName());
					// Each entry's streams are closed here; the finally block closes the last ones
					// again if an exception interrupted an entry.
					bos.flush();
					bos.close();
					fos.close();
					bis.close();
				}

			}
		} catch (IOException e) {

			e.printStackTrace();
			bunzipfailed = true;
		} finally {
			closeQuietly(bos);
			closeQuietly(fos);
			closeQuietly(bis);
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		Log.v("unzip", " fertig ");
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so an entry "../x.db" is rejected. The
	 * trailing separator stops a sibling such as "/sdcard/historybrowser2/" from matching
	 * "/sdcard/historybrowser/", and an empty folder means ".".
	 */
	private static boolean isInsideFolder(String sFolder, File target)
			throws IOException {
		String sBase = new File(sFolder.length() == 0 ? "." : sFolder)
				.getCanonicalPath();
		if (!sBase.endsWith(File.separator)) {
			sBase = sBase + File.separator;
		}
		return target.getCanonicalPath().startsWith(sBase);
	}

	/**
	 * Ignores null and prints close errors instead of throwing, so cleanup in a finally block
	 * continues.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads year, minzoom and maxzoom from historyzoommarker through the read-write handle. Any
	 * exception, such as a missing table, is logged and loading continues.
	 */
	public void loadZoomMarkers() {
		ArrayList<Zoommarker> alZoommarker = new ArrayList<Zoommarker>();
		try {
			String sSQL = "select year, minzoom, maxzoom from historyzoommarker;";

			Cursor c = chronica_connection_readwrite.rawQuery(sSQL, null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				int iYear = c.getInt(0);
				int iMinZoom = c.getInt(1);
				int iMaxZoom = c.getInt(2);

				Zoommarker zm = new Zoommarker(iYear, iMinZoom, iMaxZoom);
				alZoommarker.add(zm);

				c.moveToNext();
			}

			c.close();
		} catch (Exception e) {
			Log.v("Debug SQL : ", e.getMessage());
		}
	}

	/**
	 * Writes one entry named after the part of the path after the last '/', or the whole path if
	 * it has none, using 2048-byte buffers. The inner finally closes the input and the outer one
	 * closes the archive, even if opening the input throws.
	 */
	public static void zip(String file, String zipFile) throws IOException {
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile)));
		try {
			final int BUFFER_SIZE = 2048;

			byte data[] = new byte[BUFFER_SIZE];

			FileInputStream fi = new FileInputStream(file);
			origin = new BufferedInputStream(fi, BUFFER_SIZE);
			try {
				ZipEntry entry = new ZipEntry(file.substring(file
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}
			}

			finally {
				origin.close();
			}
		} finally {
			out.close();
		}
	}
}
