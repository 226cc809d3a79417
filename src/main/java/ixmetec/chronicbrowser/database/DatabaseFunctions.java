package ixmetec.chronicbrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaBuffer;
import ixmetec.chronicbrowser.DBField;
import ixmetec.chronicbrowser.MyLong;
import ixmetec.chronicbrowser.SpecialCorrections;
import ixmetec.chronicbrowser.ThemeCache;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.images.ImageInfo;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * Queries on the content database through the shared connections of DatabaseService. It takes
 * over from the root DatabaseFunctions, which stays out of the build.
 */
public class DatabaseFunctions {

	private static final String WIKITEXTS = "wikitexts";
	/**
	 * Tables that every content database holds; the timeline cannot be built without them.
	 */
	private static final String[] TIMELINE_TABLES = {"historyevents", "historyphases", "historygroups", "visualgroups"};
	private static final String[] MAP_TABLES = {"chronica_themes", "chronica_mapwikireference", "chronica_sites", "chronica_world", "mapdefcache"};

	private final DatabaseService databaseService;
	private Handler loadHandler;

	public DatabaseFunctions(Context context, DatabaseService databaseService, AppProperties appProperties) {
		this.databaseService = databaseService;
	}

	public void setLoadHandler(Handler loadHandler) {
		this.loadHandler = loadHandler;
	}

	public static boolean tableexists(String tableName, SQLiteDatabase connection) {
		Cursor cursor = connection.rawQuery("select name from sqlite_master where type='table' and name=?", new String[]{tableName});
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public static ArrayList<DBField> getFieldsofTable(String sTablename, SQLiteDatabase connection) {

		ArrayList<DBField> alFields = new ArrayList<DBField>();
		String sSQL = "PRAGMA table_info(" + sTablename + ");";
		Cursor cRows = connection.rawQuery(sSQL,
				null);
		cRows.moveToFirst();

		while (!cRows.isAfterLast()) {

	
			String sName = cRows.getString(cRows.getColumnIndex("name"));
			String sType = cRows.getString(cRows.getColumnIndex("type"));
			
			DBField dbfield = new DBField();
			dbfield.setsName(sName);
			dbfield.setsType(sType);
			alFields.add(dbfield);
			cRows.moveToNext();
		}

		cRows.close();
		return alFields;
	}

	/**
	 * Exact, case-sensitive name match.
	 */
	public static boolean fieldexists(ArrayList<DBField> alfields, String sFieldname) {
		boolean breturn = false;
		for (Iterator<DBField> iterator = alfields.iterator(); iterator
				.hasNext();) {
			DBField dbField = iterator.next();
			if (dbField.getsName().equals(sFieldname))
				breturn = true;
		}
		return breturn;
	}

	public static int getWikitextCount(SQLiteDatabase connection) {
		Cursor cursor = connection.rawQuery("select count(*) from " + WIKITEXTS, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Opens the database file on its own and checks that it holds the timeline tables. A missing
	 * file or one that is not a database gives false.
	 */
	public static boolean checkValidDataBase(AppProperties appProperties) {
		String databaseFile = DatabaseService.getDatabaseFile(appProperties);
		if (!new File(databaseFile).isFile()) {
			return false;
		}
		try {
			// read-only, with an error handler that keeps a corrupt file where the default one would
			// delete it
			SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READONLY, corrupt -> { });
			try {
				return tablesExist(TIMELINE_TABLES, db);
			} finally {
				db.close();
			}
		} catch (SQLiteException e) {
			Log.e("DatabaseFunctions", "checkValidDataBase", e);
			return false;
		}
	}

	private static boolean tablesExist(String[] tables, SQLiteDatabase connection) {
		for (String table : tables) {
			if (!tableexists(table, connection)) {
				return false;
			}
		}
		return true;
	}

	public boolean mapTablesExists() {
		return tablesExist(MAP_TABLES, DatabaseService.getConnectionRead());
	}

	/**
	 * The summary text of the old table historydata, for a year and month, or the whole year when
	 * the month is empty or "0". Empty when there is none.
	 */
	public String getSummaryOld(String year, String month) {
		Cursor cursor;
		if (month != null && !month.isEmpty() && !month.equals("0")) {
			cursor = DatabaseService.getConnectionRead().rawQuery("select eventtext from historydata where year=? and month=?", new String[]{year, month});
		} else {
			cursor = DatabaseService.getConnectionRead().rawQuery("select eventtext from historydata where year=?", new String[]{year});
		}
		String summary = "";
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			summary = cursor.getString(0);
		}
		cursor.close();
		return summary;
	}

	/**
	 * Stores a group's new place. Nothing is written when the database is read-only.
	 */
	public void updateHistoryGroupOrder(String groupName, int displayOrder, String visualGroup) {
		if (!databaseService.isWriteable()) {
			return;
		}
		DatabaseService.getConnectionReadWrite().execSQL("update historygroups set displayorder=?, visualgroup=? where groupname=?",
				new Object[]{displayOrder, visualGroup, groupName});
	}

	public ImageInfo getImageInfo(String wikiId) {
		Cursor cursor = DatabaseService.getConnectionRead().rawQuery("select image, category, grouptext from historyevents where wikiid=?", new String[]{wikiId});
		ImageInfo imageInfo = cursor.moveToFirst() ? new ImageInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)) : new ImageInfo("", "", "");
		cursor.close();
		return imageInfo;
	}

	/**
	 * Adds one section per stored row of the article, in sortorder. Level 0 is the introduction.
	 */
	public void loadWikiTexts(WikiText wikiText) {
		Cursor cursor = DatabaseService.getConnectionRead().rawQuery("select wikiid, wikitext, section, level, sortorder from " + WIKITEXTS + " where wikiid=? order by sortorder", new String[]{wikiText.getWikiId()});
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			wikiText.addSection(new WikiSection(cursor.getString(0), cursor.getString(1), "", cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
		}
		cursor.close();
	}

	// Doubles single quotes so that a value can be placed inside an SQL string literal; a null
	// value becomes the text 'null', as in the root DatabaseFunctions
	private static String sqlQuote(String sValue) {
		return String.valueOf(sValue).replace("'", "''");
	}

	/**
	 * Updates the row for this type and object if one exists, otherwise inserts one. The existence
	 * check is a separate count query on the read-write connection.
	 */
	public static void saveCorrection(String sType, String sObject, String sValue, String sValue2) {
		SQLiteDatabase connection_readwrite = DatabaseService.getConnectionReadWrite();
		String sSQL = "select count(*) from chronica_corrections where type='" + sqlQuote(sType) + "' and object='" + sqlQuote(sObject) + "'";
		Cursor c = null;
		try {
			c = connection_readwrite.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		int count = 0;
		c.moveToFirst();
		if (!c.isAfterLast()) {
			count = c.getInt(0);
		}
		c.close();

		if (count > 0)
		{
			String sql = "UPDATE chronica_corrections set correction1='" + sqlQuote(sValue) + "', correction2='" + sqlQuote(sValue2) + "' where type='" + sqlQuote(sType) + "' and object='" + sqlQuote(sObject) + "'";
			SQLiteStatement insertStmt;
			insertStmt = connection_readwrite.compileStatement(sql);
			insertStmt.executeUpdateDelete();
			insertStmt.close();
		}
		else
		{
			String sql = "INSERT INTO chronica_corrections (type,object,correction1,correction2) values('" + sqlQuote(sType) + "','" + sqlQuote(sObject) + "','" + sqlQuote(sValue) +"','" + sqlQuote(sValue2) + "')";
			SQLiteStatement insertStmt;
			insertStmt = connection_readwrite.compileStatement(sql);
			insertStmt.executeInsert();
			insertStmt.close();

		}

	}

	/**
	 * The MapDef_ rows of mapdefcache for the given themes, each blob read in the ChronicaBuffer
	 * format. The size of each result is its blob length in bytes.
	 */
	public static List<ThemeObjects> loadThemeObjects(List<Theme> themes) {
		ArrayList<ThemeObjects> themeobjectsArray = new ArrayList<>();
		Cursor cursor = null;

		List<String> themenames = new ArrayList<String>();
		for (Theme theme : themes) {
			themenames.add("'" + sqlQuote(theme.getThemeName()) + "'");
		}
		String sPrepareWhereClause = " ( " + TextUtils.join(", ", themenames) + " ) ";

		String sSQL = "Select identifier,theme,cache from mapdefcache ";
		sSQL = sSQL + " where theme in " + sPrepareWhereClause;
		// In LIKE, "_" matches any one character, so the pattern matches "MapDef" followed by
		// anything; "Border_" rows do not match.
		sSQL = sSQL + " and identifier like 'MapDef_%'";

		try {
			cursor = DatabaseService.getConnectionRead().rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String sTheme = cursor.getString(cursor.getColumnIndex("theme"));
			byte[] bData = null;

			try {
				bData = cursor.getBlob(cursor.getColumnIndex("cache"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bData != null) {
				ByteArrayInputStream bain = new ByteArrayInputStream(bData);
				DataInputStream datainputstream = new DataInputStream(bain);
				try {
					ThemeObjects themeobject = ChronicaBuffer.readThemeObjects(datainputstream);
					SpecialCorrections.specialTextDataCorrections(sTheme, themeobject);
					// The size recorded is the stored blob length in bytes, not a count of objects.
					themeobject.setSize(bData.length);
					themeobjectsArray.add(themeobject);

					datainputstream.close();
					bain.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();

		return themeobjectsArray;
	}

	/**
	 * A thememapcache blob in the ChronicaBuffer format. CacheSize is set to the blob length only
	 * when a blob was read; without a row the cache comes back empty.
	 */
	public static ThemeCache<Path> getThemeCachefromDb_externalized(String sIdentifier, MyLong CacheSize) {
		ThemeCache<Path> tc = new ThemeCache<>();

		String sSQL = " Select cache from thememapcache where identifier='"
				+ sqlQuote(sIdentifier) + "'";
		Cursor c = null;
		try {
			c = DatabaseService.getConnectionRead().rawQuery(sSQL, null);
		} catch (SQLiteException e) {

		}

		c.moveToFirst();

		byte[] bData = null;

		try {
			bData = c.getBlob(0);

		} catch (Exception e) {
			String sErrorMessage = e.getMessage();
			String sOutofmemoryerror = "Native could not create new byte";
			if (sErrorMessage != null && sErrorMessage.contains(sOutofmemoryerror)) {
				Runtime.getRuntime().gc();
			}
			e.printStackTrace();
		}


		if (bData != null) {

			ByteArrayInputStream bain = new ByteArrayInputStream(bData);
			DataInputStream din = new DataInputStream(bain);
			try {
				ChronicaBuffer.readThemeCache(tc, din);

			} catch (IOException e) {
				e.printStackTrace();
			}

			CacheSize.setlValue(bData.length);
		}

		c.close();

		return tc;
	}

	/**
	 * A Java-serialized thememapcache blob (the world caches), or null. ObjectSize is set whenever
	 * a blob was read, even if deserialization failed.
	 */
	public static Object getCachefromDb(String sIdentifier, MyLong ObjectSize) {

		String sSQL = " Select cache from thememapcache where identifier='"
				+ sqlQuote(sIdentifier) + "'";
		Cursor c = null;
		try {
			c = DatabaseService.getConnectionRead().rawQuery(sSQL, null);
		} catch (SQLiteException e) {


		}


		c.moveToFirst();



		byte[] bData = null;
		try {
			bData = c.getBlob(0);

		} catch (Exception e) {
			String sErrorMessage = e.getMessage();
			String sOutofmemoryerror = "Native could not create new byte";
			if (sErrorMessage != null && sErrorMessage.contains(sOutofmemoryerror)) {
				Runtime.getRuntime().gc();
			}
			e.printStackTrace();
		}
		Object o = null;

		if (bData != null) {
			ByteArrayInputStream bos = new ByteArrayInputStream(bData);
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bos);
				o = ois.readObject();


			} catch (StreamCorruptedException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			}
			ObjectSize.setlValue(bData.length);
		}

		c.close();

		return o;
	}
}
