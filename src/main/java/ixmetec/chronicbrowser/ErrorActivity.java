/*
 * A full-screen screen that shows the error text passed in the launching Intent's "error" extra.
 * It prefixes the text with a bold heading looked up by the resource name "error_text_" plus the
 * app language, and renders the result as HTML in a WebView. The layout and views are found by
 * name through getIdentifier. The exit button finishes the screen and ends the process with status
 * 2. The report button first opens a plain-text send intent carrying the message, then does the
 * same.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import java.util.ArrayList;

public class ErrorActivity extends Activity {

	Button bsend;
	Button bexit;
	WebView wvinfo;
	static AppProperties appprop = AppProperties.getInstance();
	int iOrientation;
	String[] DayOfWeek = { "Ein Eintrag" };
	private final static int MENU_DELETE = 0;
	private final static int MENU_CANCEL = 0;
	ArrayList<Bookmark> al;
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	String sErrorMessage = "";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("Im Error Activity", "Im Error Activity");

		Window win = getWindow();
		// Hide Battery Info and more
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hide title bar, enable progress
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, which would otherwise throw.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(getResources().getIdentifier("error", "layout",
				getPackageName()));
		Bundle extras = getIntent().getExtras();

		// The launching Intent must carry extras, because getExtras is not null-checked here.
		sErrorMessage = extras.getString("error");
		bexit = (Button) findViewById(getResources().getIdentifier("exiterror",
				"id", getPackageName()));
		bsend = (Button) findViewById(getResources().getIdentifier("senderror",
				"id", getPackageName()));
		bexit.setText(Html.fromHtml("exit"));
		bsend.setText(Html.fromHtml("report"));
		wvinfo = (WebView) findViewById(getResources().getIdentifier(
				"ErrorWebView", "id", getPackageName()));

		// If no string matches the language, the heading becomes the fallback text from
		// getStringResourceByName.
		String sHello = getStringResourceByName("error_text_"
				+ appprop.getsAppLanguage()) + "<br>";
		sErrorMessage = "<b>" + sHello + "</b>" + sErrorMessage;
		wvinfo.loadDataWithBaseURL(null, sErrorMessage, "text/html", "utf-8", null);

		bexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// finish alone would leave the process running; System.exit ends the whole
				// process.
				System.exit(2);

			}
		});

		bsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				String[] aEmailList = { "developer@mail.example" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						aEmailList);

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Report Error for the Developer");

				emailIntent.setType("text/plain");

				// Only "<br>" is turned into CRLF; other markup, such as the <b> wrapper, stays in
				// the mail text.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						sErrorMessage.replace("<br>", "\r\n"));

				startActivity(emailIntent);

				finish();
				System.exit(2);
			}

		});
	}

	/**
	 * getIdentifier returns 0 for an unknown name. getString(0) then throws, and the catch returns
	 * a "String not found" message instead.
	 */
	String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = 0;
		String sReturn = "";
		try {
			resId = getResources().getIdentifier(aString, "string", packageName);
			sReturn = getString(resId);
		} catch (Exception e) {
			sReturn = "String not found for'" + aString + "'";
		}
		return sReturn;
	}

}
