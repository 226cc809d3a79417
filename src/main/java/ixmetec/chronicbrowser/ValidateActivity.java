package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ValidateActivity extends Activity {

	/**
	 * Shared singleton; onCreate resets it before any database or image path is read.
	 */
	static AppProperties appprop = AppProperties
			.getInstance();
	Locale locale = Locale.getDefault();
	// if device language is null, set default language
	String sDeviceLanguage = locale.getLanguage() != null ? locale.getLanguage() : "en";
	SQLiteDatabase chronica_connection_read = null;

	ArrayList<String> alFehlendeBilder = new ArrayList<>();

	TextView tv;
	PackageInfo pInfo;
	String version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the properties
		appprop.resetProperties("WG_MAPS_EN");

		// Getting the Version from the manifest.
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		version = pInfo.versionName;

		// Layout and view are looked up by name at run time, so renaming those resources breaks
		// this without a compile error.
		setContentView(getResources().getIdentifier("createcachelayout",
				"layout", getPackageName()));

		tv = (TextView) findViewById(getResources().getIdentifier(
				"createcachetextview", "id", getPackageName()));
		tv.setText(" Validator started ...");

		ReadPictures readpictures = new ReadPictures();
		readpictures.execute("starte");

	}

	private class ReadPictures extends AsyncTask<String, Void, Boolean> {

		/**
		 * Runs off the UI thread; progress text goes through loadHandler because the TextView may
		 * only be changed on the UI thread.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// Read all pictures, which have to be shown in the Timeline
			sendMessagetoHandler("Lese alle Bilder, die angezeigt werden sollen ... ",
					loadHandler);
			chronica_connection_read = SQLiteDatabase.openDatabase(
					appprop.sDatabasePath
							+ appprop.sDatabasename, null,
					SQLiteDatabase.OPEN_READONLY);

			// Only events that belong to a phase are checked.
			String sGetPicturenamesfromDB = "select wikiid,image,phase from historyevents where phase<>'' ";

			// Read picture names from DB
			Cursor c = null;

			try {
				c = chronica_connection_read.rawQuery(sGetPicturenamesfromDB,
						null);
			} catch (SQLiteException e) {
				Log.v("SQLite Excetion", e.getMessage());
				chronica_connection_read.close();
				return false;
			}

			c.moveToFirst();
			while (c.isAfterLast() == false) {
				String sWiki = c.getString(0);
				sWiki = c.getString(0);
				String sImage = c.getString(1);
				String sPhase = c.getString(2);
				sendMessagetoHandler("Checke Bild : " + sWiki, loadHandler);
				boolean bimageexists = false;
				// An empty image name skips the file checks and is reported as missing.
				if (!sImage.equals("")) {
					// bei normalen Bildpath
					String sSubPath = sImage.substring(0, 2).toLowerCase();
					sSubPath = sSubPath.replace(".", "");

					sImage = sSubPath + "/" + sImage;

					File fImage = new File(appprop.getsImagesPath() + sImage);
					if (fImage.exists()) {
						bimageexists = true;
					} else {
						// Check for unterstrich chars
						sImage = sWegmitunerwuenschtenZeichen(sImage);
						File fImage1 = new File(appprop.getsImagesPath()
								+ sImage);
						if (fImage1.exists()) {
							bimageexists = true;
						}
					}

				}

				if (!bimageexists) {
					// Each report entry has the form "wikiid;path;phase".
					String snewEntry = sWiki + ";" + sImage + ";" + sPhase;
					alFehlendeBilder.add(snewEntry);

				}

				c.moveToNext();
			}

			c.close();
			chronica_connection_read.close();

			// Create the final report

			String sReport = generateReport();
			// Report ausgeben
			Intent intent = new Intent(ValidateActivity.this,
					ErrorActivity.class);
			intent.putExtra("error", sReport);
			// The report is opened even when nothing is missing, then with empty text.
			startActivity(intent);

			return true;
		}
	}

	/**
	 * Hilfsmethode um unterstriche in den String einzufügen, an den Stellen die
	 * normalerweise bei den Bildern von Wikimedia stehen.
	 *
	 * @param sInput
	 * @return
	 */
	public String sWegmitunerwuenschtenZeichen(String sInput) {
		String sReturn = sInput;
		/*
		 * Löscht alle Sonderzeichen, die zu erzeugung der Bilder verwendet
		 * werden müssen. Folgende Zeichen werden NICHT gelöscht ".,;+#"
		 */
		String[] sunerwuenschteZeichen_in_wikiid = { "?", "\u0092", "-",
				"\u0096", "\u0096", "\u0092", "\u009e", "\u0096", "\u009e",
				"?", "?", // Bindestriche
				"'", "\u00b4", // Apostroph
				// Akzente und Sonderbuchstaben
				"\u00e9", "\u00e9", "\u00df", "\u009a", "?", "\u00eb",
				"?", "\u00e9", "\u00ed", "\u00f3"
		};
		// unterstrich,Bindestrich,schwarzes rechteck
		for (int ii = 0; ii < sunerwuenschteZeichen_in_wikiid.length; ii++) {
			// Each listed character becomes an underscore before the umlauts are spelled out, so
			// "Müller" becomes "Mueller"; only lower-case umlauts are rewritten.
			sReturn = sReturn.replace(sunerwuenschteZeichen_in_wikiid[ii], "_");
		}
		// Spezielle Ersetzungen
		sReturn = sReturn.replace("ö", "oe");
		sReturn = sReturn.replace("ä", "ae");
		sReturn = sReturn.replace("ü", "ue");

		return sReturn;
	}

	// Send a status message to the given handler
	public void sendMessagetoHandler(String sMessage, Handler h) {
		Bundle resBundletemp = new Bundle();
		resBundletemp.putString("status", sMessage);
		Message mymessagetemp = new Message();
		mymessagetemp.setData(resBundletemp);
		// The text travels under the key "status", which handleMessage reads back.
		h.sendMessage(mymessagetemp);
	}

	// Handler that receives status messages from the thread and updates the
	// progress text
	private final Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			Bundle resBundle = msg.getData();
			String text = resBundle.getString("status");

			// A message without status shows a fixed placeholder instead of failing.
			if (text == null) {
				text = "undefiniert";
			}
			// Concatenation turns the parsed HTML back into plain text, so tags are dropped and no
			// styling survives; the version is appended on every update.
			tv.setText(Html.fromHtml(text) + " Version : " + version);
		}
    };

	/**
	 * Generate report
	 *
	 * @return
	 */
	public String generateReport() {
		String sReturn = "";
		String LINE_SEPARATOR = "<br>";
		// Every entry ends with "<br>", the last one included; an empty list gives "".
		for (int i = 0; i < alFehlendeBilder.size(); i++) {
			sReturn += alFehlendeBilder.get(i) + LINE_SEPARATOR;
		}

		return sReturn;
	}

}
