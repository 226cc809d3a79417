package ixmetec.chronicbrowser.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.DBField;
import ixmetec.chronicbrowser.images.ImageHelper;
import ixmetec.chronicbrowser.images.ImageInfo;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.textviewer.TextType;
import ixmetec.chronicbrowser.textviewer.WikiSection;
import ixmetec.chronicbrowser.textviewer.WikiText;

/**
 * Queries on the content database through the shared connections of DatabaseService. It takes
 * over from the root DatabaseFunctions, which stays out of the build. The load handler is static,
 * so every instance shares it.
 */
public class DatabaseFunctions {

	private static final String WIKITEXTS = "wikitexts";
	/**
	 * Tables that every content database holds; the timeline cannot be built without them.
	 */
	private static final String[] TIMELINE_TABLES = {"historyevents", "historyphases", "historygroups", "visualgroups"};
	private static final String[] MAP_TABLES = {"chronica_themes", "chronica_mapwikireference", "chronica_sites", "chronica_world", "mapdefcache"};

	static Handler loadHandler;

	private final DatabaseService databaseService;
	private final AppProperties appProperties;

	public DatabaseFunctions(Context context, DatabaseService databaseService, AppProperties appProperties) {
		this.databaseService = databaseService;
		this.appProperties = appProperties;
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

	public WikiText loadWikiTexts(HistoryEntity historyEntity) {
		WikiText wikiText = new WikiText(historyEntity);
		loadWikiTexts(wikiText);
		return wikiText;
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

	/**
	 * The picture of an event or phase as a path below the images folder, for HTML. Empty when the
	 * entity has no picture or its file is missing.
	 */
	public String getPicturePath(String wikiId, TextType textType) {
		String sql;
		if (textType == TextType.EVENTTEXT) {
			sql = "select image from historyevents where lower(wikiid) like ?";
		} else if (textType == TextType.PHASETEXT) {
			sql = "select image from historyphases where lower(wikiid) like ?";
		} else {
			return "";
		}
		Cursor cursor = DatabaseService.getConnectionRead().rawQuery(sql, new String[]{wikiId.toLowerCase()});
		String image = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		if (image == null || image.isEmpty()) {
			return "";
		}
		File file = ImageHelper.getEventPictureFile(appProperties.getImagesPath(), image);
		if (file == null) {
			return "";
		}
		return file.getAbsolutePath().replace(appProperties.getImagesPath(), "").replace("#", URLEncoder.encode("#"));
	}
}
