/*
 * Writes a licence result into preferences under the package name plus "_Sipro", replacing any
 * earlier value. A failed check stores a fixed number. A passed check stores a hash built from the
 * device's Android ID around the OK marker, so the stored value differs from device to device.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.provider.Settings;

import ixmetec.chronicbrowser.helpers.PreferenceService;

public class LicenceResultMarkerService {

	private Context context;
	public static final String LICENCE_OK_MARKER = "DiePr?fungWarOk_DiePr?fungWarOk";
	public static final String NOT_LICENCED_MARKER = "DiePr?fungWarnichtOk_DiePr?fungWarnichtOk";

	private PreferenceService preferenceService;
	private AppProperties appProperties;

	public LicenceResultMarkerService(Context context, PreferenceService preferenceService, AppProperties appProperties) {
		this.context = context;
		this.preferenceService = preferenceService;
		this.appProperties= appProperties;
	}

	public void markLicenceNotOk() {
		// Uses the same key as markLicenseCheckedAndOk, so whichever method runs last decides the
		// stored value.
		preferenceService.removeAndAddValue(appProperties.getsPackageName() + "_Sipro", String.valueOf(1791589631));

	}

	public void markLicenseCheckedAndOk() {

		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The ID is put both before and after the marker and the String hash, which may be
		// negative, is stored as decimal text; a null ID is concatenated as the text "null".
		String sValue = String.valueOf((int)(android_id + LICENCE_OK_MARKER + android_id).hashCode());
		preferenceService.removeAndAddValue(appProperties.getsPackageName() + "_Sipro", sValue);

	}
}
