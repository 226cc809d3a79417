/*
 * Draws a filled, outlined rounded box centred on a point, holding a year line and, when the date
 * has a month, a smaller month-day line below it. drawYearLabel stores the given formatter in a
 * static field that getYearText and getMonthDayText read, so those helpers only work after it has
 * been set. The box is sized from measured text and clamped into the drawing width, then fill,
 * border and text are painted with one reused Paint.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;

/**Draws a text on a small roundrect at coordinates (x,y)*/
public class SmallDateBoxService {

    /**
     * Year text size divided by this gives the month-day text size, e.g. 40 becomes 32.
     */
    final public static float YEAR_MONTH_SIZE_RATIO = 1.25f;

    private static DateFormatterService dateFormatterService;

    public static void drawYearLabel(HistoryDate historyDate,
                                     DateFormatterService dateFormatterService,
                                     float x, float y,
                                     Canvas canvas,
                                     int roundrectBackgroundColor,
                                     boolean isExact,
                                     float yearTextSize,
                                     float maxwidth,
                                     float alpha) {
        // Must happen before the text helpers run, since they read the formatter from this static
        // field.
        SmallDateBoxService.dateFormatterService = dateFormatterService;
        String yearText = getYearText(historyDate, isExact);
        String monthDayText = getMonthDayText(historyDate.getMonth(), historyDate.getDay());
        float monthDaySize = yearTextSize / YEAR_MONTH_SIZE_RATIO;

        int monthDayWidth = TextMeasureHelper.getTextBounds(monthDayText, monthDaySize).width();
        Rect yearbounds = TextMeasureHelper.getTextBounds(yearText, yearTextSize);
        int textwidth = yearbounds.width();
        int textheight = yearbounds.height();
        int width = Math.max(textwidth, monthDayWidth);
        // The box is 20% wider than the wider of the two lines, e.g. text widths 100 and 80 give
        // 120.
        float roundrectwidth = width * 1.2f;
        float xHalbeBoxbreite = roundrectwidth / 2;
        // Shifts the centre so the box stays inside 0..maxwidth, e.g. half width 60 and x 20 give
        // x 60; if the box is wider than maxwidth, the right-edge check runs last and wins.
        if (x - xHalbeBoxbreite < 0) {
            x = xHalbeBoxbreite;
        }
        if (x + xHalbeBoxbreite > maxwidth) {
            x = maxwidth - xHalbeBoxbreite;
        }
        float roundrectheight = getSmallBoxHeight(yearTextSize, yearText, monthDayText);
        float yHalbeBoxhohe = roundrectheight / 2;
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(roundrectBackgroundColor);
        // Alpha is set after setColor because setColor also replaces the alpha channel; fill,
        // border and text use 255, 240 and 220 scaled by the alpha argument.
        paint.setAlpha((int) (255.0 * alpha));
        RectF roundRect = new RectF(x - xHalbeBoxbreite, y - yHalbeBoxhohe,
                x + xHalbeBoxbreite, y + yHalbeBoxhohe);

        float roundedCornerSize = width / 10;
        canvas.drawRoundRect(roundRect, roundedCornerSize, roundedCornerSize, paint);

        int offset = 2;
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (240.0 * alpha));
        paint.setStyle(Paint.Style.STROKE);

        // border drawn one pixel inside the filled box
        RectF roundRect2 = new RectF(x - xHalbeBoxbreite + 1, y - yHalbeBoxhohe + 1,
                x + xHalbeBoxbreite - 1, y + yHalbeBoxhohe - 1);
        canvas.drawRoundRect(roundRect2, roundedCornerSize, roundedCornerSize, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAlpha((int) (220.0 * alpha));
        paint.setTextSize(yearTextSize);
        // With no month, the single line is centred by putting its baseline half the text height
        // below y; otherwise the year sits just above centre and the month-day line one month-day
        // size lower.
        if (monthDayText.isEmpty()) {
            canvas.drawText(yearText, x, y + textheight / 2, paint);
        } else {
            canvas.drawText(yearText, x, y + offset, paint);
            paint.setTextSize(monthDaySize);
            canvas.drawText(monthDayText, x, y + monthDaySize, paint);
        }
    }

    /**
     * Single-line boxes are twice the year text height; two-line boxes are 1.5 times the summed
     * line heights, truncated to whole pixels, e.g. 30 and 24 give 81.
     */
    private static float getSmallBoxHeight(float yearTextSize, String yearText, String monthDayText) {
        float resultSize;
        float zoomFactor;
        if (monthDayText.isEmpty()) {
            resultSize = TextMeasureHelper.getTextBounds(yearText, yearTextSize).height();
            zoomFactor = 2;
        } else {
            resultSize = TextMeasureHelper.getTextBounds(yearText, yearTextSize).height()
                    + TextMeasureHelper.getTextBounds(monthDayText, yearTextSize / YEAR_MONTH_SIZE_RATIO).height();
            zoomFactor = 1.5f;
        }
        return (int) (resultSize * zoomFactor);
    }

    /**
     * creates pretty year String
     *
     * @param historyDate historydate to write
     * @param isExact     if false will add a ~ prefix to mark as unexact
     * @return string representation
     */
    private static String getYearText(HistoryDate historyDate, boolean isExact) {
        String result;

        int year = historyDate.getYear();
        // Negative years are shown positive with the BC suffix, e.g. -500 becomes 500 plus that
        // suffix; years 1 to 299 get the AD suffix, and year 0 and years from 300 on are bare
        // numbers.
        if (year < 0) {
            result = (year * -1) + " " + dateFormatterService.getBc();
        } else if (year < 300 && year > 0) {
            result = year + " " + dateFormatterService.getAd();
        } else {
            result = year + "";
        }
        if (!isExact) {
            return "~" + result;
        } else {
            return result;
        }
    }

    private static String getMonthDayText(int month, int day) {
        String result = "";
        // Empty when month is 0 or less, which makes drawYearLabel use the one-line layout; the
        // day is appended only when it is positive.
        if (month > 0) {
            result = dateFormatterService.getMonthShort(month);
            if (day > 0) {
                result += " " + day;
            }
        }
        return result;
    }
}
