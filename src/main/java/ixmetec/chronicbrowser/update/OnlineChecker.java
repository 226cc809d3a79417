package ixmetec.chronicbrowser.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ixmetec.chronicbrowser.ChronicaApplication;

/**
 * Tells whether the device has a network connection.
 */
public class OnlineChecker {

    private static Context context;

    public OnlineChecker(Context context) {
        OnlineChecker.context = context.getApplicationContext();
    }

    /**
     * Until an OnlineChecker has been made, the application's context is asked.
     */
    public static boolean isOnline() {
        Context current = context != null ? context : ChronicaApplication.getInstance();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) current.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
