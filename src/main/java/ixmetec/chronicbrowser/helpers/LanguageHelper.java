/*
 * Returns the device locale's language code unless a simulated language is set, which, being
 * static, applies to every caller.
 */
package ixmetec.chronicbrowser.helpers;

import java.util.Locale;

public class LanguageHelper {

    /**
     * Empty means no simulation, so setting "" returns to the real locale; null would make
     * getDeviceLanguage throw.
     */
    private static String simulatedDeviceLanguage = "";

    public static void setSimulatedDeviceLanguage(String language) {
        simulatedDeviceLanguage = language;
    }

    public static String getDeviceLanguage() {
        if (!simulatedDeviceLanguage.isEmpty()) {
            return simulatedDeviceLanguage;
        }
        Locale currlocale = Locale.getDefault();
        String deviceLanguage =  (currlocale.getLanguage() != null) ? currlocale.getLanguage() : "en";
        return deviceLanguage;
    }
}
