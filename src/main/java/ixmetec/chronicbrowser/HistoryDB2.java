/*
 * Opens the SQLite database historydata0.db at schema version 1 through SQLiteOpenHelper. On the
 * first open, onCreate builds a single historydata table of six Text columns. Most of the public
 * constants name that table and its columns for queries elsewhere.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDB2 extends SQLiteOpenHelper {
	public static final String Eventcategory = "eventcategory";
	public static final String TITLE = "title";
	public static final String TIME = "time";
	public static final String HISTORYDATA = "historydata";
	public static final String Eventdate = "eventdate";
	public static final String Eventtitle = "eventtitle";
	public static final String Eventtext = "eventtext";

	public static final String TimetableID = "timetableid";
	public static final String Image = "image";

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "historydata0.db";

	public HistoryDB2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE "
				+ HISTORYDATA
				+ "("
				+ Eventdate
				+ " Text, "+Eventtitle+" Text, "
				+ Eventcategory
				+ " Text, "
				+ Eventtext
				+ " Text, "
				+ TimetableID
				+ " Text, "
				+ Image
				+ " Text" + ");";
				
		db.execSQL(sql);
	}

	/**
	 * The existing table is left untouched, so raising DATABASE_VERSION alone changes no schema.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Nichts zu tun...
	}

}
