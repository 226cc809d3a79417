/*
 * Holds one map site: its name, an optional historic name, longitude and latitude, screen x and y,
 * a label position code, a type, a symbol, a year range and a visibility value.
 * setLabelpositionProperties measures the label text with the caller's Paint and writes the text
 * size, text width and height, and the text centre's offset from the site point into this site's
 * LabelPosition. Call it before reading getLabelposition, since the LabelPosition only exists
 * after that first call and holds values only from the most recent call.
 */
package ixmetec.chronicbrowser;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

class Csite {
	String sSitename = "";
	float flong = 0;
	float flat = 0;
	float fx = 0f;
	float fy = 0f;
	String sLabelPos = "";
	String sType = "";
	String sHistoricName = "";
	String sSymbol = "";
	int iYearfrom = 0;
	int iYearto = 0;
	/**
	 * Visibility starts at 2 until setFvisibility changes it.
	 */
	float fvisibility = 2f;
	/**
	 * Stays null until setLabelpositionProperties first runs.
	 */
	LabelPosition labelposition;

	public LabelPosition getLabelposition() {
		return labelposition;
	}

	public void setLabelposition(LabelPosition labelposition) {
		this.labelposition = labelposition;
	}

	/**
	 * The label text is the historic name when bhistoricalName is set and that name is non-empty,
	 * and the site name otherwise. The caller's bounds Rect is overwritten with the measured text
	 * bounds. The offsets are chosen from sLabelPos and are relative to the site point, with
	 * negative y meaning above it.
	 */
	public void setLabelpositionProperties(float fTextSizeInPixel, Paint paint,
			boolean bhistoricalName, Rect bounds) {
		if (this.sHistoricName.contains("Tyros")) {
			Log.v("DEBUG Tyros", "pos : " + sLabelPos
					+ " fTextSizeInPixel : " + fTextSizeInPixel);
		}
		// Created on the first call and reused afterwards, so any holder of the same LabelPosition
		// sees the updated values.
		if (this.labelposition == null) {
			labelposition = new LabelPosition();
		}
		String sText = sSitename;
		if (bhistoricalName && !this.sHistoricName.equals("")) {
			sText = this.sHistoricName;
		}
		// The text size set here stays on the caller's Paint after the method returns.
		paint.setTextSize(fTextSizeInPixel);
		paint.getTextBounds(sText, 0, sText.length(), bounds);
		float fTextSizeWidth = bounds.width();
		float fTextSizeHeight = bounds.height();

		labelposition.setfTextsizeinPixel(fTextSizeInPixel);
		labelposition.setfKastenWidth(fTextSizeWidth);
		labelposition.setfKastenHeight(fTextSizeHeight);
		// Horizontal gap between the point and the text, half the text size. With a size of 20 and
		// a text width of 60, the left codes give x = -30 - 10 = -40 and the right codes give x =
		// 40.
		float fAbstand = fTextSizeInPixel / 2f;
		// Vertical offsets use 3/4 of the text height. With a height of 16, the top codes give y =
		// -12, the middle codes y = 8 and the bottom codes y = 8 + 12 = 20.
		float fAbstandFactorHorizontal = 3f / 4f;
		// left oben
		if (sLabelPos.equals("lo")) {
			labelposition.setfXKastenMitte(-fTextSizeWidth / 2f - fAbstand);
			labelposition.setfYKastenMitte(-fTextSizeHeight
					* fAbstandFactorHorizontal);
		}
		// mitte oben
		else if (sLabelPos.equals("o")) {
			labelposition.setfXKastenMitte(0);
			labelposition.setfYKastenMitte(-fTextSizeHeight
					* fAbstandFactorHorizontal);
		}
		// right oben
		else if (sLabelPos.equals("ro")) {
			labelposition.setfXKastenMitte(fTextSizeWidth / 2f + fAbstand);
			labelposition.setfYKastenMitte(-fTextSizeHeight
					* fAbstandFactorHorizontal);
		}
		// left mitte
		else if (sLabelPos.equals("ml")) {
			labelposition.setfXKastenMitte(-fTextSizeWidth / 2f - fAbstand);
			labelposition.setfYKastenMitte(fTextSizeHeight / 2f);

		}
		// mitte mitte
		else if (sLabelPos.equals("m")) {
			labelposition.setfXKastenMitte(0);
			labelposition.setfYKastenMitte(0);

		}
		// right mitte
		else if (sLabelPos.equals("mr")) {
			labelposition.setfXKastenMitte(fTextSizeWidth / 2f + fAbstand);
			labelposition.setfYKastenMitte(fTextSizeHeight / 2f);

		}
		// left unten
		else if (sLabelPos.equals("lu")) {
			labelposition.setfXKastenMitte(-fTextSizeWidth / 2f - fAbstand);
			labelposition.setfYKastenMitte(fTextSizeHeight / 2f + fTextSizeHeight
					* fAbstandFactorHorizontal);

		}
		// mitte unten
		else if (sLabelPos.equals("u")) {
			labelposition.setfXKastenMitte(0);
			labelposition.setfYKastenMitte(fTextSizeHeight / 2f + fTextSizeHeight
					* fAbstandFactorHorizontal);

		}
		// right unten
		else if (sLabelPos.equals("ru")) {
			labelposition.setfXKastenMitte(fTextSizeWidth / 2f + fAbstand);
			labelposition.setfYKastenMitte(fTextSizeHeight / 2f + fTextSizeHeight
					* fAbstandFactorHorizontal);

		}
		// default: right mitte
		else {
			labelposition.setfXKastenMitte(fTextSizeWidth / 2f + fAbstand);
			labelposition.setfYKastenMitte(fTextSizeHeight / 2f);
		}

	}
	
	
	public String getsLabelPos() {
		return sLabelPos;
	}

	public void setsLabelPos(String sLabelPos) {
		this.sLabelPos = sLabelPos;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	public String getsHistoricName() {
		return sHistoricName;
	}

	public void setsHistoricName(String sHistoricName) {
		this.sHistoricName = sHistoricName;
	}

	public float getFx() {
		return fx;
	}

	public void setFx(float fx) {
		this.fx = fx;
	}

	public float getFy() {
		return fy;
	}

	public void setFy(float fy) {
		this.fy = fy;
	}

	public float getFvisibility() {
		return fvisibility;
	}

	public void setFvisibility(float fvisibility) {
		this.fvisibility = fvisibility;
	}



	public String getsSitename() {
		return sSitename;
	}

	public void setsSitename(String sSitename) {
		this.sSitename = sSitename;
	}

	public float getFlong() {
		return flong;
	}

	public void setFlong(float flong) {
		this.flong = flong;
	}

	public float getFlat() {
		return flat;
	}

	public void setFlat(float flat) {
		this.flat = flat;
	}

	public String getsSymbol() {
		return sSymbol;
	}

	public void setsSymbol(String sSymbol) {
		this.sSymbol = sSymbol;
	}

	public int getiYearfrom() {
		return iYearfrom;
	}

	public void setiYearfrom(int iYearfrom) {
		this.iYearfrom = iYearfrom;
	}

	public int getiYearto() {
		return iYearto;
	}

	public void setiYearto(int iYearto) {
		this.iYearto = iYearto;
	}

}
