/*
 * Draws a large translucent year number in the middle of a canvas as a watermark for the
 * timeline's center date, but only when the watermark option is on. drawSoloYear sizes the text
 * from the view's smaller side and picks a layout by the year's sign and size and by a version
 * flag. For that flag's layout it adds a month line under the year, taken from getMonthLabel. One
 * Paint is kept and reconfigured on every call, so the color, alpha, size and alignment left by an
 * earlier call are set again before the next drawing.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.version.VersionService;

public class WatermarkYear {

	Paint paint;

	private OptionHandler optionHandler;

	private VersionService versionService;

	private DateFormatterService dateFormatterService;

	public WatermarkYear(OptionHandler optionHandler, VersionService versionService, DateFormatterService dateFormatterService) {

		this.optionHandler = optionHandler;
		this.versionService = versionService;
		this.dateFormatterService = dateFormatterService;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT);

	}

	// below 0.9 the watermark is drawn more opaque
	float fPercent = 1f;

	public void drawSoloYear(Canvas canvas, String language, HistoryDate centerHistoryDate, ViewSize viewSize) {

		// The base text size is a third of the smaller side: a 1080 by 720 view gives 240.
		int xheight = (viewSize.getWidth() > viewSize.getHeight()) ? viewSize.getHeight() / 3 : viewSize.getWidth() / 3;

		int year = centerHistoryDate.getYear();
		int month = centerHistoryDate.getMonth();

		if (OptionHandler.isShowWaterMark()) {
			paint.setColor(Color.BLACK);
			// Alpha rises as fPercent falls below 0.9: 0.5 gives (1 - 0.5) * 100 + 30 = 80,
			// against the fixed 30 otherwise.
			if (fPercent < .9) {
				paint.setAlpha((int) ((1 - fPercent) * (100) + 30));
			} else {
				paint.setAlpha(30);
			}

			boolean hasWWII = versionService.isWWII();
			int sz;
			if (hasWWII) {
				// The size is 70 percent of the base: xheight 360 gives
				// 252.
				sz = xheight * 140 / 200;
				paint.setTextSize(sz);
			} else {
				paint.setTextSize(xheight);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			String sYear;
			// The sign is dropped, so a negative year shows as a plain number with the BC suffix
			// under it.
			if (year < 0)
				sYear = String.valueOf(year * -1);
			else
				sYear = String.valueOf(year);

			Rect r = new Rect();
			// The bounds give the glyph height at the current size, and adding half of it to the
			// center line places the baseline so the digits sit vertically centered.
			paint.getTextBounds(sYear, 0, sYear.length(), r);
			int height = r.height();
			int yPos = viewSize.getHeight() / 2 + height / 2;
			int x = viewSize.getWidth() / 2;
			paint.setTypeface(Typeface.DEFAULT);
			String sBC = dateFormatterService.getBc();
			String sAD = dateFormatterService.getAd();
			// Negative years and years 1 to 299 lift the number by a fifth of its height and put
			// the era suffix under it, padded with spaces, at a quarter of the base size.
			if (year < 0) {
				canvas.drawText(sYear, x, yPos - (height / 5f), paint);
				paint.setTextSize((int) (xheight * .25));
				paint.setTextAlign(Paint.Align.CENTER);
				sBC = " " + sBC + " ";
				canvas.drawText(sBC, x, yPos + (height / 6f), paint);
			} else if (year < 300 && year > 0) {
				canvas.drawText(sYear, x, yPos - (height / 5f), paint);
				paint.setTextSize((int) (xheight * .25));
				paint.setTextAlign(Paint.Align.CENTER);
				sAD = " " + sAD + " ";
				canvas.drawText(sAD, x, yPos + (height / 6f), paint);
			} else {
				// With the version flag the year moves up 40 px, and a month label at base size
				// minus 60 is drawn 20 px below the center baseline.
				if (hasWWII) {
					canvas.drawText(sYear, x, yPos - 40, paint);
					paint.setTextSize(xheight - 60);
					String sMonth = getMonthLabel(month, language);
					canvas.drawText(sMonth, x, yPos + 20, paint);
				} else {
					canvas.drawText(sYear, viewSize.getWidth() / 2, yPos, paint);
				}
			}
		}
	}

	/**
	 * Returns three-letter month names, except Sept for 9, and German forms for 5, 10 and 12 when
	 * language is "de". The language must not be null, since equals is called on it, and a month
	 * outside 1 to 12 yields Jan.
	 */
	private String getMonthLabel(int month, String language) {
		final boolean isGerman = language.equals("de") ? true : false;
		switch (month) {
		case 1:
			return "Jan";
		case 2:
			return "Feb";
		case 3:
			return "Mar";
		case 4:
			return "Apr";
		case 5:
			return isGerman ? "Mai" : "May";
		case 6:
			return "Jun";
		case 7:
			return "Jul";
		case 8:
			return "Aug";
		case 9:
			return "Sept";
		case 10:
			return isGerman ? "Okt" : "Oct";
		case 11:
			return "Nov";
		case 12:
			return isGerman ? "Dez" : "Dec";
		}
		return "Jan";
	}
}
