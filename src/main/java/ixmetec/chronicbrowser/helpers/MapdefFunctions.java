package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.MapDef;
import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.ThemeObjects;
import ixmetec.chronicbrowser.database.DatabaseFunctions;
import ixmetec.chronicbrowser.model.Theme;
import ixmetec.chronicbrowser.worldmap.ChronicaMapNew;

/**
 * Finds where on the map a theme is shown.
 */
public class MapdefFunctions {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 12f;

    private final Context context;

    public MapdefFunctions(Context context) {
        this.context = context;
    }

    /**
     * Centres on the theme's earliest shape and scales so that it fills most of the screen, within
     * the map's zoom range 1..12. The shapes come from the cache, or else from the database. A
     * theme without shapes gives the centre of its bounding box and keeps the current scale.
     */
    public MapPosition getEarliestMapPosition(Theme theme) {
        ThemeObjects themeObjects = ChronicaMapNew.getThemeObjects(theme);
        if (themeObjects == null) {
            List<ThemeObjects> loaded = DatabaseFunctions.loadThemeObjects(Collections.singletonList(theme));
            themeObjects = loaded.isEmpty() ? null : loaded.get(0);
        }
        MapDef earliest = null;
        if (themeObjects != null) {
            for (MapDef mapDef : themeObjects.getAlMapDefs()) {
                if (earliest == null || mapDef.getDateFrom().isLessThen(earliest.getDateFrom()))
                    earliest = mapDef;
            }
        }
        if (earliest == null)
            return theme.getMapPosition();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float width = Math.max(1f, earliest.getFxmax() - earliest.getFxmin());
        float height = Math.max(1f, earliest.getFymax() - earliest.getFymin());
        float scale = 0.8f * Math.min(metrics.widthPixels / width, metrics.heightPixels / height);
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        MapPosition position = earliest.getMapPosition();
        position.setScale(scale);
        return position;
    }
}
