/*
 * Decides whether cached data may be loaded by comparing a stored marker with the reload marker
 * currently held by AppProperties. markReadyForLoadCache stores the current marker, and
 * canCacheBeLoaded is true only while the two match, so a changed marker blocks the cache until
 * the store is written again.
 */
package ixmetec.chronicbrowser.helpers;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.ChronicaPreferences;

public class MarkUseCacheService {
    private static final String CHACHELOADMARKER = "chacheloadmarker";

    public static void markReadyForLoadCache() {
        ChronicaPreferences.setPreferenceValue(CHACHELOADMARKER, AppProperties.getInstance(

        ).getReloadEventPhaseCacheMarker());
    }

    public static boolean canCacheBeLoaded() {
        // Demo builds skip the marker check entirely.
        if (VersionService.isDemoVersion())
            return true;

        String chacheloadmarker = ChronicaPreferences.getPreferenceValue(CHACHELOADMARKER);
        String reloadEventPhaseCacheMarker = AppProperties.getInstance(

        ).getReloadEventPhaseCacheMarker();
        if (chacheloadmarker.equals(reloadEventPhaseCacheMarker))
            return true;
        else
            return false;
    }
}
