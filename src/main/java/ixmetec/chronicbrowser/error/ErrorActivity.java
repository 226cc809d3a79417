/*
 * Shows a full-screen error page: it reads the message passed in the starting Intent's "error"
 * extra, puts a bold localized heading in front of it, and renders the result as HTML in a
 * WebView. Layout, view ids and the heading string are all looked up by name at runtime through
 * getIdentifier. Both buttons end the whole process. The report button first hands a plain-text
 * copy of the message to an ACTION_SEND Intent.
 */
package ixmetec.chronicbrowser.error;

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

import ixmetec.chronicbrowser.AppProperties;

public class ErrorActivity extends Activity {

	Button bexit;
	Button bsend;
	String sErrorMessage = "";
	private static final int MENU_CANCEL = 0;
	private static final int MENU_DELETE = 0;
	WebView wvinfo;
	String[] DayOfWeek = { "Ein Eintrag" };
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation;
	

	static AppProperties appprop = AppProperties.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Im Error Activity","Im Error Activity");
		// Window flags and requestWindowFeature calls must run before setContentView, because
		// requesting window features after the content is set throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
       
		setContentView(getResources().getIdentifier("error", "layout",
				getPackageName()));
		// The starting Intent must carry extras, since getExtras() returns null when there are
		// none and this line would then throw.
		sErrorMessage = this.getIntent().getExtras().getString("error");

		bexit = (Button) findViewById(getResources().getIdentifier("exiterror",
				"id", getPackageName()));
		bsend = (Button) findViewById(getResources().getIdentifier(
				"senderror", "id", getPackageName()));
		bexit.setText(Html.fromHtml("exit"));
		bsend.setText(Html.fromHtml("report"));
		
		wvinfo = (WebView) findViewById(getResources().getIdentifier(
				"ErrorWebView", "id", getPackageName()));

		// The key is built from the app language, so language "de" looks up "error_text_de". An
		// unknown key yields the placeholder text from getStringResourceByName.
		String sError = this.getStringResourceByName("error_text_"
				+ appprop.getAppLanguage());
		sError = sError + "<br>";
		// The "<br>" added to the heading is what the report handler later turns into a line
		// break.
		sErrorMessage = "<b>" + sError + "</b>" + sErrorMessage;
		wvinfo.loadDataWithBaseURL(null, sErrorMessage, "text/html", "utf-8", null);

		bexit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// System.exit(2) ends the whole process right after finish(), not just this
				// activity.
				System.exit(2);
			}

		});

		bsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "developer@mail.example"});
				  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report Error for the Developer");	   
				  String sTemp = sErrorMessage;
				  // The mail body is sent as text/plain, so HTML line breaks become CRLF. Other
				  // tags such as <b> stay in the text literally.
				  sTemp =sTemp.replace("<br>", "\r\n");
				  emailIntent.setType("text/plain");
				  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sTemp);
				 
				  startActivity(emailIntent);
				  // The process exits immediately after the send Intent is started.
				  finish();
					System.exit(2);
			}

		});

	}

	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException. The catch turns that into a readable placeholder that names the
	 * missing key.
	 */
	String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		String result = "";
		try {
			int resId = getResources().getIdentifier(aString, "string",
					packageName);
			result = getString(resId);
		} catch (Exception e) {
			result = "String not found for'" + aString + "'";
		}
		return result;
	}


}
