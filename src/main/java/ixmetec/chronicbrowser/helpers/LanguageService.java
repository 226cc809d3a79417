/*
 * Chooses the app language: the first supported language whose version file exists, else the
 * device language if supported, else "en".
 */
package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.version.AppType;
import ixmetec.chronicbrowser.version.VersionService;

public class LanguageService {

    public static String evalAppLanguage(AppType apptype, AppProperties appprop) {
        for (String language : appprop.getSupportedLanguages()) {
            // Each attempt resets appprop for that language, so the properties are changed as a
            // side effect of this call.
            appprop.resetProperties(apptype, language);
            boolean exists = VersionService.doesVersionFileExist(appprop);
            if (exists) {
                return language;
            }
        }

        if (appprop.getSupportedLanguages().contains(LanguageHelper.getDeviceLanguage())) {
            return LanguageHelper.getDeviceLanguage();
        }
        return "en";
    }
}
