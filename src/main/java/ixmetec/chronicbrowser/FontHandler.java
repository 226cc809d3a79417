/*
 * Loads a Typeface from the context's asset folder by path and returns it.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Typeface;

public class FontHandler {

	public static Typeface getFont(Context c, String sFontname) {
		Typeface mytype = Typeface.createFromAsset(c.getAssets(), sFontname);

		return mytype;
	}

}
