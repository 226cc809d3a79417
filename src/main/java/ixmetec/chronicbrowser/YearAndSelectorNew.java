/*
 * Draws a large, semi-transparent year watermark centred on a canvas whose size comes from
 * ViewSize. The constructor sets the base text size from the shorter screen side. drawSoloYear
 * sets the alpha from fPercent and picks one of four layouts: a BC label, an AD label, a month
 * label, or the year alone. The choice depends on the year's sign and range and on the showMonth
 * flag. The era labels come from DateFormatterService. One shared Paint is reused, and each call
 * resets its colour, alpha, size and alignment before drawing.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.options.OptionHandler;

public class YearAndSelectorNew {

    private final DateFormatterService dateFormatterService;
    boolean dateSelectionMode = false;

    Canvas canvas = null;
    String sLanguage = "en";
    /**
     * Drives the watermark alpha in drawSoloYear; at its initial value of 1 the alpha is the fixed
     * 30.
     */
    float fPercent = 1f;
    /**
     * Base text size, which every layout scales from; it is set once in the constructor and does
     * not follow later size changes.
     */
    float iYearinTimelineTextsize;
    private int iYearmin;
    private int iYearmax;
    Paint mypaint = new Paint();
    private boolean showMonth = false;

    private ViewSize viewSize;
    private OptionHandler optionHandler;

    public YearAndSelectorNew(ViewSize viewSize, int yearmin, int yearmax, OptionHandler optionHandler, DateFormatterService dateFormatterService) {
        this.viewSize = viewSize;
        this.optionHandler = optionHandler;

        setiYearmin(yearmin);
        setiYearmax(yearmax);

        mypaint.setAntiAlias(true);
        mypaint.setTypeface(Typeface.DEFAULT);

        iYearinTimelineTextsize = 0;
        // The base size is a third of the shorter side, so a 900 by 1600 view gives 300 in either
        // orientation.
        if (viewSize.getWidth() > viewSize.getHeight()) {
            iYearinTimelineTextsize = viewSize.getHeight() / 3;
        } else {
            iYearinTimelineTextsize = viewSize.getWidth() / 3;
        }
        this.dateFormatterService = dateFormatterService;
    }

    public boolean isDateSelectionMode() {
        return dateSelectionMode;
    }

    public void setDateSelectionMode(boolean dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
    }

    public boolean isShowMonth() {
        return showMonth;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    /**
     * Liest die uebergebene Jahreszahl ein und zeigt sie mittig auf dem Bildschirm an.
     */
    public void drawSoloYear(final Canvas canvas, final String language, final HistoryDate date) {

        final int iYear = date.getYear();
        final int iMonth = date.getMonth();

        // With the watermark option off, nothing is drawn at all.
        if (OptionHandler.isShowWaterMark()) {
            mypaint.setColor(Color.BLACK);

            // Below 0.9 the alpha grows as fPercent falls: 0.5 gives 100 * 0.5 + 30 = 80, and 0.0
            // gives 130. From 0.9 upward it stays at 30.
            if (fPercent < 0.9) {
                float fa = 100 * (1 - fPercent);
                mypaint.setAlpha((int) (fa + 30));
            } else {
                mypaint.setAlpha(30);
            }

            float liYearinTimelineTextSize = iYearinTimelineTextsize;
            // In month layout the year shrinks to 140/200 of the base size, so a base of 300
            // becomes 210.
            if (isShowMonth())
                liYearinTimelineTextSize = (140f * (iYearinTimelineTextsize / 200f));

            mypaint.setTextSize(liYearinTimelineTextSize);
            mypaint.setTextAlign(Paint.Align.CENTER);
            String sYear = String.valueOf(iYear);

            // Negative years are drawn without the minus sign because the era label beneath them
            // carries that information.
            if (iYear < 0) {
                sYear = String.valueOf(iYear * -1);

            }

            // The height is measured at the size just set, and is used to centre the year
            // vertically and to place the label below it.
            final Rect bounds = new Rect();
            mypaint.getTextBounds(sYear, 0, sYear.length(), bounds);
            final int height = bounds.height();

            // Despite its name, this is the horizontal centre, used as the x coordinate because
            // the text is centre-aligned.
            final float fixY = viewSize.getWidth() / 2;
            // The baseline sits half a text height below the vertical centre, so the glyphs are
            // centred. With a height of 100 on a 1600-high view, the baseline is at 850.
            final float fixYearY = viewSize.getHeight() / 2 + height / 2;

            mypaint.setTypeface(Typeface.DEFAULT);

            final String sBC = dateFormatterService.getBc();
            final String sAD = dateFormatterService.getAd();

            // In BC layout the year is raised by a fifth of its height and the label is drawn at a
            // quarter of the base size, a sixth of the height below the centred baseline. For
            // height 100 that puts the year at 830 and the label at 866.
            if (iYear < 0) { // Jahreszahl ausgeben
                canvas.drawText(sYear, fixY, fixYearY - height / 5, mypaint);


                // Titel ausgeben
                mypaint.setTextSize((int) ((double) iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(" " + sBC + " ", fixY, fixYearY + height / 6, mypaint);

            } else if (iYear < 300 && iYear > 0) { // Jahreszahl ausgeben
                canvas.drawText(sYear, fixY, fixYearY - height / 5, mypaint);

                // Titel ausgeben
                mypaint.setTextSize((int) ((double) iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(" " + sAD + " ", fixY, fixYearY + height / 6, mypaint);

            } else if (isShowMonth()) {
                canvas.drawText(sYear, fixY, fixYearY - 40, mypaint);
                mypaint.setTextSize(iYearinTimelineTextsize - 60);
                canvas.drawText(getMonthLabel(iMonth, language), fixY, fixYearY + 20, mypaint);
            } else { // Jahreszahl ausgeben
                canvas.drawText(sYear, fixY, fixYearY, mypaint);
            }
        }
    }

    /**
     * Returns German abbreviations when the language is "de" and English ones otherwise; any month
     * outside 1..12 falls through to "Jan". The language must not be null, since equals is called
     * on it.
     */
    private String getMonthLabel(final int iMonth, final String language) {
        if (language.equals("de")) {
            switch (iMonth) {
                case 1:
                    return "Jan";
                case 2:
                    return "Feb";
                case 3:
                    return "Mar";
                case 4:
                    return "Apr";
                case 5:
                    return "Mai";
                case 6:
                    return "Jun";
                case 7:
                    return "Jul";
                case 8:
                    return "Aug";
                case 9:
                    return "Sept";
                case 10:
                    return "Okt";
                case 11:
                    return "Nov";
                case 12:
                    return "Dez";
                default:
            }
        } else {
            switch (iMonth) {
                case 1:
                    return "Jan";
                case 2:
                    return "Feb";
                case 3:
                    return "Mar";
                case 4:
                    return "Apr";
                case 5:
                    return "May";
                case 6:
                    return "Jun";
                case 7:
                    return "Jul";
                case 8:
                    return "Aug";
                case 9:
                    return "Sept";
                case 10:
                    return "Oct";
                case 11:
                    return "Nov";
                case 12:
                    return "Dec";
                default:
            }
        }
        return "Jan";
    }


    public int getiYearmin() {
        return iYearmin;
    }

    public void setiYearmin(int iYearmin) {
        this.iYearmin = iYearmin;
    }

    public int getiYearmax() {
        return iYearmax;
    }

    public void setiYearmax(int iYearmax) {
        this.iYearmax = iYearmax;
    }
}
