package ixmetec.library;

import android.content.Context;
import android.content.SharedPreferences;

import ixmetec.chronicbrowser.version.AppType;

/**
 * The Class ChronicaPreferences.
 *
 */
public class ChronicaPreferences {
    /**
     * shared preferences of the app
     */
    static SharedPreferences settings;

    /**
     * editor for the shared preferences
     */
    static SharedPreferences.Editor editor;

    /**
     * Prefix of the preferences file name
     */
    public final static String CHRONICA_PREFERENCES_PREFIX = "CHRONICA_";

    /**
     * Constructor ChronicaPreferences.
     *
     * @param appContext the application context
     */
    public ChronicaPreferences(Context appContext, AppType vs)
    {
        // All accessors are static. They use the fields set here, so an instance must be created
        // before any read or write.
        getAllPreferences(appContext,vs);
    }

    /**
     * Loads the preferences and their editor.
     *
     * @param appContext the app context
     */
    private static void getAllPreferences(Context appContext, AppType vs) {
        // Each build type keeps its own preferences file, named CHRONICA_ followed by the build
        // type.
        settings = appContext.getSharedPreferences(CHRONICA_PREFERENCES_PREFIX + vs.getBuildType(), Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * Stores a string preference.
     *
     * @param prefName  the pref name
     * @param prefValue the pref value
     */
    public static void setPreferenceValue(String prefName, String prefValue) {
        // Writes are skipped while no instance has been built.
        if (null != editor) {
            editor.putString(prefName, prefValue);
            // commit writes synchronously, while clear uses the asynchronous apply.
            editor.commit();
        }
    }

    /**
     * Getter functions.
     *
     * @param prefName the pref name
     * @return the pref
     */
    public static String getPreferenceValue(String prefName) {
        // A missing key reads as an empty string.
        return settings.getString(prefName, "");
    }

    /**
     * @param prefName sets the pref
     * @param defValue sets the default value in case pref doesn't exist
     * @return return the value
     */
    public static String getPreferenceValue(String prefName, String defValue) {
        return settings.getString(prefName, defValue);
    }


    /**
     * @param strFileName removes the preference value
     */
    public static void removePreferenceValue(String strFileName) {
        editor.remove(strFileName).commit();
    }

    public void clear(String FLIP_STATE)
    {
        editor.remove(FLIP_STATE);
        editor.apply();
    }
}
