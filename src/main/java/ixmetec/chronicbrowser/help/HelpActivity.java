/*
 * Shows the help page in a full-screen window with no title bar. onCreate records the screen size
 * and orientation, inflates a layout looked up by name at runtime, loads a bundled HTML page
 * chosen by the app language into the WebView, and wires the back button to close the activity.
 */
package ixmetec.chronicbrowser.help;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import ixmetec.chronicbrowser.AppProperties;

/**
 * This class displays the help HTML site.
 */
public class HelpActivity extends Activity {

	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation = 0;
	WebView webview;
	static AppProperties appprop;

	Button bback;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		appprop = AppProperties.getInstance();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView below, or the platform throws,
		// so this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		iScreenHeight = metrics.heightPixels;
		iScreenWidth = metrics.widthPixels;
		this.iOrientation = display.getOrientation();

		// Resources are resolved by name through getIdentifier. A name that does not exist yields
		// id 0, and the findViewById calls below would then return null.
		setContentView(this.getResources().getIdentifier("help", "layout",
				getPackageName()));

		bback = (Button) findViewById(getResources().getIdentifier(
				"helpbackbutton", "id", getPackageName()));

		webview = (WebView) findViewById(getResources().getIdentifier(
				"webview", "id", getPackageName()));
		
		// Only "de" has its own page, help_de.html. Every other language gets the English timeline
		// page.
		if (appprop.getAppLanguage().equals("de")) {
			webview.loadUrl("file:///android_asset/help_" + appprop.getAppLanguage()+ ".html");
		}else{
			webview.loadUrl("file:///android_asset/help_en_timeline.html");
		}

		bback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

	}
}
