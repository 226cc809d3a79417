/*
 * Runs a license check through the Google Play licensing library and reports the result to a
 * SiproActivity. CheckLicense stores the listener, the version flag and the update list in static
 * fields, builds a LicenseChecker with a strict or a server-managed policy, and starts
 * checkAccess. The callback later sends "Allow", "Deny" or "Error" with its code through
 * sendBackLicenseCheck, which also hands back the stored flag and list. Because this state is
 * static, a second check started before the first one answers replaces the listener that the first
 * one reports to.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.StrictPolicy;

import java.util.ArrayList;
import java.util.List;

public class Sipro {

    static SiproActivity siproActivity;
    private static LicenseChecker mChecker;
    private static LicenseCheckerCallback mLicenseCheckerCallback;
    public static final int LICENCED = 0x0100;// this = 256
    public static final int NOT_LICENSED = 0x0231;// 561 (NOT_LICENSED)
    static List<String> updateOperations;
    static boolean versionFileExists;

    // called from the actual liscense check calls
    private static void sendBackLicenseCheck(String license, int retCode) {
        List<Object> lResult = new ArrayList<Object>();
        lResult.add(license);
        lResult.add(retCode);
        lResult.add(versionFileExists);
        lResult.add(updateOperations);

        SiproActivity siproActivity2 = siproActivity;
        siproActivity2.licenceCheckfinished(license, retCode, versionFileExists, updateOperations);
    }

    static void CheckLicense(String licenseType, SiproActivity siproActivity, Context context, boolean versionFileExists,
                             List<String> updateOperations, byte[] SALT, String BASE64_PUBLIC_KEY) {
        Sipro.siproActivity = siproActivity;
        Sipro.versionFileExists = versionFileExists;
        Sipro.updateOperations = updateOperations;

        boolean useStrict;
        // Only "W" selects the server-managed policy; "S" and any other value select the strict
        // policy.
        if (licenseType.equals("S"))
            useStrict = true;
        else if (licenseType.equals("W"))
            useStrict = false;
        else useStrict = true;

        String packageName = context.getPackageName();
        mLicenseCheckerCallback = new LicenseCheckerCallbackNew();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            if (useStrict) {
                mChecker = new LicenseChecker(context, new StrictPolicy(), BASE64_PUBLIC_KEY);
            } else {
                mChecker = new LicenseChecker(context, new ServerManagedPolicy(context,
                        new AESObfuscator(SALT, packageName, deviceId)), BASE64_PUBLIC_KEY);
            }
            // Call check access, result arrives in mLicenseCheckerCallback
            mChecker.checkAccess(mLicenseCheckerCallback);
        } catch (Exception e) {
            // If building the checker or starting the check throws, the listener gets
            // "ApplicationError" with code 0 straight away, on the calling thread.
            sendBackLicenseCheck("ApplicationError", 0);
        }

    }

    /**
     * Maps each of the library's three outcomes to a label for the listener and passes the
     * library's reason or error code unchanged.
     */
    private static class LicenseCheckerCallbackNew implements LicenseCheckerCallback {

        @Override
        public void allow(int reason) {
            sendBackLicenseCheck("Allow", reason);
        }

        @Override
        public void dontAllow(int reason) {
            sendBackLicenseCheck("Deny", reason);
        }

        @Override
        public void applicationError(int errorCode) {
            sendBackLicenseCheck("Error", errorCode);
        }
    }


}
