/*
 * A round button drawn on an Android Canvas, with position, radius, a touch radius 1.3 times the
 * radius, a shadow offset, an optional label or centered bitmap, and enabled and active flags.
 * drawButton chooses an outline ring for type "1" and a filled disk with shadow for any other
 * type, then draws the label, or the bitmap when the label is empty. activate and release set the
 * active flag that drawButton reads, and istouched hit-tests around the center. fRadius is public,
 * but only setiRadius and the radius constructors also update the touch radius.
 */
package ixmetec.chronicbrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TimeLineButton {

	int iX;
	int iY;
	String sButtonType = "default";
	public float fRadius = 22;
	/**
	 * Computed from the initial radius 22, giving 28.6; assigning fRadius directly leaves it
	 * unchanged.
	 */
	public float iSensitiveRadius = fRadius * 1.3f;
	/**
	 * Stays 16 unless the text constructor sets it to two thirds of the radius; setiRadius does
	 * not change it.
	 */
	private float fTextsize = 16;

	/**
	 * Pixel offset added to both x and y for the shadow and the active disk.
	 */
	public float iButtonheight = 1;
	boolean benabled = true;

	/**
	 * Top-left corner that centers the bitmap on iX,iY; only the method TimeLineButton sets it, so
	 * setiX and setiY do not move the bitmap.
	 */
	int iXBitmap = 0;
	int iYBitmap = 0;

	boolean bactive = false;
	String sText = "";
	Bitmap bm;

	public String getsButtonType() {
		return sButtonType;
	}

	public void setsButtonType(String sButtonType) {
		this.sButtonType = sButtonType;
	}

	public String getsText() {
		return sText;
	}

	public void setsText(String sText) {
		this.sText = sText;
	}

	public boolean isBenabled() {
		return benabled;
	}

	public void setBenabled(boolean benabled) {
		this.benabled = benabled;
	}

	public float getiRadius() {
		return fRadius;
	}

	/**
	 * Keeps the touch radius at 1.3 times the radius, for example 20 gives 26; the text size is
	 * not changed.
	 */
	public void setiRadius(float fRadius) {
		this.fRadius = fRadius;
		this.iSensitiveRadius = 1.3f * fRadius;
	}

	public TimeLineButton() {
		iX = 0;
		iY = 0;
		// Uses a shadow offset of 5 with the field default radius 22 and no bitmap.
		iButtonheight = 5;
		sText = "noname";
	}

	public TimeLineButton(int iX, int iY, float iHeight, String sText) {
		this.iX = iX;
		this.iY = iY;
		this.iButtonheight = iHeight;
		this.sText = sText;

	}

	public TimeLineButton(int iRadiusinPixel, int iX, int iY, float iHeight,
			Bitmap bm) {
		// Calls the void method TimeLineButton, not a constructor, with type "default"; the int
		// radius widens to float.
		TimeLineButton(iRadiusinPixel, iX, iY, iHeight, bm, "default");
	}

	public TimeLineButton(int iRadiusinPixel, int iX, int iY, float iHeight,
			Bitmap bm, String sButtonType) {
		// Like the constructor above, this resolves to the void method TimeLineButton with float
		// radius, so the bitmap fields get set.
		TimeLineButton(iRadiusinPixel, iX, iY, iHeight, bm, sButtonType);
	}

	/***
	 * Create a timeline button with text.
	 * 
	 * @param iRadiusinPixel
	 * @param iX
	 * @param iY
	 * @param iHeight
	 * @param sText
	 */
	public TimeLineButton(int iRadiusinPixel, int iX, int iY, float iHeight,
			String sText) {
		this.fRadius = iRadiusinPixel;
		this.iSensitiveRadius = fRadius * 1.3f;
		this.iX = iX;
		this.iY = iY;
		this.iButtonheight = iHeight;
		this.sText = sText;
		// Two thirds of the radius, for example radius 30 gives text size 20.
		this.fTextsize = (fRadius / 3f) * 2;
	}

	public int getiX() {
		return iX;
	}

	public void setiX(int iX) {
		this.iX = iX;
	}

	public int getiY() {
		return iY;
	}

	public void setiY(int iY) {
		this.iY = iY;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	/**
	 * An ordinary method sharing the class name; bm must be non-null because its width and height
	 * are read. For example, a 40x30 bitmap at (100,200) gives a bitmap corner of (80,185).
	 */
	public void TimeLineButton(float fRadiusinPixel, int iX, int iY,
			float iHeight, Bitmap bm, String sButtonType) {
		this.fRadius = fRadiusinPixel;
		this.iSensitiveRadius = fRadius * 1.3f;
		this.iX = iX;
		this.iY = iY;
		this.iButtonheight = iHeight;
		this.bm = bm;
		this.iXBitmap = iX - (bm.getWidth() / 2);
		this.iYBitmap = iY - (bm.getHeight() / 2);
		this.sButtonType = sButtonType;

	}

	/**
	 * Draw the button.
	 * 
	 * @param canvas
	 * @param paint
	 */
	public void drawButton(Canvas canvas, Paint paint) {

		if (benabled) {

			paint.setAlpha(10);

			// The ring's stroke thickness is radius/6, drawn at radius plus half the thickness so
			// its inner edge lies on the radius; radius 24 gives thickness 4 at circle radius 26.
			// The style stays STROKE, so the active highlight below is a ring too.
			if (sButtonType.equals("1")) {
				// Rings
				paint.setColor(Color.argb(150, 10, 10, 10));
				float fThickness = fRadius / 6;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(fThickness);
				canvas.drawCircle(iX, iY, fRadius + (fThickness / 2), paint);

				// Button wenn active
				if (bactive) {
					paint.setColor(Color.argb(250, 238, 221, 130));
					canvas.drawCircle(iX, iY, fRadius, paint);
				}

			} else {

				paint.setStyle(Paint.Style.FILL);
				// Button wenn active
				if (bactive) {
					paint.setColor(Color.argb(250, 238, 221, 130));
					// When active, only the highlight disk is drawn, shifted by the shadow offset,
					// with no white face, so the button appears pressed.
					canvas.drawCircle(iX + iButtonheight, iY + iButtonheight,
							fRadius, paint);
				} else {
					// Draw shadow
					paint.setColor(Color.argb(150, 10, 10, 10));
					// The shadow is drawn first so the white face drawn after it at the true
					// center covers all but the offset edge.
					canvas.drawCircle(iX + iButtonheight, iY + iButtonheight,
							fRadius, paint);

					paint.setColor(Color.argb(250, 250, 250, 250));
					canvas.drawCircle(iX, iY, fRadius, paint);
				}
			}

			if (bactive) {
				if (sText.equals("")) {
					// Set after the colors so the bitmap is drawn fully opaque.
					paint.setAlpha(255);
					if (sButtonType.equals("1")) {
						canvas.drawBitmap(bm, iXBitmap, iYBitmap, paint);
					} else {
						// The bitmap moves 1 pixel right and down here, not by the full shadow
						// offset.
						canvas.drawBitmap(bm, iXBitmap + 1, iYBitmap + 1, paint);
					}
				} else {
					paint.setColor(Color.BLACK);
					paint.setTextSize(fTextsize);
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					paint.setTextAlign(Paint.Align.CENTER);
					// Centered horizontally by the alignment; the baseline sits half a text size
					// below the center so the text sits roughly centered vertically.
					canvas.drawText(sText, iX, iY + (fTextsize / 2), paint);
				}
			} else {
				if (sText.equals("")) {
					// The inactive bitmap is drawn partly transparent.
					paint.setAlpha(180);
					canvas.drawBitmap(bm, iXBitmap, iYBitmap, paint);
				} else {
					paint.setTextSize(fTextsize);
					paint.setTypeface(Typeface.DEFAULT_BOLD);
					paint.setColor(Color.BLACK);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(sText, iX, iY + (fTextsize / 2), paint);
				}

			}
		}
	}
	
	/**
	 * Check if the button was touched
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean istouched(int x, int y) {
		boolean b = false;

		if (benabled) {
			// A square test with strict bounds: touch radius 28.6 at iX 100 accepts integer x from
			// 72 to 128, not 71 or 129. A disabled button never counts as touched.
			if (x > iX - iSensitiveRadius && x < iX + iSensitiveRadius
					&& y > iY - iSensitiveRadius && y < iY + iSensitiveRadius) {
				b = true;
			}
		}
		return b;
	}

	public void release() {
		// Only clears the flag; the change shows on the next drawButton call.
		bactive = false;
	}

	public void activate() {
		bactive = true;

	}

}
