/*
 * Builds and reads a blob cache of map geometry held in SQLite. The caching methods query
 * chronica_world or chronica_maps through the shared read connection and parse each row's
 * mapdata_text with MapParser into lists of paths and texts. Each result is stored as one blob per
 * identifier in thememapcache or mapdefcache through the read-write connection, encoded either
 * with ChronicaBuffer data streams or with Java object serialization, and each encoding has its
 * own loader that decodes it. Both connections and the progress Handler are static, so the
 * constructor and setters change them for every caller, and the handler must be set before any
 * method that posts status messages.
 */
package ixmetec.chronicbrowser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseFunctions {
	/**
	 * Shared by every instance and every static method; nearly all SELECTs go through it, while
	 * saveCorrection also reads through connection_readwrite.
	 */
	static SQLiteDatabase connection_read;
	/**
	 * Target of every INSERT, UPDATE, DELETE and CREATE INDEX in this class.
	 */
	static SQLiteDatabase connection_readwrite;
	/**
	 * Every precache and cache method sends a Message whose Bundle holds a "status" string here,
	 * so it must be non-null before those calls. generateReferences__________ and
	 * createThemeCacheObject__________ take their own handler instead.
	 */
	static Handler loadHandler; 

	public Handler getLoadHandler() {
		return loadHandler;
	}

	public void setLoadHandler(Handler loadHandler) {
		// Writes the static field through the instance, so the new handler applies to all
		// instances and to the static caching methods as well.
		this.loadHandler = loadHandler;
	}
	
	/**
	 * Overwrites the static connections, so the most recently constructed instance decides which
	 * databases every caller uses, including the static methods.
	 */
	public DatabaseFunctions(SQLiteDatabase mydatabase_, SQLiteDatabase connection_rw) {
		connection_read = mydatabase_;
		connection_readwrite = connection_rw;
	}

	public SQLiteDatabase getConnection_read() {
		return connection_read;
	}
	public static void setConnection_read(SQLiteDatabase connection_read) {
		DatabaseFunctions.connection_read = connection_read;
	}

	public static SQLiteDatabase getConnection_readwrite() {
		return connection_readwrite;
	}
	public static void setConnection_readwrite(
			SQLiteDatabase connection_readwrite) {
		DatabaseFunctions.connection_readwrite = connection_readwrite;
	}

	// Doubles single quotes so that a value can be placed inside an SQL string literal
	private static String sqlQuote(String sValue) {
		// String.valueOf turns a null argument into the four-letter text null instead of throwing,
		// so a null value is stored or matched as that text.
		return String.valueOf(sValue).replace("'", "''");
	}

	@SuppressWarnings("unused")
	public static String createCreateTableStatement(String sTablenamewithAttachalias,
			String sTablename) {
		ArrayList<DBField> alFields = getFieldsofTable(sTablename, DatabaseFunctions.connection_read);

		String sSQL = "CREATE TABLE " + sTablename + "(";

		for (int i = 0; i < alFields.size(); i++) {
			// The last column gets no trailing comma; columns id INTEGER and name TEXT for table t
			// give "CREATE TABLE t(id INTEGER,name TEXT);", and a table with no columns gives
			// "CREATE TABLE t();".
			if (i == alFields.size() - 1)
				sSQL = sSQL + alFields.get(i).getsName() + " "
						+ alFields.get(i).getsType();
			else
				sSQL = sSQL + alFields.get(i).getsName() + " "
						+ alFields.get(i).getsType() + ",";
		}
		sSQL = sSQL + ");";
		
		return sSQL;

	}

	/**
	 * Compares only the column count and the set of column names; types and column order are
	 * ignored, so (a,b) against (b,a) is true while (a,b) against (a,c) is false.
	 */
	public static boolean bsamestructure(String sTablename,
			SQLiteDatabase source, SQLiteDatabase target) {
		boolean breturn = true;

		ArrayList<DBField> alsource = DatabaseFunctions.getFieldsofTable(
				sTablename, source);
		ArrayList<DBField> altarget = DatabaseFunctions.getFieldsofTable(
				sTablename, target);

		if (alsource.size() != altarget.size()) {

			breturn = false;

		} else {
			// The outer loop stops at the first source name with no match in the target, because
			// breturn turns false.
			for (int i = 0; i < alsource.size() && breturn == true; i++) {
				String sFieldNameSource = alsource.get(i).sName;

				boolean bgefunden = false;
				for (int o = 0; o < altarget.size() && breturn == true; o++) {
					String sFieldNameTarget = altarget.get(o).sName;

					if (sFieldNameTarget.equals(sFieldNameSource))
						bgefunden = true;

				}
				if (!bgefunden)
					breturn = false;

			}
		}

		return breturn;
	}

	public static ArrayList<DBField> getFieldsofTable(String sTablename, SQLiteDatabase connection) {

		ArrayList<DBField> alFields = new ArrayList<DBField>();
		String sSQL = "PRAGMA table_info(" + sTablename + ");";
		Cursor cRows = connection.rawQuery(sSQL,
				null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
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
	 * Linear scan with case-sensitive equals; the loop does not stop at the first match, so the
	 * result is the same with duplicate names.
	 */
	public static boolean fieldexists(ArrayList<DBField> alfields, String sFieldname) {
		boolean breturn = false;
		for (Iterator<DBField> iterator = alfields.iterator(); iterator
				.hasNext();) {
			DBField dbField = iterator.next();
			if (dbField.sName.equals(sFieldname))
				breturn = true;
		}
		return breturn;
	}

	/**
	 * Copies rows, rowid included, from the table of the same name in the attached schema
	 * sAttachdb; the column list comes from the table as seen on the given connection. Table t
	 * with columns a,b, schema src and filter "x>1" give "Insert into t(rowid,a,b) select
	 * rowid,a,b from src.t where x>1;".
	 */
	public static String createInsertStatementforCopy(String sTablename,
			SQLiteDatabase connection, String sAttachdb, String sFilter) {

		ArrayList<DBField> alFields = DatabaseFunctions.getFieldsofTable(
				sTablename, connection);
		String sSQLFields = "";
		for (int i = 0; i < alFields.size(); i++) {
			String sFieldname = alFields.get(i).sName;

			if (i == alFields.size() - 1) {
				sSQLFields = sSQLFields + sFieldname;
			} else {
				sSQLFields = sSQLFields + sFieldname + ",";
			}

		}

		String sSQL = "Insert into " + sTablename + "(rowid,"
				+ sSQLFields
				+ ") select rowid,"
				+ sSQLFields
				+ " from "
				+ sAttachdb
				+ "."
				+ sTablename;
		// An empty filter means no WHERE clause; the filter is inserted verbatim and must not be
		// null, since equals is called on it.
		if (!sFilter.equals("")) {
			sSQL = sSQL + " where " + sFilter;
		}
		sSQL = sSQL + ";";

		return sSQL;
	}

	/**
	 * Caches one rectangular tile of one world layer: rows are picked by a name pattern chosen
	 * from type, tested for overlap with the tile, parsed and stored as a single serialized
	 * WorldCache.
	 */
	public static void cacheWorldMapSection__________(int minx, int miny, int maxx, int maxy, int minimalSize, String type) {
		Message mymessage = new Message();  
		Bundle resBundle = new Bundle(); 
		resBundle.putString("status", "Precache World Object : " + type + "_" + minx + "_" + miny + "_" + maxx + "_" + maxy); 
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		WorldCache worldcache = new WorldCache();
		
	    MapParser mapparser = new MapParser();

	    String sSQL = "";
	    // "inseln", "kontinente" and "grenzen" match anywhere in the name, while "seen" matches
	    // only as a name prefix.
	    if(type.equals("inseln"))
	    	sSQL = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like '%inseln%' ";
	    else if(type.equals("kontinente"))
		sSQL = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like '%kontinente%' ";
	    else if(type.equals("grenzen"))
		sSQL = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like '%grenzen%' ";
	    else if(type.equals("seen"))
			sSQL = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world where name like 'seen%' ";
	    
	    
	    Cursor c = null;
	  
	    try {
	            c = connection_read.rawQuery(sSQL, null);
	    } catch (SQLiteException e) {
	            Log.v("SQLite Excetion", e.getMessage());
	    }
	    
	    
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
	            String sName = c.getString(0);
	            if(sName.contains("kaspisches_meer"))
	            	Log.v("cache kaspisches_meer", sName);
	            int xmin = (int) c.getInt(1);
	            int ymin = (int) c.getInt(2);
	            int xmax = (int) c.getInt(3);
	            int ymax = (int) c.getInt(4);
	            long rowid = c.getLong(5);
	            // Check if Worldobject is either in worldmapsection or spans
				// into it
				boolean mussgecachedwerden = DatabaseFunctions.intersection2(xmin, ymin,
						xmax, ymax, minx, miny, maxx, maxy);
				// The row named "./frame" is never cached, even when its box overlaps the tile.
				if(sName.equals("./frame"))
					mussgecachedwerden = false;
				// Map data is fetched and parsed only for rows that passed the tests, so rows
				// outside the tile cost no parsing.
				if(mussgecachedwerden)
	            {
	            	String sMapData = c.getString(6);
	            	Cpath ctemp = mapparser.getpath_from_string__________(sMapData,false);
					worldcache.getAlPathes().add(ctemp);
	            }
	                    
	            c.moveToNext();
	    }
	    c.close();

		// Tiles with no paths write nothing. Type "seen" and tile (-50,-50,800,800) give
		// identifier "world_seen_-50_-50_800_800", stored under theme "World" with years 0 and 0
		// through Java serialization, so getWorldCachefromDb or getCachefromDb must read it, not
		// the ChronicaBuffer loaders.
		if(worldcache.getAlPathes().size()>0)
			cacheThemeCache2Db_serialize("World", "world_"+type + "_" +  minx + "_" + miny + "_" + maxx + "_" + maxy,0,0,worldcache,minx,miny,maxx,maxy);
	
		
	}
	
	/**
	 * Same tile caching as cacheWorldMapSection__________, but over every chronica_world row
	 * regardless of name, and with an identifier that has no layer segment, such as
	 * "world_-50_-50_800_800".
	 */
	public void cacheWorldMapSection_old__________(int iminx, int iminy, int imaxx, int imaxy, int iminimalSize) {
		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status",
				"Precache World Object : " + iminx + "_" + iminy + "_" + imaxx
						+ "_" + imaxy);
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		WorldCache wc = new WorldCache();
		MapParser mapparser = new MapParser();
		String sSQL = " Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text from chronica_world ";
		Cursor c = null;
		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String sName = c.getString(0);
			if (sName.contains("kaspisches_meer"))
				Log.v("cache kaspisches_meer", sName);
			int xmin = (int) c.getInt(1);
			int ymin = (int) c.getInt(2);
			int xmax = (int) c.getInt(3);
			int ymax = (int) c.getInt(4);
			long rowid = c.getLong(5);
			// Check if Worldobject is either in worldmapsection or spans into
			// it
			boolean mussgecachedwerden = DatabaseFunctions.intersection2(xmin,
					ymin, xmax, ymax, iminx, iminy, imaxx, imaxy);
			if (sName.equals("./frame"))
				mussgecachedwerden = false;
			if (mussgecachedwerden) {
				String sMapData = c.getString(6);
				Cpath ctemp = mapparser.getpath_from_string__________(sMapData, false);
			
				wc.getAlPathes().add(ctemp);
			}

			c.moveToNext();
		}
		c.close();

		if (wc.getAlPathes().size() > 0)
			cacheThemeCache2Db_serialize("World", "world_" + iminx + "_" + iminy
					+ "_" + imaxx + "_" + imaxy, 0, 0, wc, iminx, iminy, imaxx,
					imaxy);
	}
	
	/**
	 * sLanguage is placed into the SELECT as a column name of texttranslations, not as a quoted
	 * value, so it must name an existing column. The label and theme are quoted values.
	 */
	public String sGetLabelinotherLanguage(String sLabel, String sTheme, String sLanguage)
	{
		String sSQL = "  Select "+sLanguage+" from texttranslations where label = '" + sqlQuote(sLabel) + "' and theme ='" + sqlQuote(sTheme) +"'";
	    
	    Cursor c = null;
	  
	    try {
	            c = connection_read.rawQuery(sSQL, null);
	    } catch (SQLiteException e) {
	            Log.v("SQLite Excetion", e.getMessage());
	    }
	    
	    String sLabelLang="";
	    c.moveToFirst();
	    // The count is checked because moveToFirst on an empty result leaves no row to read; with
	    // several matches only the first is used, and a NULL value becomes "".
	    if(c.getCount()>0)
	    {
	      sLabelLang = c.getString(0);
	      if(sLabelLang==null) sLabelLang="";
	    }
	    c.close();
	    	
		return sLabelLang;
	}

	
	/**
	 * Caches one tile of rows whose name starts with rivers. Type 1 and 3 rows become paths, type
	 * 2 rows become texts, and any other type is skipped, all after the same overlap and "./frame"
	 * tests as the world tiles.
	 */
	public static void cacheRiverSection__________(int iminx, int iminy, int imaxx, int imaxy, int iminimalSize) {
		Message mymessage = new Message();  
		Bundle resBundle = new Bundle(); 
		resBundle.putString("status", "Precache World Object : " + iminx + "_" + iminy + "_" + imaxx + "_" + imaxy); 
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		ThemeCache tc = new ThemeCache();
		
	    MapParser mapparser = new MapParser();

	    String sSQL = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text,type from chronica_maps  where name like 'rivers%'";
	    
	    Cursor c = null;
	  
	    try {
	            c = connection_read.rawQuery(sSQL, null);
	    } catch (SQLiteException e) {
	            Log.v("SQLite Excetion", e.getMessage());
	    }
	    
	    
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
	            String sName = c.getString(0);
	            if(sName.contains("kaspisches_meer"))
	            	Log.v("cache kaspisches_meer", sName);
	            int xmin = (int) c.getInt(1);
	            int ymin = (int) c.getInt(2);
	            int xmax = (int) c.getInt(3);
	            int ymax = (int) c.getInt(4);
	            long lrowid = c.getLong(5);
	            // Check if Worldobject is either in worldmapsection or spans
				// into it
				boolean mussgecachedwerden = DatabaseFunctions.intersection2(xmin, ymin,
						xmax, ymax, iminx, iminy, imaxx, imaxy);
				if(sName.equals("./frame"))
					mussgecachedwerden = false;
				if(mussgecachedwerden)
	            {
	            	String sMapData = c.getString(6);
	            	int iType = c.getInt(7);
	            	if(iType==1 || iType==3)
	            	{
	            		Cpath ctemp = mapparser.getpath_from_string__________(sMapData, false);
	            		tc.getAlPathes().add(ctemp);
	            	}
	            	if(iType==2)
	            	{
	            		Ctext ctext = mapparser.getTextfromString__________(sMapData);
	            		tc.getAlTexts().add(ctext);
	            	}
	            }
	                    
	            c.moveToNext();
	    }
	    c.close();

		// Storing depends on the path list alone, so a tile holding only texts is not written.
		// Rows go under theme "Rivers" with identifier "rivers_minx_miny_maxx_maxy", encoded by
		// ChronicaBuffer.
		if(tc.getAlPathes().size()>0)
			cacheThemeCache2Db_externalize("Rivers", "rivers_" + iminx + "_" + iminy + "_" + imaxx + "_" + imaxy,0,0,tc,iminx,iminy,imaxx,imaxy);
	
	}



	
	
	/**
	 * Caches every type 5 row of one theme with no area test, as one ChronicaBuffer blob under
	 * theme "Borders" and identifier "borders_" plus the theme, always stored with the fixed
	 * bounds -100,-100,10000,10000.
	 */
	public static void cacheBordersperTheme__________( String sTheme) {
		Message mymessage = new Message();  
		Bundle resBundle = new Bundle(); 
		resBundle.putString("status", "Precache Borders for : " +  sTheme); 
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		
		ThemeCache tc = new ThemeCache();
		
		MapParser mapparser = new MapParser();
	
		String sSQL = "  Select name,xmin,ymin,xmax,ymax,rowid,mapdata_text,type from chronica_maps  where theme = '" + sqlQuote(sTheme) + "' and type=5"; 
		
		Cursor c = null;
		
		try {
		        c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
		        Log.v("SQLite Excetion", e.getMessage());
		}
		
		
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
		        String sName = c.getString(0);
		        
		        if(sName.contains("kaspisches_meer"))
		        	Log.v("cache kaspisches_meer", sName);
		        int xmin = (int) c.getInt(1);
		        int ymin = (int) c.getInt(2);
		        int xmax = (int) c.getInt(3);
		        int ymax = (int) c.getInt(4);
		        long rowid = c.getLong(5);
		        // Borders are cached regardless of the area
		        boolean mussgecachedwerden = true;
				if(sName.equals("./frame"))
					mussgecachedwerden = false;
				if(mussgecachedwerden)
		        {
		        	String sMapData = c.getString(6);
		        	Cpath ctemp = mapparser.getpath_from_string__________(sMapData, false);
					tc.getAlPathes().add(ctemp);
		        }
		                
		        c.moveToNext();
		}
		c.close();
	
		if(tc.getAlPathes().size()>0)
			cacheThemeCache2Db_externalize("Borders", "borders_" +  sTheme,0,0,tc, -100, -100 ,10000,10000);
	
		
	}
	
	/**
	 * For each distinct theme in chronica_maps, writes a "MapDef_" row and then a "Border_" row
	 * into mapdefcache, through cacheMapDefs and cacheBorders.
	 */
	public void cache_all_mapdefs__________() {
		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", "cache_all_mapdefs");
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);

		String sSQL = "Select distinct theme from chronica_maps ";
		Cursor c = null;

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}

		c.moveToFirst();
		while (!c.isAfterLast()) {
			String sTheme = c.getString(0);
			cacheMapDefs(sTheme);
			cacheBorders(sTheme);
			c.moveToNext();
		}
		c.close();
	}

	
	/**
	 * Collects metadata only (bounds, dates, wiki id, type, ids) for the theme's type 1, 2 and 3
	 * rows, without parsing map data, and stores it as a ChronicaBuffer blob in mapdefcache.
	 */
	public void cacheMapDefs( String themename) {
		
		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", "Precache MapDefs Theme : " + themename);
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		ThemeObjects themeobjects = new ThemeObjects();
		themeobjects.setsTheme(themename);

		String sSQL = "Select xmin,ymin,xmax,ymax,year,year_to,theme,name,wikiid,month,day,month_to,day_to,filename,type,rowid,id from chronica_maps ";

		sSQL = sSQL + " where theme='" + sqlQuote(themename) + "' and type in ('1','2','3')";

		Cursor c = null;
		float xmax, ymax, xmin, ymin;

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToFirst();
		while (!c.isAfterLast()) {

			xmin = c.getFloat(0);
			ymin = c.getFloat(1);
			xmax = c.getFloat(2);
			ymax = c.getFloat(3);
			String sYear = c.getString(4);
			String sYear_to = c.getString(5);
			String sTheme = c.getString(6);
			String sName = c.getString(7);
			String sWikiid = c.getString(8);
			String sMonth = c.getString(9);
			String sDay = c.getString(10);
			String sMonth_to = c.getString(11);
			String sDay_to = c.getString(12);
			String sType = c.getString(14);
			Long lrowid = c.getLong(15);
			String sID = c.getString(16);

			// Missing date parts default to year -999999 and month and day 1; Integer.valueOf
			// below throws NumberFormatException if a stored value is not an integer.
			if (sYear == null)
				sYear = "-999999";
			if (sMonth == null)
				sMonth = "1";
			if (sDay == null)
				sDay = "1";
			if (sYear_to == null)
				sYear_to = "-999999";
			if (sMonth_to == null)
				sMonth_to = "1";
			if (sDay_to == null)
				sDay_to = "1";

			MapDef mapdef = new MapDef();
			mapdef.sWiki = sWikiid;
			mapdef.getDateFrom().setDate(Integer.valueOf(sYear),
					Integer.valueOf(sMonth), Integer.valueOf(sDay));
			mapdef.getDateTo().setDate(Integer.valueOf(sYear_to),
					Integer.valueOf(sMonth_to), Integer.valueOf(sDay_to));
			mapdef.sType = sType;
			mapdef.fxmin = xmin;
			mapdef.fxmax = xmax;
			mapdef.fymin = ymin;
			mapdef.fymax = ymax;
			mapdef.sID = sID;
			mapdef.lRowid = lrowid;
			mapdef.sTheme = sTheme;

			if(sName.startsWith("kingdomportugal_1640_12_i13_text63850"))
			{
				System.out.println("kingdomportugal_1640_12_i13_text63850");
			}
			
			// Type 2 rows go to alMapTexts and types 1 and 3 both go to alMapDefs; type 5 rows are
			// already excluded by the query.
			if (!sType.equals("5")) {
				if (sType.equals("2")) {
					themeobjects.alMapTexts.add(mapdef);
				} else {
					if (sType.equals("3")) {
						themeobjects.alMapDefs.add(mapdef);
					} else {
						themeobjects.alMapDefs.add(mapdef);
					}
				}
			}
			c.moveToNext();
		}
		c.close();

		// A theme with neither defs nor texts writes nothing. After the write, every mapdefcache
		// row for the theme is read back and the decoded counts are logged as a check.
		if(themeobjects.getAlMapDefs().size()>0 || themeobjects.getAlMapTexts().size()>0)
		{
			Log.v("Cache ThemeObjects","vor " + themename);
			cacheMapDef2Db_externalize(themename, "MapDef_" + themename,themeobjects);
			Log.v("Cache ThemeObjects","nach " + themename);
			
			ThemeObjects themeobjectsnew = loadMapDefsfromCache_externalized(themename);
			
			Log.v("Cache ThemeObjects Validate" , themeobjectsnew.getsTheme() + " - " + themeobjectsnew.alMapDefs.size() + "/" + themeobjectsnew.alMapDefsBorder.size() + "/" + themeobjectsnew.alMapTexts.size()  );
			
		}
		
	}
	
	
	
	/**
	 * Builds a ThemeObjects from the theme's type 5 rows and stores it under "Border_" plus the
	 * theme with Java serialization, unlike the ChronicaBuffer-encoded "MapDef_" rows;
	 * loadThemeObjects only reads identifiers like 'MapDef_%', so it does not touch these rows.
	 */
	public void cacheBorders(  String sThemeparameter) {
		
		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", "Precache MapDefs Theme : " + sThemeparameter);
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		ThemeObjects themeobjects = new ThemeObjects();
		themeobjects.setsTheme(sThemeparameter);

		MapParser mapparser = new MapParser();

		String sSQL = "Select xmin,ymin,xmax,ymax,year,year_to,theme,name,wikiid,month,day,month_to,day_to,filename,type,rowid,id from chronica_maps ";

		sSQL = sSQL + " where theme='" + sqlQuote(sThemeparameter)
				+ "' and type in ('5')";

		Cursor c = null;
		float xmax, ymax, xmin, ymin;

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToFirst();
		while (!c.isAfterLast()) {

			xmin = c.getFloat(0);
			ymin = c.getFloat(1);
			xmax = c.getFloat(2);
			ymax = c.getFloat(3);
			String sYear = c.getString(4);
			String sYear_to = c.getString(5);
			String sTheme = c.getString(6);
			String sName = c.getString(7);
			String sWikiid = c.getString(8);
			String sMonth = c.getString(9);
			String sDay = c.getString(10);
			String sMonth_to = c.getString(11);
			String sDay_to = c.getString(12);
			String sFileName = c.getString(13);
			String sType = c.getString(14);
			Long lrowid = c.getLong(15);
			String sID = c.getString(16);

			if (sYear == null)
				sYear = "-999999";
			if (sMonth == null)
				sMonth = "1";
			if (sDay == null)
				sDay = "1";
			if (sYear_to == null)
				sYear_to = "-999999";
			if (sMonth_to == null)
				sMonth_to = "1";
			if (sDay_to == null)
				sDay_to = "1";

			MapDef mapdef = new MapDef();
			mapdef.sWiki = sWikiid;
			mapdef.dateFrom.setDate(Integer.valueOf(sYear),
					Integer.valueOf(sMonth), Integer.valueOf(sDay));
			mapdef.dateTo.setDate(Integer.valueOf(sYear_to),
					Integer.valueOf(sMonth_to), Integer.valueOf(sDay_to));
			mapdef.sType = sType;
			mapdef.fxmin = xmin;
			mapdef.fxmax = xmax;
			mapdef.fymin = ymin;
			mapdef.fymax = ymax;
			mapdef.sID = sID;
			mapdef.lRowid = lrowid;
			mapdef.sTheme = sTheme;

			// The query returns only type 5 rows, so this first branch puts every row into
			// alMapDefs.
			if (sType.equals("5")) {
				themeobjects.alMapDefs.add(mapdef);
			} else {
				if (sType.equals("2")) {
					themeobjects.alMapTexts.add(mapdef);
				} else {
					if (sType.equals("3")) {
						themeobjects.alMapDefs.add(mapdef);
					} else {
						themeobjects.alMapDefs.add(mapdef);
					}
				}
			}
			c.moveToNext();
		}
		c.close();

		if(themeobjects.getAlMapDefs().size()>0 || themeobjects.getAlMapTexts().size()>0)
		{
			cacheMapDef2Db(sThemeparameter, "Border_" +sThemeparameter,themeobjects);
		}
		
	}

	// True if the two rectangles overlap
	private static boolean intersection2(int ix1, int iy1, int ix2, int iy2,
			int ix3, int iy3, int ix4, int iy4) {

		// Overlap is strict: rectangles (0,0,10,10) and (10,0,20,10) only touch at x=10, so xmax
		// equals xmin and the result is false, while (0,0,10,10) and (5,5,15,15) overlap on 5..10
		// in both axes and give true. Each rectangle is passed as min x, min y, max x, max y.
		float xmin = Math.max(ix1, ix3);
		float xmax = Math.min(ix2, ix4);

		if (xmax > xmin) {

			float ymin = Math.max(iy1, iy3);
			float ymax = Math.min(iy2, iy4);

			if (ymax > ymin)
				return true;
		}
		return false;
	};

	/**
	 * Splits the map into a 6 by 6 grid of tiles 5100/6 = 850 wide, starting at -50, so the edges
	 * are -50, 800, 1650, 2500, 3350, 4200 and 5050. Each tile is cached for four layers, which is
	 * 144 calls, and the returned count is the number of tiles, 36.
	 */
	public static int precache_worldcache__________() {
		int iReturn = 0;
		Message mymessage = new Message();  
		Bundle resBundle = new Bundle(); 
		resBundle.putString("status", "Precache World Objects ..."); 
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		int MapMinX = -50;
		int MapMinY = -50;
		int iTeilung =  6; 
		int iTileSizeX = 5100 / iTeilung;
		int iTileSizeY = 5100 / iTeilung;
		
		int iCounterX = MapMinX;
		for (int ix = 0; ix < iTeilung; ix++) {

			int iCounterY = MapMinY;
			for (int iy = 0; iy < iTeilung; iy++) {
				 
				cacheWorldMapSection__________(iCounterX, iCounterY, iCounterX + iTileSizeX , iCounterY + iTileSizeY, 0,"inseln"); 
				cacheWorldMapSection__________(iCounterX, iCounterY, iCounterX + iTileSizeX , iCounterY + iTileSizeY, 0,"kontinente"); 
				cacheWorldMapSection__________(iCounterX, iCounterY, iCounterX + iTileSizeX , iCounterY + iTileSizeY, 0,"grenzen"); 
				cacheWorldMapSection__________(iCounterX, iCounterY, iCounterX + iTileSizeX , iCounterY + iTileSizeY, 0,"seen"); 
				iCounterY = iCounterY + iTileSizeY;
				iReturn ++;
			}
			iCounterX = iCounterX + iTileSizeX;
		}
		
		return iReturn;
	}


	/**
	 * Same grid scheme with 2 divisions: tiles 2550 wide with edges -50, 2500 and 5050, four river
	 * tiles in all, and a return value of 4.
	 */
	public static int precache_riverscache__________() {
		int iReturn = 0;
		Message mymessage = new Message();  
		Bundle resBundle = new Bundle(); 
		resBundle.putString("status", "Precache River Objects ..."); 
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		int MapMinX = -50;
		int MapMinY = -50;
		int iTeilung =  2; 
		int iTileSizeX = 5100 / iTeilung;
		int iTileSizeY = 5100 / iTeilung;
		
		int iCounterX = MapMinX;
		for (int ix = 0; ix < iTeilung; ix++) {

			int iCounterY = MapMinY;
			for (int iy = 0; iy < iTeilung; iy++) {
				 
				cacheRiverSection__________(iCounterX, iCounterY, iCounterX + iTileSizeX , iCounterY + iTileSizeY, 0); 
				iCounterY = iCounterY + iTileSizeY;
				iReturn ++;
			}
			iCounterX = iCounterX + iTileSizeX;
		}
		return iReturn;
	}
	

	/**
	 * BigInteger.toString(16) drops leading zeros, so the loop pads the hex text to 32 digits; a
	 * digest whose first byte is 0x00 prints 30 digits and gains two zeros. getBytes uses the
	 * platform default charset.
	 */
	public static String getMD5EncryptedString(String encTarget) {

		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();

		}
		mdEnc.update(encTarget.getBytes());

		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		return md5;
	}

	
	/**
	 * Same hex MD5, over raw bytes; the cache writers use it to checksum each blob.
	 */
	public static String getMD5EncryptedString(byte[] bytecode) {

		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Exception while encrypting to md5");
			e.printStackTrace();

		}
		mdEnc.update(bytecode, 0, bytecode.length);

		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		return md5;
	}

	
	

	/**
	 * Removes every row of thememapcache; mapdefcache is not touched.
	 */
	public void deletethememapcache()
	{
		String sSQLDelete = " delete from thememapcache; ";
		connection_readwrite.execSQL(sSQLDelete);
	}


	
	/**
	 * Rebuilds thememapcache from scratch. Themes other than 'rivers' are grouped over type 1 to 3
	 * rows with total mapdata_text length, row count, earliest year and latest year_to, largest
	 * total first, and each theme's year range is cut into slices that are cached one by one.
	 */
	public void precache_thememapcache__________(String sLanguage) {
		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", "Delete thememapcache ...");
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);
		
		deletethememapcache();

		
		int iMaxSize = 100000;

		int iCounter = 0;
		String sSQL = "select a,sum(b),count(*),min(c),max(d) from ( Select theme a, length(mapdata_text) b,year c,year_to d from chronica_maps where theme not in ('rivers') and type in (1,2,3)) group by a  order by sum(b) desc; ";
		Cursor c = null;

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		// The cursor ends up on the first row after both moves.
		c.moveToLast();
		c.moveToFirst();
		
		// The number of themes, shown with the running index as "(i/n)" in the progress text
		// passed to each slice.
		int iCountObjects = c.getCount();
		while (!c.isAfterLast()) {
			String sTheme = c.getString(0);
			int iSize = c.getInt(1);
			int iCount = c.getInt(2);
			int iminYear = c.getInt(3);
			int imaxYear = c.getInt(4);

			int iAnzahlUnterteilungen = 1;
			boolean grosserzeitabschnit = false;
			if ((imaxYear - iminYear) > 30)
				grosserzeitabschnit = true;

			int iJahresSprung = (imaxYear - iminYear);

			String sMessage = sTheme + "/" + iSize + "/" + iCount + "/"
					+ iminYear + "/" + imaxYear + "(" + iCounter + "/"
					+ iCountObjects + ")";
			String sCounter = "(" + iCounter + "/" + iCountObjects + ")";
			Log.v("Cache Theme", sMessage);
			// Only themes spanning more than 30 years are split, into iSize/100000 slices with at
			// least one. Size 350000 over years 1000 to 1400 gives 3 slices with a step of 133;
			// size 80000 gives 0, which is raised to 1.
			if (grosserzeitabschnit) {
				iAnzahlUnterteilungen = iSize / iMaxSize;
				if (iAnzahlUnterteilungen == 0)
					iAnzahlUnterteilungen = 1;
				iJahresSprung = iJahresSprung / iAnzahlUnterteilungen;
			}

			int iYearCounter = iminYear;
			for (int i = 0; i < iAnzahlUnterteilungen; i++) {
				int ivon = iYearCounter;
				int ibis = iYearCounter + iJahresSprung;
				// The last slice ends at imaxYear, so the remainder of the integer division is
				// covered: 1000-1133, 1133-1266 and 1266-1400. Adjacent slices share their
				// boundary year.
				if (i + 1 == iAnzahlUnterteilungen)
					ibis = imaxYear;

				precacherMapObjects__________(sTheme, ivon, ibis, -1, -1, -1, -1, sCounter,sLanguage);
				iYearCounter = iYearCounter + iJahresSprung;
			}
			c.moveToNext();
			iCounter++;
		}
		c.close();

	}

	/**
	 * Rebuilds thememapcache like precache_thememapcache__________, but without year slicing: each
	 * theme is cut into packets of about 200000 characters of map data.
	 */
	public void precache_thememapcache_variante_2__________() {
		Message mymessage = new Message();
		Bundle resBundle = new Bundle();
		resBundle.putString("status", "Delete thememapcache ...");
		mymessage.setData(resBundle);
		loadHandler.sendMessage(mymessage);

		String sSQLDelete = " delete from thememapcache; ";
		connection_readwrite.execSQL(sSQLDelete);

		
		int iCounter = 0;
		String sSQL = "select a,sum(b),count(*),min(c),max(d) from ( Select theme a, length(mapdata_text) b,year c,year_to d from chronica_maps where theme not in ('rivers') and type in (1,2,3)) group by a  order by sum(b) desc; ";
		Cursor c = null;

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToLast();
		c.moveToFirst();

		while (!c.isAfterLast()) {
			String sTheme = c.getString(0);

			int iLimitSize = 200000;

			precacherMapObjects_variante_2__________(sTheme, -1, -1, -1, -1, iLimitSize);

			c.moveToNext();
			iCounter++;
		}
		c.close();

	}

	/**
	 * Calls cacheBordersperTheme__________ once for each theme that has any type 5 row.
	 */
	public static void precache_borderscache__________() {
		String sSQL = "select distinct theme from chronica_maps where type=5 ";
		
		Cursor c = null;

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToLast();
		c.moveToFirst();

		while (!c.isAfterLast()) {
			String sTheme = c.getString(0);
			String sBorderTheme = sTheme + "Bordertheme " + sTheme;
			cacheBordersperTheme__________(sTheme); 
			c.moveToNext();
		}
		c.close();
		
	}
	
	
	/**
	 * Streams the theme's type 1 to 3 rows in year order and flushes a ThemeCache packet to
	 * thememapcache each time the summed map-data length goes over iLimitsize, plus once more
	 * after the last row. Each packet records its own year range and bounding box.
	 */
	public void precacherMapObjects_variante_2__________(String sTheme, int iminx,
			int imaxx, int iminy, int imaxy, int iLimitsize) {

		Paint paint = new Paint();

		float fvergroesserung = 1f;

		MapParser mapparser = new MapParser();

		Cursor c = null;
		int counter = 0;
		int iXMin = 999999;
		int iXMax = -999999;
		int iYMin = 999999;
		int iYMax = -999999;
		int iYearmin = 99999;
		int iYearmax = -99999;
		int iSize = 0;
		int iCachePacketCounter = 0;
		
		ThemeCache themecache = new ThemeCache();
		
		boolean bAreaFilter = true;
		if (iminx == -1 && imaxx == -1)
			bAreaFilter = false;
		
		String sSQL = "Select xmin,ymin,xmax,ymax,year,year_to,name,wikiid,filename,rowid,mapdata_text,type from chronica_maps where type in (1,2,3) and theme = '"
				+ sqlQuote(sTheme) + "' ";
		
		
		// Filtern auf Bereich
		if (bAreaFilter) {
			sSQL = sSQL + "and ( xmin>-" + iminx + " and xmax <" + imaxx
					+ " and ymin>-" + iminy + " and ymax<" + imaxy + ")";
		}
		// Sorting by year, then year_to, then data length keeps each packet's year span narrow.
		sSQL = sSQL + " order by year, year_to, length(mapdata_text)";
		
		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToFirst();
		int iCountObjects = c.getCount();
		while (!c.isAfterLast()) {
			
			float xmin = (float) c.getFloat(0) * fvergroesserung;
			float ymin = (float) c.getFloat(1) * fvergroesserung;
			float xmax = (float) c.getFloat(2) * fvergroesserung;
			float ymax = (float) c.getFloat(3) * fvergroesserung;

			// The box starts at extreme values so the first nonzero coordinate replaces them;
			// coordinates equal to 0 are skipped and never pull the box toward zero.
			if (iXMin > xmin && xmin != 0)
				iXMin = (int) xmin;
			if (iXMax < xmax && xmax != 0)
				iXMax = (int) xmax;
			if (iYMin > ymin && ymin != 0)
				iYMin = (int) ymin;
			if (iYMax < ymax && ymax != 0)
				iYMax = (int) ymax;
			int iyear = c.getInt(4);
			int iyear_to = c.getInt(5);

			String sName = c.getString(6);
			String sWiki = c.getString(7);
			String sFilename = c.getString(8);
			String sMapData = c.getString(10);
			String sType = c.getString(11);


			if (iYearmin > iyear)
				iYearmin = iyear;
			if (iYearmax < iyear_to)
				iYearmax = iyear_to;
					
			iSize = iSize + sMapData.length();
			if (sType.equals("1")) {
				Cpath ctemp = mapparser
						.getpath_from_string__________(sMapData, false);
				themecache.getAlPathes().add(ctemp);

			} else {
				if (sType.equals("2")) {
					Ctext ctext = mapparser
							.getTextfromString__________(sMapData);
	
					float fTextSize = ctext.getfTextsize();
					String sText = ctext.getsText();
					paint.setTextSize(fTextSize);
					Rect bounds = new Rect();
					

					// Bounds are measured at the text's own size; the center is x plus half the
					// width and y minus half the height, so a 40 by 10 label at (100,200) gets
					// center (120,195).
					paint.getTextBounds(sText, 0, sText.length(), bounds);

					float fTextSizeWidth = bounds.width();
					float fTextSizeHeight = bounds.height();

					ctext.setXcenter(ctext.getX() + (fTextSizeWidth / 2));
					ctext.setYcenter(ctext.getY()
							- (fTextSizeHeight / 2));

					themecache.getAlTexts().add(ctext);
				} else {
					if (sType.equals("3")) {
						Cpath ctemp = mapparser
								.getpath_from_string__________(sMapData, false);
						themecache.getAlPathes().add(ctemp);
					}
				}

			}
			counter++;
			
			// A status message goes out after every tenth row.
			if (counter % 10 == 0) {
				Message mymessage = new Message();
				Bundle resBundle = new Bundle();
				resBundle.putString("status", "cache mobj. " + sTheme + " "
						+ iYearmin + "-" + iYearmax + " " +  counter + "/" + iCountObjects 
						+ " Packet : " + iCachePacketCounter + " ...");
				mymessage.setData(resBundle);
				loadHandler.sendMessage(mymessage);
			}
			
			// The cursor advances before the flush test so that isAfterLast is already true after
			// the final row, which forces the last, partial packet to be written.
			c.moveToNext();
			
			
			if (iSize > iLimitsize || c.isAfterLast()) {
				
				// With limit 200000, rows of 120000 and 90000 characters reach 210000 on the
				// second row, so both go out as packet 0 under identifier theme_yearmin_yearmax_0.
				// After a flush the cache, ranges, box and size start over.
				if (themecache.getAlPathes().size()>0 || themecache.getAlTexts().size()>0) {
					String sIdentifierName = sTheme;
						
					
					sIdentifierName = sIdentifierName + "_" + iYearmin +"_" + iYearmax +"_" + iCachePacketCounter;
					
					cacheThemeCache2Db_externalize(sTheme, sIdentifierName, iYearmin,
							iYearmax, themecache, iXMin, iYMin, iXMax, iYMax);
					iCachePacketCounter ++;
					
					themecache = new ThemeCache();
					iYearmin = 99999;
					iYearmax = -99999;
					iXMin = 999999;
					iXMax = -999999;
					iYMin = 999999;
					iYMax = -999999;
					iSize = 0;
				}
			}
		}
		c.close();
		
	}
	
	/**
	 * Parses the theme's type 1 to 3 rows that pass the optional year and area filters into a
	 * ThemeCache, translating text labels, and returns it without writing anything. Passing -1 for
	 * both years, or for both minx and maxx, turns that filter off.
	 */
	public ThemeCache createThemeCacheObject__________(String sTheme, int iYearfrom,
			int iYearto, int iminx, int imaxx, int iminy, int imaxy, String sMessage, Handler loadHandler_, String sLanguage) {
		Paint paint = new Paint();
		float fvergroesserung = 1f;
		MapParser mapparser = new MapParser();
		Cursor c = null;

		int counter = 0;
		int iXMin = 999999;
		int iXMax = -999999;
		int iYMin = 999999;
		int iYMax = -999999;

		ThemeCache themecache = new ThemeCache();

		boolean bYearFilter = true;
		boolean bAreaFilter = true;

		if (iYearfrom == -1 && iYearto == -1)
			bYearFilter = false;
		if (iminx == -1 && imaxx == -1)
			bAreaFilter = false;
		
		String sSQL = "Select xmin,ymin,xmax,ymax,year,year_to,name,wikiid,filename,rowid,mapdata_text,type from chronica_maps where type in (1,2,3) and theme = '"
				+ sqlQuote(sTheme) + "' ";

		// Filtern auf Jahreszahl
		if (bYearFilter) {
			// A row is kept if its start year or end year lies in the range, or if it spans the
			// whole range; for 1500-1600 a row 1450-1650 is kept by the third clause and a row
			// 1400-1450 is dropped.
			sSQL = sSQL + "and ((year between " + iYearfrom + " and " + iYearto
					+ ") "
					+ "or (year_to between " + iYearfrom + " and " + iYearto + ") "
					+ "or ( year < " + iYearfrom + " and year_to > " + iYearto
					+ " )" + ")";
		}

		// Filtern auf Bereich
		if (bAreaFilter) {
			sSQL = sSQL + "and ( xmin>-" + iminx + " and xmax <" + imaxx
					+ " and ymin>-" + iminy + " and ymax<" + imaxy + ")";
		}

		

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {

			Log.v("SQLite Excetion", e.getMessage());

		}
		c.moveToFirst();
		int iCountObjects = c.getCount();
		while (!c.isAfterLast()) {
			float xmin = (float) c.getFloat(0) * fvergroesserung;
			float ymin = (float) c.getFloat(1) * fvergroesserung;
			float xmax = (float) c.getFloat(2) * fvergroesserung;
			float ymax = (float) c.getFloat(3) * fvergroesserung;
			if (iXMin > xmin && xmin != 0)
				iXMin = (int) xmin;
			if (iXMax < xmax && xmax != 0)
				iXMax = (int) xmax;
			if (iYMin > ymin && ymin != 0)
				iYMin = (int) ymin;
			if (iYMax < ymax && ymax != 0)
				iYMax = (int) ymax;
			int iyear = c.getInt(4);
			int iyear_to = c.getInt(5);

			String sName = c.getString(6);
			if (sName==null) sName="";
			String sWiki = c.getString(7);
			String sFilename = c.getString(8);
			long lrowid = c.getLong(9);
			String sMapData = c.getString(10);
			String sType = c.getString(11);


			
			if (sType.equals("1")) {
				if(sName.equals("holyromanempire_1039_i3_1039_1191_12566-6_i3_kontinente_af-as-eu_mod_intersect_238.map"))
					System.out.println("Debug");
					Cpath ctemp = mapparser
							.getpath_from_string__________(sMapData, true);
					themecache.getAlPathes().add(ctemp);

			} else {
				if (sType.equals("2")) {
					Ctext ctext = mapparser
							.getTextfromString__________(sMapData);
					
					float fTextSize = ctext.getfTextsize();
					
					String sText = ctext.getsText();
					// One translation lookup per text row. The label is replaced only when the
					// language is not "en" and a non-empty translation exists; sLanguage must not
					// be null.
					String sLabelinotherLang = sGetLabelinotherLanguage( sText,  sTheme, sLanguage); 
					if(!sLanguage.equals("en") && !sLabelinotherLang.equals(""))
					{
						ctext.setsText(sLabelinotherLang);
					}
					paint.setTextSize(fTextSize);
					Rect bounds = new Rect();
					// The bounds are measured on sText, the label as read from the map data,
					// before any replacement.
					paint.getTextBounds(sText, 0, sText.length(), bounds);

					float fTextSizeWidth = bounds.width();
					float fTextSizeHeight = bounds.height();

					// Fuer die Anzeige ist x,y des Originalbounds nicht
					// geeignet, da 0,0 nicht im Zentrum liegt!
					 ctext.setXcenter(ctext.getX() + (fTextSizeWidth / 2));
					 ctext.setYcenter(ctext.getY() - (fTextSizeHeight / 2));

					 themecache.getAlTexts().add(ctext);
				} else {
					if (sType.equals("3")) {
						Cpath ctemp = mapparser
								.getpath_from_string__________(sMapData, true);

						themecache.getAlPathes().add(ctemp);
						
					}
				}

			}
			counter++;
			// Progress is reported only when a handler is passed; loadHandler_ may be null.
			if (loadHandler_ != null) {
				if (counter % 10 == 0) {
					Message mymessage = new Message();
					Bundle resBundle = new Bundle();
					resBundle.putString("status", "cache mobj. " + sTheme + " "
							+ iYearfrom + "-" + iYearto + " " +  counter + "/" + iCountObjects 
							+ " " + sMessage + " ...");
					mymessage.setData(resBundle);
					loadHandler_.sendMessage(mymessage);
					Log.v("ThemeCache caching","cache mobj. " + sTheme + " "
							+ iYearfrom + "-" + iYearto + " " +  counter + "/" + iCountObjects 
							+ " " + sMessage + " ...");

				}
			}
			c.moveToNext();
		}
		c.close();

		// If no row had a nonzero coordinate, the box keeps its extreme start values. The year
		// range stored is the requested one, -1 included, not the range found in the rows.
		themecache.setIminX(iXMin);
		themecache.setIminY(iYMin);
		themecache.setImaxX(iXMax);
		themecache.setImaxY(iYMax);
		themecache.setiYearFrom(iYearfrom);
		themecache.setiYearTo(iYearto);
		
		return themecache;

	}
	
	/**
	 * Builds the cache for one slice, names it and writes it through ChronicaBuffer, then reads
	 * the row back by identifier and logs its path and text counts. Nothing is written when the
	 * slice has neither paths nor texts.
	 */
	public void precacherMapObjects__________(String sTheme, int iYearfrom,
			int iYearto, int iminx, int imaxx, int iminy, int imaxy, String sMessage, String sLangauge) {
		
		ThemeCache themecache = createThemeCacheObject__________(sTheme, iYearfrom, iYearto, iminx, imaxx, iminy, imaxy, sMessage, loadHandler, sLangauge);
		
		boolean bYearFilter = true;
		boolean bAreaFilter = true;

		if (iYearfrom == -1 && iYearto == -1)
			bYearFilter = false;
		if (iminx == -1 && imaxx == -1)
			bAreaFilter = false;
		
		int iXMin = themecache.getIminX();
		int iXMax = themecache.getImaxX();
		int iYMin = themecache.getIminY();
		int iYMax = themecache.getImaxY();

		
		if (themecache.getAlPathes().size()>0 || themecache.getAlTexts().size()>0) {
			String sIdentifierName = sTheme;
			
			// Theme "rome" with years 1000-1133 and no area filter gives "rome_1000_1133"; with
			// the area filter the computed box is appended in the order xmin, xmax, ymin, ymax.
			if(bYearFilter)
				sIdentifierName = sIdentifierName + "_" + iYearfrom +"_" + iYearto;
			if(bAreaFilter)
				sIdentifierName = sIdentifierName + "_" + iXMin + "_"  + iXMax + "_" + iYMin + "" + "_" + iYMax;
			Log.v("ThemeCache caching", sTheme + "/" + sIdentifierName  + "/"  + iYearfrom + "/" + iYearto + "/" + iXMin + "/"  + iYMin + "/" 
							+ iXMax + "/" + iYMax);
			
			cacheThemeCache2Db_externalize(sTheme, sIdentifierName, iYearfrom, iYearto, themecache, iXMin, iYMin, iXMax, iYMax);
			Log.v("ThemeCache caching perf", sIdentifierName );
			ThemeCache tcverify = getThemeCachefromDb_externalized(sIdentifierName);
		
			Log.v("ThemeCache caching perf", tcverify.alPathes.size() + " " + tcverify.alTexts.size()  );
		}

	}	
	
	/**
	 * Same as precacherMapObjects__________, but the blob is written with Java serialization and
	 * read back through getThemeCachefromDb_.
	 */
	public void precacherMapObjects_Serialize___________(String sTheme, int iYearfrom,
			int iYearto, int iminx, int imaxx, int iminy, int imaxy, String sMessage, String sLangauge) {
		
		ThemeCache themecache = createThemeCacheObject__________(sTheme, iYearfrom, iYearto, iminx, imaxx, iminy, imaxy, sMessage, loadHandler, sLangauge);
		
		boolean bYearFilter = true;
		boolean bAreaFilter = true;

		if (iYearfrom == -1 && iYearto == -1)
			bYearFilter = false;
		if (iminx == -1 && imaxx == -1)
			bAreaFilter = false;
		
		int iXMin = themecache.getIminX();
		int iXMax = themecache.getImaxX();
		int iYMin = themecache.getIminY();
		int iYMax = themecache.getImaxY();

		
		if (themecache.getAlPathes().size()>0 || themecache.getAlTexts().size()>0) {
			String sIdentifierName = sTheme;
			
			if(bYearFilter)
				sIdentifierName = sIdentifierName + "_" + iYearfrom +"_" + iYearto;
			if(bAreaFilter)
				sIdentifierName = sIdentifierName + "_" + iXMin + "_"  + iXMax + "_" + iYMin + "" + "_" + iYMax;
			Log.v("ThemeCache caching", sTheme + "/" + sIdentifierName  + "/"  + iYearfrom + "/" + iYearto + "/" + iXMin + "/"  + iYMin + "/" 
							+ iXMax + "/" + iYMax);
			
			cacheThemeCache2Db_serialize(sTheme, sIdentifierName, iYearfrom, iYearto, themecache, iXMin, iYMin, iXMax, iYMax);
			Log.v("ThemeCache caching perf", sIdentifierName );
			ThemeCache tcverify = (ThemeCache) getThemeCachefromDb_(sIdentifierName);
		
			Log.v("ThemeCache caching perf", tcverify.alPathes.size() + " " + tcverify.alTexts.size()  );
		}

	}
	
	

	/**
	 * Encodes the cache with ChronicaBuffer and inserts it with its theme, years, box and a
	 * checksum. The blob is bound as parameter 1 rather than written into the SQL text; the other
	 * values are concatenated.
	 */
	public static void cacheThemeCache2Db_externalize(String theme,
			String identifier, int from, int to,
			ThemeCache tc, int minX, int minY , int maxX, int maxY ) {
		ByteArrayOutputStream baout = null;
		try {
			
			baout = new ByteArrayOutputStream();

			
	        DataOutputStream dout = new DataOutputStream(baout);
			ChronicaBuffer.writeThemeCache(tc, dout);

			
		    byte[] yourBytes = baout.toByteArray();
		    
		    // The checksum is the concatenated metadata, "_", then the blob MD5; identifier
		    // "rome_1000_1133", years 1000 and 1133 and box 10,20,30,40 give
		    // "rome_1000_11331000113310203040_" followed by 32 hex digits.
		    String sCHecksummetadata = identifier + from + to + minX + minY + maxX + maxY  ;
			String sCheckSumBlob = getMD5EncryptedString(yourBytes);
		    String sCheckSum = sCHecksummetadata + "_" + sCheckSumBlob;
		   
			// The column order is xmin, xmax, ymin, ymax, so the arguments are given as minX,
			// maxX, minY, maxY and not in parameter order.
			String sql = "INSERT INTO thememapcache (identifier,theme,year,year_to,cache,xmin,xmax,ymin,ymax,checksum) values('"
					+ sqlQuote(identifier) + "','" + sqlQuote(theme) + "'," + from + "," + to
					+ ",?," + minX + "," + maxX + "," + minY + "," + maxY + ",'" + sqlQuote(sCheckSum) + "')";
		
			SQLiteStatement insertStmt;
			insertStmt = connection_readwrite
					.compileStatement(sql);
			
	
			insertStmt.clearBindings();
			insertStmt.bindBlob(1, yourBytes);
			
			insertStmt.executeUpdateDelete();
			dout.close();
			baout.close();
		} catch (IOException e) {

			e.printStackTrace();

		}
	}
	
	/**
	 * Index, table and field names are placed into the SQL verbatim; SQLite raises an error if an
	 * index of that name already exists, since no IF NOT EXISTS is used.
	 */
	public void create_index(String sIndexName, String sTable, String sFields)
	{
		String sql = "CREATE INDEX " + sIndexName + " ON " + sTable + " (" + sFields + ");";

		SQLiteStatement indexstmn;
		indexstmn = connection_readwrite
				.compileStatement(sql);
		
		indexstmn.executeUpdateDelete();
		
	}
	
	/**
	 * Decodes the first thememapcache row for the identifier with ChronicaBuffer into a new
	 * ThemeCache. When no row exists, getBlob throws, the exception is caught and an empty
	 * ThemeCache is returned.
	 */
	public ThemeCache getThemeCachefromDb_externalized(String sIdentifier) {		
		ThemeCache<Path> tc = new ThemeCache();
		Log.v("DEBUG LOAD BLOB", "Start : " + sIdentifier);
		String sSQL = " Select cache from thememapcache where identifier='"
				+ sqlQuote(sIdentifier) + "'";
		Cursor c = null;
		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {

		}

		c.moveToFirst();

		
		byte[] bData = null;

		try {
			bData = c.getBlob(0);
			Log.v("ThemeCache caching", "blob datat lenght " + bData.length );

		} catch (Exception e) {
			String sErrorMessage = e.getMessage();
			String sOutofmemoryerror = "Native could not create new byte";
			// When the failure message reports that a native byte array could not be allocated, a
			// garbage collection is requested before the trace is printed.
			if (sErrorMessage.contains(sOutofmemoryerror)) {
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

		}

		c.close();

		return tc;
	}
	
	/**
	 * Java-serializes any object into a thememapcache row with the same metadata and checksum
	 * scheme as the ChronicaBuffer writer. An object whose class is not Serializable makes
	 * writeObject throw an IOException, which is caught, and no row is inserted.
	 */
	public static void cacheThemeCache2Db_serialize(String theme,
			String identifier, int from, int to,
			Object o, int minX, int minY , int maxX, int maxY ) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out;
		try {
			out = new ObjectOutputStream(bos);

			out.writeObject(o);

			byte[] yourBytes = bos.toByteArray();

		    String sCHecksummetadata = identifier + from + to + minX + minY + maxX + maxY  ;
			String sCheckSumBlob = getMD5EncryptedString(yourBytes);
		    String sCheckSum = sCHecksummetadata + "_" + sCheckSumBlob;

			String sql = "INSERT INTO thememapcache (identifier,theme,year,year_to,cache,xmin,xmax,ymin,ymax,checksum) values('"
					+ sqlQuote(identifier) + "','" + sqlQuote(theme) + "'," + from + "," + to
					+ ",?," + minX + "," + maxX + "," + minY + "," + maxY + ",'" + sqlQuote(sCheckSum) + "')";
			SQLiteStatement insertStmt;
			insertStmt = connection_readwrite
					.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindBlob(1, yourBytes);
			insertStmt.executeUpdateDelete();

			out.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Java-serializes an object into mapdefcache with only identifier and theme; cacheBorders uses
	 * it for the "Border_" rows.
	 */
	public void cacheMapDef2Db(String sTheme,
			String sIdentifiername, Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutput out;
		try {
			out = new ObjectOutputStream(bos);

			out.writeObject(o);

			byte[] yourBytes = bos.toByteArray();

			String sql = "INSERT INTO mapdefcache (identifier,theme,cache) values('"
					+ sqlQuote(sIdentifiername) + "','" + sqlQuote(sTheme)
					+ "',?)";
			SQLiteStatement insertStmt;
			insertStmt = connection_readwrite
					.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindBlob(1, yourBytes);
			insertStmt.executeUpdateDelete();
			
			out.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes ThemeObjects to mapdefcache in ChronicaBuffer format; these are the "MapDef_" rows
	 * that loadThemeObjects and loadMapDefsfromCache_externalized decode.
	 */
	public void cacheMapDef2Db_externalize(String sTheme,
			String sIdentifiername, ThemeObjects themeobjects) {
		ByteArrayOutputStream baout = null;
		try {
			
			baout = new ByteArrayOutputStream();
	        DataOutputStream dout = new DataOutputStream(baout);
			ChronicaBuffer.writeThemeObjects(themeobjects, dout);

			
		    byte[] yourBytes = baout.toByteArray();

			String sql = "INSERT INTO mapdefcache (identifier,theme,cache) values('"
					+ sqlQuote(sIdentifiername) + "','" + sqlQuote(sTheme)
					+ "',?)";

			
			SQLiteStatement insertStmt;
			insertStmt = connection_readwrite
					.compileStatement(sql);
			insertStmt.clearBindings();
			insertStmt.bindBlob(1, yourBytes);
			insertStmt.executeUpdateDelete();
			dout.close();

			baout.close();
		} catch (IOException e) {

			e.printStackTrace();

		}
	}
	/**
	 * Returns "" when the number of distinct themes with type 1 or 2 rows (excluding 'rivers')
	 * equals the number of distinct themes in thememapcache (excluding 'rivers', 'World' and
	 * 'Rivers'); otherwise returns both counts as text.
	 */
	public String iscachecreatedandcorrect()
	{
		
		String sSQL = " select count(*) from (select distinct theme from chronica_maps where type in (1,2) and theme !='rivers') ";
		Cursor c = null;
		int icountthemes = -1;
		int icountcaches = -1;
		
		try {
			c = connection_read.rawQuery(sSQL, null);
			c.moveToFirst();
			 icountthemes = c.getInt(0);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		} 
		c.close();
		
		sSQL = " select count(*) from (select distinct theme from thememapcache  where theme !='rivers' and theme!='World' and theme!='Rivers') ";
		
		try {
			c = connection_read.rawQuery(sSQL, null);
			c.moveToFirst();
			 icountcaches = c.getInt(0);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		} 
		c.close();
		String sReturn = "";
		
		if(icountcaches == icountthemes)
			sReturn="";
		else
			sReturn = " icountthemes : " + icountthemes + " icountcaches : "+ icountcaches;
			
		return sReturn;
	}

	/**
	 * Casts whatever getCachefromDb decoded; null when no row exists or decoding fails, and a
	 * ClassCastException when the row holds some other serialized type.
	 */
	public ThemeCache getThemeCachefromDb_(String sIdentifier) {
		ThemeCache tc = null;
		
		Object o = getCachefromDb(sIdentifier);
		if(o!=null)
		 tc = (ThemeCache) o;
		
		return tc;
	}

	public WorldCache getWorldCachefromDb(String sIdentifier) {
		WorldCache wc=null;
		Object o = getCachefromDb(sIdentifier);
		
		if(o!=null)
			wc = (WorldCache) o;
		
		return wc;
	}
	
	
	/**
	 * Reads the first thememapcache row for the identifier and decodes it with ObjectInputStream.
	 * A missing row, a corrupt stream or an unknown class is printed and leaves the result null.
	 */
	public Object getCachefromDb(String sIdentifier) {
		
		StopUhr su = new StopUhr();
		su.start();
		String sSQL = " Select cache from thememapcache where identifier='"
				+ sqlQuote(sIdentifier) + "'";
		Cursor c = null;
		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {

			Log.v("SQLite Excetion", e.getMessage());
		}

		c.moveToFirst();

		Log.v("DEBUG load Cache","sIdentifier : " + sIdentifier);
		
		byte[] bData = null;
		try {
			bData = c.getBlob(0);
			Log.v("ThemeCache caching"," bloblength serialized : " + bData.length);
		} catch (Exception e) {
			String sErrorMessage = e.getMessage();
			Log.v("DEBUG load Cache"," sErrorMessage : " + sErrorMessage);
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

		}

		c.close();

		return o;
	}

	/**
	 * Parses every matching row's path and tallies each path action with checkreferences, then
	 * keeps only the actions seen more than once, that is, points shared between paths. An empty
	 * sTheme means all themes, the handler must not be null, and the year and area filters work as
	 * in createThemeCacheObject__________.
	 */
	public ArrayList<ActionPathReference> generateReferences__________(String sTheme, int iYearfrom,
			int iYearto, int iminx, int imaxx, int iminy, int imaxy, String sMessage, Handler loadHandler) {
	
		
				MapParser mapparser = new MapParser();

				ArrayList<ActionPathReference> alReferences = new ArrayList<ActionPathReference>();

				Message mymessage = new Message();
				Bundle resBundle = new Bundle();
				resBundle.putString("status", "Generate Refernces ...");
				mymessage.setData(resBundle);
				loadHandler.sendMessage(mymessage);
				int iCounter = 0;
				boolean bYearFilter = true;
				boolean bAreaFilter = true;

				if (iYearfrom == -1 && iYearto == -1)
					bYearFilter = false;
				if (iminx == -1 && imaxx == -1)
					bAreaFilter = false;
				
				String sSQL = "Select mapdata_text from chronica_maps where type in (1,2,3) ";
				
				if(!sTheme.equals(""))
					sSQL = sSQL + " and theme = '" + sqlQuote(sTheme) + "' "; 
				
				// Filtern auf Jahreszahl
				if (bYearFilter) {
					sSQL = sSQL + "and ((year between " + iYearfrom + " and " + iYearto
							+ ") "
							+ "or (year_to between " + iYearfrom + " and " + iYearto + ") "
							+ "or ( year < " + iYearfrom + " and year_to > " + iYearto
							+ " )" + ")";
				}

				// Filtern auf Bereich
				if (bAreaFilter) {
					sSQL = sSQL + "and ( xmin>-" + iminx + " and xmax <" + imaxx
							+ " and ymin>-" + iminy + " and ymax<" + imaxy + ")";
				}

				Cursor c = null;

				try {
					c = connection_read.rawQuery(sSQL, null);
				} catch (SQLiteException e) {
					Log.v("SQLite Excetion", e.getMessage());
				}
				c.moveToLast();
				c.moveToFirst();
				int iObjects = c.getCount();
				while (!c.isAfterLast()) {
					String sMapData = c.getString(0);
					

					Cpath<Path> ctemp = mapparser
							.getpath_from_string__________(sMapData, true);


					for (int i = 0; i < ctemp.path.actions.size(); i++) {
						PathAction pa = ctemp.path.actions.get(i);
			
						this.checkreferences(alReferences, pa, ctemp.SID);
					}
					c.moveToNext();
					iCounter++;
				}
				
				c.close();
				// Entries are gathered first and removed afterwards, so the index loop never runs
				// over a list that is shrinking.
				ArrayList<ActionPathReference> al2delete = new ArrayList<ActionPathReference>();
				for (int i = 0; i < alReferences.size(); i++) {
					if(alReferences.get(i).icount==1)
					al2delete.add(alReferences.get(i));
				}
				
				for (int i = 0; i < al2delete.size(); i++) {
					alReferences.remove(al2delete.get(i));
				}
				
				return alReferences;
		
	}
	
	/**
	 * Rounds the action's coordinates to two decimals and adds sReferenceName to every stored
	 * entry with the same action type and the same six rounded coordinates. If none matches, a new
	 * entry is appended with the unrounded coordinates and the current list size as its index.
	 */
	public boolean checkreferences(ArrayList<ActionPathReference> alReferences, PathAction pa, String sReferenceName ) 
	{
		boolean bexists = false;
		String spaActionType = "";
		
		// Werte koennen nicht genutzt werden; weil (vereinfacht gesagt) -9.738 != -9.7375439
		float fpax2 = 0;
		float fpay2 = 0;
		float fpax3 = 0;
		float fpay3 = 0;

		// Rounding to hundredths makes -9.7375439 become -974/100 = -9.74; Math.round rounds
		// halves toward positive infinity.
		float fpax = (float) (Math.round(pa.getX() * 100) / 100.0);
		float fpay = (float) (Math.round(pa.getY() * 100) / 100.0);
		
		// MOVE_TO, LINE_TO and CLOSE leave the second and third points at 0, so only x and y can
		// tell two of them apart; an unknown type leaves the type text "".
		if (pa.getType().equals(PathAction.PathActionType.MOVE_TO))
			 spaActionType = "MOVE_TO";
		else if (pa.getType().equals(PathAction.PathActionType.LINE_TO))
			 spaActionType = "LINE_TO";
		else if (pa.getType().equals(PathAction.PathActionType.QUAD_TO)) 
		{
			 spaActionType = "QUAD_TO";
			 fpax2 = (float) (Math.round(pa.getX2() * 100) / 100.0);
			 fpay2 = (float) (Math.round(pa.getY2() * 100) / 100.0);
		} 

		 else if (pa.getType().equals(PathAction.PathActionType.CUBE_TO)) 
			{
			 spaActionType = "CUBE_TO";

			 fpax2 = (float) (Math.round(pa.getX2() * 100) / 100.0);
			 fpay2 = (float) (Math.round(pa.getY2() * 100) / 100.0);
			 fpax3 = (float) (Math.round(pa.getX3() * 100) / 100.0);
			 fpay3 = (float) (Math.round(pa.getY3() * 100) / 100.0);

			}
		 else if (pa.getType().equals(PathAction.PathActionType.CLOSE))
			 spaActionType = "CLOSE";
		
		
		
		boolean bgefunden = false;
		for (int i = 0; i < alReferences.size(); i++) {
			ActionPathReference apr = alReferences.get(i);
			float x = (float) (Math.round(apr.x * 100) / 100.0);
			float y = (float) (Math.round(apr.y * 100) / 100.0);
			float x2 = (float) (Math.round(apr.x2 * 100) / 100.0);
			float y2 = (float) (Math.round(apr.y2 * 100) / 100.0);
			float x3 = (float) (Math.round(apr.x3 * 100) / 100.0);
			float y3 = (float) (Math.round(apr.y3 * 100) / 100.0);
			String sActionType = apr.sActionType;
			if (sActionType.equals(spaActionType) && x == fpax && y == fpay && x2 == fpax2 && y2 == fpay2 && x3 == fpax3 && y3 == fpay3) {
				alReferences.get(i).addReference(sReferenceName);
				bgefunden = true;
			}
		}

		if (!bgefunden) {
			ActionPathReference apr = new ActionPathReference(alReferences.size() ,spaActionType, pa.getX(), pa.getY(), pa.getX2(), pa.getY2(), pa.getX3(), pa.getY3(), sReferenceName);
			alReferences.add(apr);
		}
		
		return bexists;
	}

	/**
	 * Decodes each mapdefcache row of the theme in turn, and each decode replaces the one before,
	 * so the result is the last row that decoded, or null when none did.
	 */
	public ThemeObjects loadMapDefsfromCache_externalized(String themename) {

		ThemeObjects themeobjects = null;
		Cursor c = null;
		String sSQL = "Select identifier,theme,cache from mapdefcache ";
		sSQL = sSQL + " where theme = '" + sqlQuote(themename) + "'";

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}

		
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			byte[] bData = null;

			try {
				
				bData = c.getBlob(2);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bData != null) {
				ByteArrayInputStream bain = new ByteArrayInputStream(bData);
		
				
				DataInputStream datainputstream = new DataInputStream(bain);
				
				
				try {
					themeobjects =  ChronicaBuffer.readThemeObjects(datainputstream);

					datainputstream.close();
					bain.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			c.moveToNext();
		}
		c.close();

		return themeobjects;

	}

	
	/**
	 * Updates chronica_corrections when a row with the same type and object exists and inserts one
	 * otherwise. The existence count runs on the read-write connection, the same one the write
	 * uses.
	 */
	public static void saveCorrection(String sType, String sObject, String sValue, String sValue2) {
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
 * Decodes the "MapDef_" rows of the given themes into ThemeObjects, one per row, applies
 * SpecialCorrections.specialTextDataCorrections to each, and records the blob length as its size.
 * Rows whose blob fails to read or decode are skipped.
 */
public static ArrayList<ThemeObjects> loadThemeObjects(ArrayList<Theme> themes) {
	ArrayList<ThemeObjects> themeobjectsArray = new ArrayList<>();
	Cursor cursor = null;

	List<String> themenames = new ArrayList<String>();
	for (Theme theme : themes) {
		themenames.add("'" + sqlQuote(theme.getThemeName()) + "'");
	}
	// Each theme name is quoted and joined into an IN list, so themes "a" and "b" give " ( 'a',
	// 'b' ) ".
	String sPrepareWhereClause = " ( " + TextUtils.join(", ", themenames) + " ) ";

	String sSQL = "Select identifier,theme,cache from mapdefcache ";
	sSQL = sSQL + " where theme in " + sPrepareWhereClause;
	sSQL = sSQL + " and identifier like 'MapDef_%'";

	try {
		cursor = connection_read.rawQuery(sSQL, null);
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
	 * Turns every stored correction into an UPDATE statement for chronica_sites, ending each with
	 * "; \r\n"; labelposition is set only where it is NULL, the text 'null' or empty.
	 */
	public static String getCorrectionasText() {

		Cursor c = null;
		// Korrektur aufloesen

		String sOutput = "";
		String sSQL = "Select type,object,correction1,correction2 from chronica_corrections ";

		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {
			Log.v("SQLite Excetion", e.getMessage());
		}
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String stype = c.getString(0);
			String sobject = c.getString(1);
			String scorrection1 = c.getString(2);
			String scorrection2 = c.getString(3);
			
			AppProperties appprop = AppProperties.getInstance();
            // With app language "de" the object is matched against sitename_de, otherwise against
            // sitename.
            if (appprop.sAppLanguage.equals("de"))
			sOutput = sOutput
					+ "update chronica_sites set labelposition='"
					+ sqlQuote(scorrection1)
					+ "' where (labelposition is null  or labelposition='null'  or labelposition='' ) and sitename_de='"
					+ sqlQuote(sobject) + "'; \r\n" ;
            else
                sOutput = sOutput
                        + "update chronica_sites set labelposition='"
                        + sqlQuote(scorrection1)
                        + "' where (labelposition is null  or labelposition='null'  or labelposition='' ) and sitename='"
                        + sqlQuote(sobject) + "'; \r\n" ;           		

			c.moveToNext();
		}
		c.close();
		return sOutput;

	}
	/**
	 * Same decoding as the instance getThemeCachefromDb_externalized, and also stores the blob's
	 * byte length in CacheSize whenever a blob was read; CacheSize is left unchanged when no row
	 * exists.
	 */
	public static ThemeCache<Path> getThemeCachefromDb_externalized(String sIdentifier, MyLong CacheSize) {
		ThemeCache<Path> tc = new ThemeCache();

		String sSQL = " Select cache from thememapcache where identifier='"
				+ sqlQuote(sIdentifier) + "'";
		Cursor c = null;
		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {

		}

		c.moveToFirst();

		byte[] bData = null;

		try {
			bData = c.getBlob(0);

		} catch (Exception e) {
			String sErrorMessage = e.getMessage();
			String sOutofmemoryerror = "Native could not create new byte";
			if (sErrorMessage.contains(sOutofmemoryerror)) {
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
		
		if(sIdentifier.contains("sovietruss"))
		{
			for (int i = 0; i < tc.alTexts.size(); i++) {
				Ctext<Path> ctext = tc.alTexts.get(i);
			}
			
		}

		return tc;
	}

	/**
	 * Static variant of getCachefromDb that also reports the blob length through ObjectSize. The
	 * length is set whenever a blob was read, even if deserialization then failed and null is
	 * returned.
	 */
	public static Object getCachefromDb(String sIdentifier, MyLong ObjectSize) {

		String sSQL = " Select cache from thememapcache where identifier='"
				+ sqlQuote(sIdentifier) + "'";
		Cursor c = null;
		try {
			c = connection_read.rawQuery(sSQL, null);
		} catch (SQLiteException e) {


		}


		c.moveToFirst();
		


		byte[] bData = null;
		try {
			bData = c.getBlob(0);

		} catch (Exception e) {
			String sErrorMessage = e.getMessage();
			String sOutofmemoryerror = "Native could not create new byte";
			if (sErrorMessage.contains(sOutofmemoryerror)) {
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
