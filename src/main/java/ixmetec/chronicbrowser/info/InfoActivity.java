/*
 * Builds an info screen as one HTML string and shows it in a WebView. The page holds the package
 * version name and code, a privacy policy link, store links chosen by VersionService's build kind,
 * a message shown only for German, and the text of an info file read from storage. Localized
 * labels are looked up by resource name with the app language code appended, so every language
 * needs matching string resources. A WebViewClient routes clicks: http(s) links load in the view,
 * market: links open the store, and quellverweis: links are consumed. The back button finishes the
 * activity.
 */
package ixmetec.chronicbrowser.info;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.ChronicaApplication;
import ixmetec.chronicbrowser.textviewer.HtmlManipulator;
import ixmetec.chronicbrowser.version.VersionService;

public class InfoActivity extends Activity {
	WebView wvinfo;
	Button bback;

	ChronicaApplication chronicaApplication;
	/**
	 * Static, so all instances share one reference. It is set at class load and assigned again in
	 * onCreate from the same getInstance call.
	 */
	static AppProperties appprop = AppProperties.getInstance();
	int iOrientation;
	HtmlManipulator htmlmanip = new HtmlManipulator();

	/**
	 * Hold the default display's pixel size as read in onCreate; they stay 0 until then.
	 */
	int iScreenHeight = 0;
	int iScreenWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		chronicaApplication = ChronicaApplication.getInstance();

		appprop = AppProperties.getInstance();

		String strVersionName = "";
		int iVersionCode = 0;

		// If the package lookup fails, the name stays "" and the code stays 0, and these defaults
		// appear in the page as they are.
		try {
			PackageInfo pinfo =
					getPackageManager().getPackageInfo(getPackageName(), 0);
			strVersionName = pinfo.versionName;
			iVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		// Window flags and features have to be requested before setContentView, because
		// requestWindowFeature throws once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;
		iOrientation = display.getOrientation();

		// Layout and view ids are resolved by name at runtime. A renamed resource yields id 0, and
		// findViewById then returns null.
		setContentView(getResources().getIdentifier("info", "layout",
				getPackageName()));

		bback = (Button) findViewById(getResources().getIdentifier("backbutton",
				"id", getPackageName()));

		wvinfo=(WebView)findViewById(getResources().getIdentifier("webviewinfo",
				"id", getPackageName()));

		wvinfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean load = false;

				if(url.startsWith("http")) {
					view.loadUrl(url);
					load = true;
				} else if(url.startsWith("market:") ) {
					boolean bMapFull=url.contains("_maps");
					// With true, call_googleplay_app finishes the activity and kills the process
					// once a store app resolves. The finish call below covers the case where no
					// store app resolves and only a toast is shown.
					call_googleplay_app(url, true);
					finish();
					load = true;
				}
				else if(url.startsWith("quellverweis:")) {
					// source references are swallowed here
					load = true;
				}

				// Any other scheme is logged under tag testURL and left to the default
				// WebViewClient handling.
				if (!load) {
					Log.v("testURL", url);
					return super.shouldOverrideUrlLoading(view, url);
				} 
				return load;
			}

			@Override
			public void onFormResubmission (WebView view, Message dontResend, Message resend) {
				super.onFormResubmission(view, dontResend, resend);
			}

		});

		// Sections are appended in order: version, privacy link, store links, language message,
		// then the info file text.
		String sResult="<b>Application Version : </b><br>";
		sResult+="Name : "+strVersionName+" ";
		sResult+="VersionsCode : "+iVersionCode+"<br>";

		sResult+="<br>";
		sResult+=getDataPolicyText()+"<br><br>";

		String sLink2, sLinkLabel, sLinkMaps, sLinkExpansion, sMessageIOS;
		// With language "de", for example, the key becomes "infolinklabel_fullverion_de". A
		// missing key gives placeholder text instead of an exception.
		sLinkLabel=getStringResourceByName("infolinklabel_fullverion_"+appprop.getAppLanguage());
		sLinkMaps=getStringResourceByName("infolinklabel_fullMapverion_"+appprop.getAppLanguage());
		sLinkExpansion=getStringResourceByName("infolinklabel_Mapexpansion_"+appprop.getAppLanguage());
		sMessageIOS=getStringResourceByName("iosmessage_"+appprop.getAppLanguage());

		sLinkLabel= HtmlManipulator.replaceHtmlEntities(sLinkLabel);
		sLinkMaps= HtmlManipulator.replaceHtmlEntities(sLinkMaps);
		sLinkExpansion= HtmlManipulator.replaceHtmlEntities(sLinkExpansion);

		// The checks run in order demo, timeline, test, and only the first match adds links. Demo
		// builds get two store links through createString. A build matching none of the three gets
		// no store link.
		if(VersionService.isDemoVersion()) {
			sResult=createString(sResult, sLinkLabel, sLinkMaps);
		} else if(VersionService.isTimeline()) {
			sLink2="<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sLinkExpansion+"</a>";
			sResult+=sLink2+"<br><br>";
		} else if(VersionService.isTestVersion()) {
			sLink2="<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sLinkExpansion+"</a>";
			sResult+=sLink2+"<br><br>";
		}

		if(appprop.getAppLanguage().equals("de")) {
			sResult+=sMessageIOS+" <a href=\"https://itunes.apple.com/de/app/weltgeschichte-atlas/id1078891695?mt=8\">AppStore Page</a>"+"<br><br>";
		}

		StringBuilder text = new StringBuilder();

		// The path is the base path followed by the info file name. Lines are joined without
		// separators and underscores become spaces, so "World_War" reads "World War". If reading
		// fails, the stack trace is printed and the page is shown without the file text.
		try (BufferedReader br = new BufferedReader(new FileReader(appprop.getHistoryBrowserPath()+appprop.getInfoFile()))) {
			String line;

			while ((line = br.readLine()) != null) {
				line = line.replace("_", " ");
				text.append(line);
			}

			sResult+=text.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Entity replacement runs over the whole page, including labels that were already
		// converted above.
		String sHtmlInfoText= HtmlManipulator.replaceHtmlEntities(sResult);
		wvinfo.loadData(sHtmlInfoText, "text/html; charset=UTF-8", null);
		bback.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
				);

	}

	/**
	 * Appends two market links, each followed by two line breaks. The first parameter labels the
	 * first link and the second parameter labels the second link.
	 */
	private String createString(String sResult, String sLinkLabelWG, String sLinkLabelTimeline) {
		String sLink1 = "<a href=\"market://details?id=ixmetec.chronicbrowser_wg_en\">"+sLinkLabelWG+"</a>";
		sResult+=sLink1+"<br><br>";
		String sLink2 = "<a href=\"market://details?id=ixmetec.chronicbrowser_maps_en\">"+sLinkLabelTimeline+"</a>";
		sResult+=sLink2+"<br><br>";
		return sResult;
	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws. The catch turns
	 * that into a message naming the key, so the caller always gets a string back.
	 */
	String getStringResourceByName(String aString)
	{
		String packageName = getPackageName();
		String result;
		try {
			int resId = getResources()
					.getIdentifier(aString, "string", packageName);
			result = getString(resId);
		} catch(Exception ex) {
			result="String not found for'"+aString+"'";
		}
		return result;
	}

	/**
	 * Opens the URL with ACTION_VIEW in a new task. If no app can handle it, only a toast appears.
	 * When bFullversion is true and an app resolves, the activity finishes and the process is
	 * killed right after the store starts.
	 */
	public void call_googleplay_app(String sUrl, boolean bFullversion) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(sUrl));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			if(bFullversion) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}  else {
			Toast.makeText(this, "No Playstore found on Device ( Emulator ? )", Toast.LENGTH_LONG).show();
		}
	}    

	/**
	 * Returns a fixed privacy link with its underline removed, followed by two line breaks.
	 */
	private String getDataPolicyText() {
		String sResult = " <a style=\"text-decoration:none\" "
				+ "href=\"https://www.timeline-atlas.example/privacy-policy\">Privacy Policy</a><br><br>"; 

		return sResult;
	}

}
