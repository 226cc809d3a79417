/*
 * Shows a full-screen help page. onCreate reads the screen metrics, inflates the layout named
 * "help" by resource lookup and loads a bundled HTML page into the web view. The German page is
 * used when the shared AppProperties language is "de", otherwise the English timeline page; the
 * back button only finishes the activity.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public class HelpActivity extends Activity {
	static AppProperties appprop = null;

	Button bback;
	int iScreenHeight = 0;
	int iScreenWidth = 0;

	WebView webview;
	int iOrientation;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appprop = AppProperties.getInstance();

		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so these calls stay above the
		// layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		DisplayMetrics metrics = new DisplayMetrics();
		Display dsp = this.getWindowManager().getDefaultDisplay();
		dsp.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;
		iOrientation = dsp.getOrientation();
		setContentView(getResources().getIdentifier("help", "layout",
				getPackageName()));
		
		bback = (Button) findViewById(getResources().getIdentifier(
				"helpbackbutton", "id", this.getPackageName()));
		webview = (WebView) findViewById(getResources().getIdentifier("webview",
				"id", this.getPackageName()));

		if (appprop.sAppLanguage.equals("de"))
			webview.loadUrl("file:///android_asset/help_" + appprop.sAppLanguage
					+ ".html");
		else
			webview.loadUrl("file:///android_asset/help_en_timeline.html");

		bback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * Looks up a string resource by name; any failure, including an unknown name, returns a
	 * message naming the key instead of throwing.
	 */
	String getStringResourceByName(String aString) {
		String sReturn = "";
		int resId = 0;
		try {
			resId = getResources().getIdentifier(aString, "string",
					getPackageName());
			sReturn = getString(resId);

		} catch (Exception e) {
			sReturn = "String not found for'" + aString + "'";
		}
		return sReturn;
	}
}
