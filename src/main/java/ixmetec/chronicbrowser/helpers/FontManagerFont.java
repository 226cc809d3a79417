/*
 * Holds one font's display name, asset file name and the Typeface that is loaded from the assets
 * as soon as the object is built.
 */
package ixmetec.chronicbrowser.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontManagerFont {

    private String displayedName;
    private String filename;
    private Typeface typeFace;

    public FontManagerFont(String displayedName, String filename, Context context) {
        this.displayedName = displayedName;
        this.filename = filename;
        // Loaded eagerly from the "fonts/" asset folder, e.g. "times.ttf" is read from
        // "fonts/times.ttf".
        this.typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + filename);
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public String getFilename() {
        return filename;
    }

    public Typeface getTypeFace() {
        return typeFace;
    }
}
