package ixmetec.chronicbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

import ixmetec.chronicbrowser.helpers.ResourceHelper;

/**
 * Helpers of the main activity: the content folders, resources looked up by name, and its alerts.
 * The static lookups use the context of the last helper made, or the application's before that.
 */
public class MainActivityHelperClass {

    private static Context context;
    private final Activity activity;

    public MainActivityHelperClass(Activity activity) {
        this.activity = activity;
        MainActivityHelperClass.context = activity.getApplicationContext();
    }

    private static Context getContext() {
        return context != null ? context : ChronicaApplication.getInstance();
    }

    /**
     * Creates the history browser folder with its database and images folders.
     */
    public static void createDirsonSdCard() {
        AppProperties appprop = AppProperties.getInstance();
        new File(appprop.getDatabasePath()).mkdirs();
        new File(appprop.getImagesPath()).mkdirs();
    }

    public static String getStringResourceByName(String name) {
        return ResourceHelper.getStringResourceByName(getContext(), name);
    }

    /**
     * The id of the string array of that name, or 0 if there is none.
     */
    public static int getResourceIdArray(String name) {
        return getContext().getResources().getIdentifier(name, "array", getContext().getPackageName());
    }

    /**
     * An unknown id gives an empty array.
     */
    public static String[] getResourceStringArray(int id) {
        if (id == 0)
            return new String[0];
        return getContext().getResources().getStringArray(id);
    }

    /**
     * This app keeps no licence key: salt and public key are empty, so a licence check can never
     * pass.
     */
    public static byte[] getSalt(String packageName) {
        return new byte[0];
    }

    public static String getB64(String packageName) {
        return "";
    }

    public void showErrorDialogBox(String text) {
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setNeutralButton("Ok", null)
                .show();
    }

    /**
     * Without a licence there is no download; OK ends the app.
     */
    public void showAlertNotLicensed(String reason) {
        showAlertAndKill(getStringResourceByName("notlicensed_" + AppProperties.getInstance().getAppLanguage())
                + " (" + reason + ")");
    }

    public void showAlertErrorLicenseCheck(Integer errorCode) {
        showAlertAndKill(getStringResourceByName("sipro_error_" + AppProperties.getInstance().getAppLanguage())
                + " (" + errorCode + ")");
    }

    private void showAlertAndKill(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton("Ok", (dialog, which) -> {
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                })
                .setCancelable(false)
                .show();
    }
}
