/*
 * Loads a fixed set of font files from the app assets when constructed and makes them available by
 * display name. The constructor fills a LinkedHashMap keyed by display name. Lookups of typeface
 * and file name go through that map, and its insertion order sets both the order of fontNames and
 * the index returned by getPos, so the two stay consistent.
 */
package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FontManager {

    public static final String DEFAULT_FONT_NAME = "Century";
    private Context context;
    /**
     * LinkedHashMap keeps insertion order, which fontNames and getPos depend on.
     */
    Map<String, FontManagerFont> availableFonts = new LinkedHashMap<String, FontManagerFont>();

    /**
     * The context's assets must contain every listed font file, since all five typefaces are
     * created right here.
     */
    public FontManager (Context context) {
        this.context = context;
        initFonts();
    }

    public Map<String, FontManagerFont> getAvailableFonts() {
        return availableFonts;
    }

    private void initFonts() {
        //Font Verzeichnis in den Assets
        availableFonts.put("Times", new FontManagerFont("Times", "times.ttf", context));
        availableFonts.put("Oranienbaum", new FontManagerFont("Oranienbaum", "oranienbaum.ttf", context));
        availableFonts.put("Century", new FontManagerFont("Century", "century.ttf", context));
        availableFonts.put("Remblick", new FontManagerFont("Remblick", "Rem-Blick.ttf", context));
        availableFonts.put("Times Italic", new FontManagerFont("Times Italic", "timesi.ttf", context));
    }

    /**
     * rückgeführt wird ein neuer TypeFace Eintrag
     */
    public Typeface getCountryFont() {
        // Not taken from the map: a system serif italic, created anew on each call.
        Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        return typeface;
    }

    public String[] fontNames() {
        return availableFonts.keySet().toArray(new String[availableFonts.size()]);
    }

    /**
     * An unknown name yields null from the map, so the call on it throws NullPointerException;
     * getFilename behaves the same.
     */
    public Typeface getTypeface(String name) {
        return availableFonts.get(name).getTypeFace();
    }

    public String getFilename(String name) {
        return availableFonts.get(name).getFilename();
    }

    /**
     * Copies the keys into a list on every call; returns -1 for an unknown name, e.g. "Century"
     * gives 2.
     */
    public int getPos(String fontname) {
        ArrayList<String> fontlist = new ArrayList<>(availableFonts.keySet());
        int pos = fontlist.indexOf (fontname);
        return pos;
    }

    public int getFontCount() {
        return availableFonts.size();
    }

    public static String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }
}
