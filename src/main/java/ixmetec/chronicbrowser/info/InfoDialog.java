/*
 * Builds an about dialog from the about layout. It shows the app type label, the version name with
 * the source type, and clickable homepage and privacy links. For demo builds it also shows two
 * store links to the full versions. Links become clickable by passing their HTML through
 * Html.fromHtml and setting LinkMovementMethod on each TextView. The first constructor throws
 * NameNotFoundException if the package lookup fails. The second only applies a theme and sets no
 * content.
 */
package ixmetec.chronicbrowser.info;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.version.VersionService;

public class InfoDialog extends Dialog {

	public InfoDialog(final Context context, AppProperties appprop) throws PackageManager.NameNotFoundException {
		super(context);
		setContentView(R.layout.about);
		setTitle("Title");
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

		TextView appType = (TextView) findViewById(R.id.about_apptype);
		// The resource key is the app type's translation resource prefix followed by the language
		// code.
		appType.setText(ResourceHelper.getStringResourceByName(context,
				VersionService.getAppType().getTranslationResource()+appprop.getAppLanguage()));

		TextView versionNo = (TextView) findViewById(R.id.about_version);
		// For example, version name 2.1 with source type X shows "Version: 2.1 (X)".
		versionNo.setText("Version: "+ version + " ("+appprop.getSourceType()+")");

		TextView homepageLink = (TextView) findViewById(R.id.about_website);
		homepageLink.setClickable(true);
		homepageLink.setMovementMethod(LinkMovementMethod.getInstance());
		String homepage = context.getResources().getString(R.string.history4geeks_link);
		homepageLink.setText(Html.fromHtml(homepage));

		TextView privacyPolicy = (TextView) findViewById(R.id.about_privacy_policy);
		privacyPolicy.setClickable(true);
		privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
		String privacyURL = context.getResources().getString(R.string.policy_link);
		privacyPolicy.setText(Html.fromHtml(privacyURL));

		// A transparent window background lets only the layout's own background show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView fullversion_timeline = (TextView) findViewById(R.id.fullversion_timeline);
		TextView fullversion_map = (TextView) findViewById(R.id.fullversion_map);
		fullversion_timeline.setClickable(true);
		fullversion_map.setClickable(true);
		fullversion_timeline.setMovementMethod(LinkMovementMethod.getInstance());
		fullversion_map.setMovementMethod(LinkMovementMethod.getInstance());

		String ps_timeline = context.getResources().getString(R.string.playstore_timeline);
		String ps_map = context.getResources().getString(R.string.playstore_map);

		// Labels are looked up by name with the language code appended, and store URLs come from
		// string resources. Non-demo builds hide both views with GONE, so they take no space.
		if(VersionService.isDemoVersion()) {
			String fullversion_str_timeline="<a"+" href=\""+ ps_timeline +"\">"+
					ResourceHelper.getStringResourceByName(context,"infolinklabel_fullverion_"+appprop.getAppLanguage())+"</a>";
			String fullversion_str_map="<a"+" href=\""+ ps_map +"\">"+
					ResourceHelper.getStringResourceByName(context,"infolinklabel_fullMapverion_"+appprop.getAppLanguage())+"</a>";

			fullversion_timeline.setText(Html.fromHtml(fullversion_str_timeline));
			fullversion_map.setText(Html.fromHtml(fullversion_str_map));
		} else {
			fullversion_timeline.setVisibility(View.GONE);
			fullversion_map.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves the dialog without content; the caller has to set its layout.
	 */
	public InfoDialog(Context context, int theme) {
		super(context, theme);
	}
}
