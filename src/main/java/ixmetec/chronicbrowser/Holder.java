/*
 * Bundles a Bitmap with an identifier string and a row number; only the bitmap has accessors.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;

/**
 * Holder of a bitmap.
 */
class Holder
{
	String sIdent = "";
	Bitmap theBitmap;
	int irow = 0;

	public Bitmap getBitmap() {
		return theBitmap;
	}

	public void setBitmap(Bitmap b) {
		this.theBitmap = b;
	}
}
