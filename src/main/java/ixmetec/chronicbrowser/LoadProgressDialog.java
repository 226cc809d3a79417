/*
 * Shows a progress dialog without a title, built from a layout and view IDs looked up by name at
 * runtime, with a main text, a title, a small text and a square background panel. Callers set
 * these texts and the background image while work runs. Back asks the user to confirm exit in the
 * app language; confirming only clears the transfer flag, which callers read through isBtransef.
 * Every key press is consumed, so Back never closes the dialog itself.
 */
package ixmetec.chronicbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixmetec.chronicbrowser.version.VersionService;

public class LoadProgressDialog extends Dialog {
	Context cRoot;
	TextView tv;
	TextView tvTitel;
	TextView tvsmalltext;
	private boolean btransfer = true;
	LinearLayout ll;
	
	/**
	 * Read once when the class loads; supplies the language suffix for string resource names.
	 */
	static AppProperties appprop = AppProperties.getInstance();

	
	public LoadProgressDialog(Context cAppContext) {
		super(cAppContext);
		
		cRoot = cAppContext;
		final Resources resources = cAppContext.getResources();
		// Views are resolved by name, and getIdentifier returns 0 when a name is missing.
		final int TV = resources.getIdentifier("TextView02", "id",
				cAppContext.getPackageName());
		final int TVTITEL = resources.getIdentifier("TextView01", "id",
				cAppContext.getPackageName());
		final int TVSMALLTEXT = resources.getIdentifier("TextView03", "id",
				cAppContext.getPackageName());
		final int LL = resources.getIdentifier("LinearLayout01", "id",
				cAppContext.getPackageName());
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resources.getIdentifier("progressdialog", "layout",
				cAppContext.getPackageName()));
		tv = (TextView) findViewById(TV);
		tv.setTextSize(18f);
		// The WWII variant loads a bundled font for the main text; other variants keep the default
		// typeface in bold.
		if (VersionService.isWWII()) {
			final Typeface tf = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/Rem-Blick.ttf");
			tv.setTypeface(tf, Typeface.BOLD);
		} else {
			tv.setTypeface(null, Typeface.BOLD);
		}
		tvTitel = (TextView) findViewById(TVTITEL);
		// Titles are 18 with the bundled font in the WWII variant and 16 otherwise.
		if (VersionService.isWWII()) {
			tvTitel.setTextSize(18f);
			final Typeface tf = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/Rem-Blick.ttf");
			tvTitel.setTypeface(tf, Typeface.BOLD);
		} else {
			tvTitel.setTextSize(16f);
			tvTitel.setTypeface(null, Typeface.BOLD);
		}
		tvsmalltext = (TextView) findViewById(TVSMALLTEXT);
		tvsmalltext.setTextSize(16f);

		// Setzte Layoutgroesse
		ll = (LinearLayout) findViewById(LL);
		ViewGroup.LayoutParams params = ll.getLayoutParams();
		Display display = ((WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The panel side is six tenths of the shorter display side, divided by 10 first with
		// integer truncation: a 1080 by 1920 portrait display gives 1080 / 10 * 6 = 648, and a
		// 1920 by 1080 landscape display takes 1080 as the shorter side and also gives 648.
		int iHoehe = 0;
		int iBreite = display.getWidth();
		if (display.getHeight() < iBreite) {
			iHoehe = display.getHeight();
			iBreite = iHoehe / 10 * 6;
		} else {
			iBreite =  iBreite / 10 * 6;
		}
		// Width and height get the same value, so the panel is square.
		params.height = iBreite;
		params.width = iBreite;

	}

	/**
	 * True from creation until the user confirms the exit question.
	 */
	public boolean isBtransef() {
		return btransfer;
	}

	public void setBtransef(boolean btransef) {
		this.btransfer = btransef;
	}

	public void setText(Spanned span) {
		tv.setText(span);
	}

	public void setText(String str) {
		tv.setText(str);
	}

	public void setSmallText(Spanned span) {
		tvsmalltext.setText(span);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back opens the question; the return true below consumes every key, Back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(cRoot);
			// Resource names are a key plus the app language code, for example "exitapp_" followed
			// by the language.
			builder.setMessage(this.getStringResourceByName("exitapp_"+appprop.getAppLanguage()));
			builder.setPositiveButton(
					this.getStringResourceByName("antwortja_"+appprop.getAppLanguage()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the flag is the only effect of confirming; the dialog stays
							// open.
							btransfer = false;
						}
					});
			builder.setNegativeButton(this.getStringResourceByName("antwortnein_"+appprop.getAppLanguage()),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Abbruch
						}
					});
			builder.show();
		}
		return true;
	}

	/**
	 * Returns the string for a resource name, or a "String not found" placeholder when getString
	 * fails on an unknown ID and throws.
	 */
	private String getStringResourceByName(final String nameInResources) {

		String nameInResources2 = "";

		try {
			final int resId = cRoot.getResources().getIdentifier(
					nameInResources, "string", cRoot.getPackageName());
			nameInResources2 = cRoot.getString(resId);
		} catch (final Exception e) {
			nameInResources2 = "String not found for'" + nameInResources + "'";
		}
		return nameInResources2;
	}

	public void setImage(String sImage) {

		// Removes every ".jpg" occurrence so a file name such as "map.jpg" matches the drawable
		// name "map".
		sImage = sImage.replace(".jpg", "");

		final Resources res = this.getContext().getResources();
		final int resourceId = res.getIdentifier(sImage, "drawable", this
				.getContext().getPackageName());
		// Unlike the string lookup, an unknown name here is not caught, so getDrawable throws.
		Drawable drawable = res.getDrawable(resourceId);
		ll.setBackgroundDrawable(drawable);
		// Requests a redraw so the new background shows at once.
		ll.invalidate();
	}

	public void setTitelText(Spanned span) {
		tvTitel.setText(span);
	}
}
