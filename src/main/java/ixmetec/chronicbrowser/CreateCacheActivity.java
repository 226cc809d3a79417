/*
 * Runs a one-shot job in a fixed storage directory that turns a zipped map database into one with
 * its caches filled. onCreate() reads the language extra, shows the layout and starts
 * CacheMapObjects. Its worker thread unzips the input archive, opens the database through
 * DatabaseFunctions, runs the precache steps unless the cache check passes, then renames the
 * database file and zips it into the result archive. Progress strings go through
 * sendMessagetoHandler() to loadHandler, which writes them into the TextView. The other public
 * methods repeat parts of this flow for a single theme or a timing comparison.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class CreateCacheActivity extends Activity
{
	/**
	 * Every file name is appended to this with no separator in between, so it must end in "/".
	 */
	static String sEmulatorTargetPath = "/sdcard/Chronica_map_tests/";
	static String sDbName = "";
	SQLiteDatabase chronica_connection_read = null;
	SQLiteDatabase chronica_connection_readwrite = null;
	TextView tv;
	String version;
	PackageInfo pInfo;
	String sLang = "";
	/**
	 * The input archive looked for in sEmulatorTargetPath; sZipNameBack is the archive written at
	 * the end.
	 */
	String sZipName = "db_for_create_cache.zip";
	String sZipNameBack = "db_for_create_cache_finished.zip";
	/**
	 * The unzipped database must have this name, because it is opened by this name after unzipDB
	 * and renamed to sDBNewName before zipping.
	 */
	String sDBName = "CHRONICA_MAPS_TESTS.db";
	String sDBNewName = "CHRONICA_MAPS_TESTS_CACHED.db";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty language extra becomes "de", and that value is passed on to the theme
		// precache.
		sLang = getIntent().getStringExtra("language");
		if ( sLang == null )sLang = "";
		if ( sLang.equals("") )sLang = "de";
		Log.v("DEBUG EXTRAKEY",sLang);
		try {
			pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version = pInfo.versionName;
		setContentView(getResources().getIdentifier("createcachelayout", "layout", getPackageName()));
		int iResource_createcachetextview = getResources().getIdentifier("createcachetextview", "id", getPackageName());
		tv = (TextView)findViewById(iResource_createcachetextview);
		tv.setText("Start creating Cache V 1.0");
		CacheMapObjects caheinbackground = new CacheMapObjects();
		caheinbackground.execute("starte");
	}
	private class CacheMapObjects extends AsyncTask<String, Void, Boolean> 
	{
		
		/** The system calls this to perform work in a worker thread and delivers
		 * it the parameters given to AsyncTask.execute() */
		protected Boolean doInBackground(String... string) {
			
			sendMessagetoHandler("Loesche cached DB falls noch vorhanden... ",loadHandler);
			// Schritt 0
			File ftemp = new File(sEmulatorTargetPath+sZipNameBack);
			// Removing the old result first means a run that stops early does not leave an archive
			// from an earlier run behind.
			if ( ftemp.exists() )ftemp.delete();			
			//Schritt 1: Entpacken
			//Entpacken in Hauptverzeichnis
			
			sendMessagetoHandler("Unzip DB... ",loadHandler);
			if (!unzipDB(sEmulatorTargetPath+sZipName,sEmulatorTargetPath,loadHandler)) {
				sendMessagetoHandler("Unzip failed ... ",loadHandler);
				return false;
			}
			//Oeffnen der DB ------------------------------------
			chronica_connection_read = SQLiteDatabase.openDatabase(sEmulatorTargetPath+sDBName, null , SQLiteDatabase.OPEN_READONLY);
			// Both handles point to the same file; DatabaseFunctions uses one for reads and one
			// for writes.
			chronica_connection_readwrite = SQLiteDatabase.openDatabase(sEmulatorTargetPath+sDBName, null , SQLiteDatabase.OPEN_READWRITE);
			DatabaseFunctions dbfunction = new DatabaseFunctions(chronica_connection_read,chronica_connection_readwrite);
			dbfunction.setLoadHandler(loadHandler);
			// An empty string counts as a correct cache and skips all five precache calls.
			String sMessage = dbfunction.iscachecreatedandcorrect();
			if ( sMessage.equals("") )
			{
				sendMessagetoHandler("Cache ist schon ok !!!! ",loadHandler);
			}
			else
			{			
				// Schritt 2: Precaching aller Objekte Weltkarte,Grenzen,Fluesse,Mapdefinitionen prefckaschiert
				dbfunction.cache_all_mapdefs__________();
				dbfunction.precache_thememapcache__________(sLang);
				dbfunction.precache_worldcache__________();
				dbfunction.precache_riverscache__________();
				dbfunction.precache_borderscache__________();
			}
			// Both handles are closed before the file is renamed and zipped, so neither step works
			// on a database this task still holds open.
			chronica_connection_readwrite.close();
			chronica_connection_read.close();
			//Schritt 3: Komprimieren Verschieben der Ursprungsdatei nach Original und Ziel nach Cache
			//TODO : Pruefung der am wahrscheinlichsten fehlerhaften Daten
			sMessage = "";
			if ( sMessage.equals("") )
			{
				//Moven und Zippen !
				File oldfile = new File(sEmulatorTargetPath+sDBName);
				File newfile = new File(sEmulatorTargetPath+sDBNewName);
				// renameTo reports failure only through its return value, which is not read; zip()
				// then works on whatever file has the new name, and an IOException there shows as
				// "Zipping failed".
				oldfile.renameTo(newfile);
				try {
					zip(sEmulatorTargetPath+sDBNewName,sEmulatorTargetPath+sZipNameBack);
					sendMessagetoHandler("finished ... ",loadHandler);
				} catch (IOException e) {
					sendMessagetoHandler("Zipping failed ... ",loadHandler);
					e.printStackTrace();
				}
			}
			else
			{
				sendMessagetoHandler("Cache ist noch nicht ok ... "+sMessage,loadHandler);				
			}
			// From here on true; success or failure shows only in the status messages.
			return true;
		}

		};

	/**
	 * Memberfunktion fuer Entpacken der DB in das Zielverzeichnis
	 * @param zipname 
	 * @param targetDirectory
	 * @param h
	 */
	public boolean unzipDB(String zipname, String targetDirectory,Handler h ){
		// Entries are written flat as targetDirectory + name; no subdirectories are created.
		// IOExceptions are printed, not rethrown, and give false.
		ZipFile zfile = null;
		try  
	      {
			int Zaehler = 0;
	         zfile = new ZipFile(zipname);
	         Enumeration<? extends ZipEntry> zList=zfile.entries();
			File fileforsize = new File(zipname);
	    	 long iFilesize = 1;
	    	 // The total is estimated as three times the archive size. Example: a 1,000,000-byte
	    	 // zip gives 3,000,000, so after 1,500,000 bytes of one entry the progress reads 50 %.
	    	 if ( fileforsize.exists() )iFilesize = (long)((float)fileforsize.length()*(float)3);
	         ZipEntry ze=null;
	         while(zList.hasMoreElements()){
	        	Zaehler ++; 
	            ze=(ZipEntry)zList.nextElement();
	            String sName = ze.getName();
	            File fTarget = new File(targetDirectory + sName);
	            // Nested .zip entries are skipped, and so is any entry whose name would resolve
	            // outside targetDirectory.
	            if ( sName.endsWith(".zip") == false && isInsideDirectory(new File(targetDirectory), fTarget) )
	            {
	            	BufferedInputStream bis= new BufferedInputStream(zfile.getInputStream(ze));
		            byte[] buffer= new byte[2048];
		    		FileOutputStream fos= new FileOutputStream(fTarget);
		            BufferedOutputStream bos= new BufferedOutputStream(fos, buffer.length);
		            int size;
		            Log.v("vor unzip : ", ze.getName());
		            // iSize counts bytes of the current entry only and is added after the
		            // percentage is computed, so the first chunk of each entry reports 0 %.
		            int iSize = 0; 
		            int lastprozentupdate = -1;
		            int lastprozentupdate2 = -1;
		           while ((size = bis.read(buffer, 0, buffer.length)) != -1) {
		        	  bos.write(buffer, 0, size);
		    		  int iprogressinprozent = (int)(((float)iSize/(float)iFilesize)*100.0);
		    		  if ( iprogressinprozent > 100 )iprogressinprozent =100;
		    		  // When the percentage is a multiple of 50 and has changed, a message with no
		    		  // status is sent, which loadHandler shows as "undefiniert".
		    		  if ( iprogressinprozent % 50 == 0  && lastprozentupdate2 != iprogressinprozent )
		    		  { 
				          Bundle resBundletemp2 = new Bundle();
				          Message mymessagetemp2 = new Message();
				          mymessagetemp2.setData(resBundletemp2);
				          h.sendMessage(mymessagetemp2);
		    		      lastprozentupdate2 = iprogressinprozent;
		    		  }
		    		  // x % 1 is always 0, so this sends "unzip n %" on every change of the
		    		  // whole-number percentage.
		    		  if ( iprogressinprozent % 1 == 0 && lastprozentupdate != iprogressinprozent )
		    		  { 
				          Bundle resBundletemp = new Bundle();
				          resBundletemp.putString("status", "unzip " + iprogressinprozent+" %"); 
				          Message mymessagetemp = new Message();
				          mymessagetemp.setData(resBundletemp);
				          h.sendMessage(mymessagetemp);
		    		      lastprozentupdate = iprogressinprozent;
		    		  }
		    		  iSize += size;
		           }
		            Log.v("nach unzip : ", ze.getName());
		            bos.flush();
		            bos.close();
		            fos.close();
		            bis.close();
	            }
	         }
	      }
	      catch(IOException ioe){
	         ioe.printStackTrace();
	         return false;
	      }
	      finally {
	         if ( zfile != null ) try { zfile.close(); } catch (IOException e) { e.printStackTrace(); }
	      }
		Log.v("unzip"," fertig ");
		return true;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; the separator added to the
	 * base stops "/a/tests_other/x" from passing as inside "/a/tests".
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String sBase = base.getCanonicalPath();
		if ( !sBase.endsWith(File.separator) ) sBase = sBase + File.separator;
		return target.getCanonicalPath().startsWith(sBase);
	}
	
	/**
	 * Writes one entry named after the part of file that follows its last "/", so
	 * sEmulatorTargetPath + sDBNewName becomes the entry CHRONICA_MAPS_TESTS_CACHED.db. An
	 * existing zipFile is overwritten.
	 */
	static public void zip(String file, String zipFile) throws IOException {
		int BUFFER_SIZE = 2048;
	    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
	        new FileOutputStream(zipFile)));

	    try {
	      byte data[] = new byte[BUFFER_SIZE];

	      BufferedInputStream origin = null;
		    FileInputStream fi = new FileInputStream(file);
		    origin = new BufferedInputStream(fi, BUFFER_SIZE);

	      try {
	        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
	        out.putNextEntry(entry);
	        int count;

	        while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
	          out.write(data, 0, count);
	        }
	      }
	      finally {
	        origin.close();
	      }
	    }
	    finally {
	      // Closing the ZipOutputStream also writes the archive's central directory, and without
	      // that the file is incomplete.
	      out.close();
	    }
	  }

	/**
	 * Can be called from the worker thread, because handleMessage then runs on loadHandler's own
	 * thread.
	 */
	public void sendMessagetoHandler(String sMessage,Handler h)
	{
		Bundle resBundletemp = new Bundle();
		resBundletemp.putString("status", sMessage);
		Message mymessagetemp = new Message();
		mymessagetemp.setData(resBundletemp);
		h.sendMessage(mymessagetemp);
	}
	/**
	 * The closed path from (2,4) to (10,3) has bounds 8 wide and 1 high, and those are the two
	 * numbers the log line shows.
	 */
	public void KryoTest_testmit_Path()
	{
		Log.v("Kryotest", "start test");
		Path path = new Path();
		path.moveTo(2, 4);
		path.lineTo(10, 3);
		path.close();
		RectF rf = new RectF();
		path.computeBounds(rf, true);
		Log.v("Kryotest", "pathnew : "+rf.width() +"/"+rf.height());
	}

	/**
	 * Unzips and opens the database, empties the theme map cache, then precaches only sTheme for
	 * the given years, with -1 for all four bounds.
	 */
	public void checkspecificTheme_DEBUG__________(String sTheme,int iYearfrom,int iYearto)
	{
		// Schritt 1: Entpacken 
		//Entpacken in Hauptverzeichnis
		if (!unzipDB(sEmulatorTargetPath+sZipName,sEmulatorTargetPath,loadHandler)) return;
		//Oeffnen der DB ------------------------------------
		chronica_connection_read = SQLiteDatabase.openDatabase(sEmulatorTargetPath+sDBName, null , SQLiteDatabase.OPEN_READONLY);
		chronica_connection_readwrite = SQLiteDatabase.openDatabase(sEmulatorTargetPath+sDBName, null , SQLiteDatabase.OPEN_READWRITE);
		DatabaseFunctions dbfunction = new DatabaseFunctions(chronica_connection_read,chronica_connection_readwrite);
		dbfunction.setLoadHandler(loadHandler);
		//Loesche vorher
		dbfunction.deletethememapcache();
		int iXMin = -1;
		int iXMax = -1;
		int iYMin = -1;
		int iYMax = -1;
		String sMessage = "";
		dbfunction.precacherMapObjects__________(sTheme, iYearfrom, iYearto, iXMin, iXMax, iYMin, iYMax, sMessage,sLang);
	}

	/**
	 * Works on the database already unzipped; both precache variants get the same arguments, and
	 * each runs after the theme map cache is emptied, so both start from the same state.
	 */
	public void checkPerformanceVergleich___________(String sTheme,int iYearfrom,int iYearto)
	{

		chronica_connection_read = SQLiteDatabase.openDatabase(sEmulatorTargetPath+sDBName, null , SQLiteDatabase.OPEN_READONLY);
		chronica_connection_readwrite = SQLiteDatabase.openDatabase(sEmulatorTargetPath+sDBName, null , SQLiteDatabase.OPEN_READWRITE);
		DatabaseFunctions dbfunction = new DatabaseFunctions(chronica_connection_read,chronica_connection_readwrite);
		dbfunction.setLoadHandler(loadHandler);
		//Loesche vorher
		dbfunction.deletethememapcache();
		int iXMin = -1;
		int iXMax = -1;
		int iYMin = -1;
		int iYMax = -1;
		String sMessage = "";
		dbfunction.precacherMapObjects__________(sTheme, iYearfrom, iYearto, iXMin, iXMax, iYMin, iYMax, sMessage,sLang);
		dbfunction.deletethememapcache();
		dbfunction.precacherMapObjects_Serialize___________(sTheme, iYearfrom, iYearto, iXMin, iXMax, iYMin, iYMax, sMessage,sLang);
	}
	/**
	 * Built with no Looper argument while the activity is being constructed, so it is bound to the
	 * main thread and may update tv.
	 */
	private final Handler loadHandler = new Handler()
	{
		  @Override
		  public void handleMessage(Message msg) 
		  {
			  String s = msg.getData().getString("status");
			  if ( s== null)s = "undefiniert";
			  // A null status becomes "undefiniert"; the HTML in s is parsed and joined with the
			  // version and language as plain text.
			  tv.setText(Html.fromHtml(s)+" Version : "+version + "Sprache : "+sLang);
		  }
	};		
}
