/*
 * Lays out and draws the large year display in the middle of the screen. In date selection mode it
 * also draws a translucent box with plus and minus buttons for jumping by millennium, century,
 * decade, year or month. The constructor sizes the text from the smaller screen side, calls
 * setBoxSize to derive the box and the two button rows, and then places the buttons at those
 * coordinates. Each draw in selection mode enables only the buttons whose jump stays inside
 * iYearmin and iYearmax. buttontouched reads those enabled flags, so its answer reflects the year
 * of the most recent draw. A "WW2" app type swaps the millennium and century buttons for month
 * buttons.
 */
package ixmetec.chronicbrowser;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.options.OptionHandler;

public class YearAndSelector {
    private final DateFormatterService dateFormatterService;
    /**
     * When true, drawYearAndSelector adds the selection box and buttons. When false it draws only
     * the watermark year, and only if that option is on.
     */
    boolean dateSelectionMode =false;
    Canvas canvas = null;
    String sLanguage = "en";
    /**
     * Scroll position used to darken the watermark year while it is below 0.9; see the alpha
     * formula in the draw methods.
     */
    float fPercent = (float) 1.0;
    private int iYearmax;

    private int iYearmin;
    private boolean bMonateanzeigen = false;
    String sAppType = "";
    int iAbstandersterButtonvonBoxLinks = 0;
    /**
     * Shared paint reused by every draw call, so the colour, alpha, style and text size left by
     * one step carry into the next unless they are reset.
     */
    Paint mypaint = new Paint();

    /**
     * Inset of the outer button columns and rows from the box edge: the border width plus half of
     * it, i.e. 1.5 times the border width.
     */
    int iRandDateselectionButtons;
    /**
     * Horizontal distance between the four button columns.
     */
    int iAbstandDateselectionButtons;
    int iBoxbottom;

    private int iBoxtop;
    int iBoxleft;
    int iBoxright;
    /**
     * Y positions of the plus row above the year and the minus row below it.
     */
    int iReiheoben;
    int iReiheunten;
    /**
     * Height and width of "9999" at the year text size, measured in setBoxSize.
     */
    int iTextHeight;
    int iTextWidth;

    RoundedButton buttonSelectDateMilleniumplus;
    RoundedButton buttonSelectDateCenturyplus;
    RoundedButton buttonSelectDateDecadeplus;
    RoundedButton buttonSelectDateYearplus;
    /**
     * Outside the WW2 app type the month buttons are never assigned and stay null; only WW2
     * branches use them.
     */
    RoundedButton buttonSelectDateMonthplus;
    RoundedButton buttonSelectDateMilleniumminus;
    RoundedButton buttonSelectDateCenturyminus;
    RoundedButton buttonSelectDateDecademinus;
    RoundedButton buttonSelectDateYearminus;
    RoundedButton buttonSelectDateMonthminus;

    public boolean isDateSelectionMode() {
        return dateSelectionMode;
    }

    public void setDateSelectionMode(boolean dateSelectionMode) {
        this.dateSelectionMode = dateSelectionMode;
    }



    int iScreenWidth;
    int iScreenHeight;

    private OptionHandler optionHandler;
    public boolean isbMonateanzeigen() {
        return bMonateanzeigen;
    }

    public void setbMonateanzeigen(boolean bMonateanzeigen) {
        this.bMonateanzeigen = bMonateanzeigen;
    }

    /**
     * Base year text size: one third of the smaller screen side, e.g. 1080x1920 gives 360.
     */
    int iYearinTimelineTextsize;

    /**
     * Legt Textgroesse, Box und die Datumsauswahl-Buttons passend zum Apptyp an.
     */
    public YearAndSelector(int iScreenWidth, int iScreenHeight, int iYearmin, int iYearmax, String sAppType, int iBorderWidth, OptionHandler optionHandler, DateFormatterService dateFormatterService) {

        this.setiScreenWidth(iScreenWidth);
        this.setiScreenHeight(iScreenHeight);
        this.optionHandler = optionHandler;


        this.setiYearmin(iYearmin);
        this.setiYearmax(iYearmax);
        this.sAppType = sAppType;

        mypaint.setAntiAlias(true);
        mypaint.setTypeface(Typeface.DEFAULT);
        iYearinTimelineTextsize = 0;

        if (iScreenWidth > iScreenHeight)
            iYearinTimelineTextsize = iScreenHeight / 3;
        else
            iYearinTimelineTextsize = iScreenWidth / 3;

        // Must follow the text size assignment, since setBoxSize measures text at that size. It
        // must also come before the buttons, which read the box fields it sets.
        this.setBoxSize(iBorderWidth);

        this.dateFormatterService = dateFormatterService;

        // WW2 uses columns 1 to 3 for decade, year and month, leaving column 0 empty. The century
        // and millennium buttons get no-argument instances, which buttontouched and the draw code
        // never use in this mode.
        if (sAppType.startsWith("WW2")) {
            buttonSelectDateDecadeplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 1, iReiheoben,(float) 1.0, "+D");
            buttonSelectDateYearplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 2, iReiheoben, (float) 1.0, "+Y");
            buttonSelectDateMonthplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 3, iReiheoben, (float) 1.0, "+M");
            buttonSelectDateDecademinus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 1, iReiheunten,(float) 1.0, "-D");
            buttonSelectDateYearminus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 2, iReiheunten,(float) 1.0, "-Y");
            buttonSelectDateMonthminus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 3, iReiheunten,(float) 1.0, "-M");

            buttonSelectDateCenturyplus = new RoundedButton();
            buttonSelectDateMilleniumplus = new RoundedButton();
            buttonSelectDateCenturyminus = new RoundedButton();
            buttonSelectDateMilleniumminus = new RoundedButton();
        } else {
            buttonSelectDateMilleniumplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 0, iReiheoben, (float) 1.0, "+M");
            buttonSelectDateCenturyplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 1, iReiheoben,(float) 1.0, "+C");
            buttonSelectDateDecadeplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 2, iReiheoben, (float) 1.0, "+D");
            buttonSelectDateYearplus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 3, iReiheoben, (float) 1.0, "+Y");

            buttonSelectDateMilleniumminus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 0, iReiheunten, (float) 1.0, "-M");
            buttonSelectDateCenturyminus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 1, iReiheunten, (float) 1.0, "-C");
            buttonSelectDateDecademinus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 2, iReiheunten, (float) 1.0, "-D");
            buttonSelectDateYearminus = new RoundedButton(iBorderWidth, iBoxleft + iRandDateselectionButtons + iAbstandDateselectionButtons * 3, iReiheunten, (float) 1.0, "-Y");
        }

    }

    public int getiScreenWidth() {
        return iScreenWidth;
    }

    public void setiScreenWidth(int iScreenWidth) {
        this.iScreenWidth = iScreenWidth;
    }

    public int getiScreenHeight() {
        return iScreenHeight;
    }

    public void setiScreenHeight(int iScreenHeight) {
        this.iScreenHeight = iScreenHeight;
    }

    public int getIBoxtop() {
        return iBoxtop;
    }

    /**
     * Computes the box around the year text and the two button rows from the screen centre. Button
     * positions are copied into the buttons only in the constructor, so a later call moves the box
     * but not the buttons.
     */
    public void setBoxSize(int iBorderWidth) {

        // Berechnen, ob alles in Hoehe und Weite passt
        Paint mypaint = new Paint();
        // Measures with a local paint, so the text size of the shared mypaint is left as it is.
        mypaint.setTextSize(iYearinTimelineTextsize);

        // 1.) Textgroesse ermitteln

        Rect tb = new Rect();
        // The string "9999" serves as the reference size for a four-digit year.
        mypaint.getTextBounds("9999", 0, 4, tb);
        iTextHeight = tb.height();
        iTextWidth = tb.width();

        // 2.) Breite der Box ermitteln
        iRandDateselectionButtons = iBorderWidth / 2 + iBorderWidth;

        // Rows sit three quarters of the text height plus the border above and below the centre.
        // For example, screen height 1920, text height 200 and border 20 give an offset of
        // 100+50+20=170, putting the rows at 790 and 1130.
        iReiheoben = getiScreenHeight() / 2 - (iTextHeight / 2 + iTextHeight / 4 + iBorderWidth);
        iReiheunten = getiScreenHeight() / 2 + (iTextHeight / 2 + iTextHeight / 4 + iBorderWidth);

        // The box spans the text width plus the border on each side. For example, width 1080, text
        // width 600 and border 20 give left 220 and right 860.
        iBoxleft = getiScreenWidth() / 2 - (iTextWidth / 2) - iBorderWidth;
        iBoxright = getiScreenWidth() / 2 + (iTextWidth / 2) + iBorderWidth;
        // The box extends 1.5 borders beyond each row. With border 20 that is 30 px, so top is 760
        // and bottom is 1160 in the example above.
        iBoxtop = iReiheoben - iRandDateselectionButtons;
        iBoxbottom = iReiheunten + iRandDateselectionButtons;

        // Spreads four columns, indices 0 to 3, between the two insets. In the example (640 - 60)
        // / 3 = 193, placing the columns at 250, 443, 636 and 829.
        iAbstandDateselectionButtons = (iBoxright - iBoxleft - 2 * (iRandDateselectionButtons)) / 3;
    }

    /**
     * ueberprueft ob und welcher Button an der Position ist sonst ,leerer String
     * statt button
     *
     * @param xpos
     *            Angeklickter X-Pixel
     * @param ypos
     *            Angeklickter Y-Pixel
     * @return Name des aktuellen buttons (fuer Kommando bzw onClick)
     */
    public String buttontouched(int xpos, int ypos) {
        // An empty string means no enabled button was hit.
        String sShallTouch = "";

        // Checks run in sequence and a later hit overwrites an earlier one, so with overlapping
        // buttons the last one checked wins. A disabled button is ignored even when hit, and the
        // enabled flags are those set by the last draw in selection mode.
        if (sAppType.startsWith("WW2")) {
            if (buttonSelectDateMonthplus.istouched(xpos, ypos) && buttonSelectDateMonthplus.isEnabled())
                sShallTouch = "Monthplus";
            if (buttonSelectDateMonthminus.istouched(xpos, ypos) && buttonSelectDateMonthminus.isEnabled())
                sShallTouch = "Monthminus";
        } else {
            if (buttonSelectDateMilleniumplus.istouched(xpos, ypos) && buttonSelectDateMilleniumplus.isEnabled())
                sShallTouch = "Milleniumplus";
            if (buttonSelectDateCenturyplus.istouched(xpos, ypos) && buttonSelectDateCenturyplus.isEnabled())
                sShallTouch = "Centuryplus";
            if (buttonSelectDateMilleniumminus.istouched(xpos, ypos) && buttonSelectDateMilleniumminus.isEnabled())
                sShallTouch = "Milleniumminus";
            if (buttonSelectDateCenturyminus.istouched(xpos, ypos) && buttonSelectDateCenturyminus.isEnabled())
                sShallTouch = "Centuryminus";
        }
        // Decade and year buttons exist in both layouts and are checked for every app type.
        if (buttonSelectDateDecadeplus.istouched(xpos, ypos) && buttonSelectDateDecadeplus.isEnabled())
            sShallTouch = "Decadeplus";
        if (buttonSelectDateYearplus.istouched(xpos, ypos) && buttonSelectDateYearplus.isEnabled())
            sShallTouch = "Yearplus";
        if (buttonSelectDateDecademinus.istouched(xpos, ypos) && buttonSelectDateDecademinus.isEnabled())
            sShallTouch = "Decademinus";
        if (buttonSelectDateYearminus.istouched(xpos, ypos) && buttonSelectDateYearminus.isEnabled())
            sShallTouch = "Yearminus";
        return sShallTouch;

    }

    /**
     * Draws nothing unless date selection mode or the watermark option is on. In selection mode it
     * first draws the box, the legend and the in-range buttons, then draws the year with the paint
     * as the buttons left it. Otherwise it draws the year in translucent black.
     */
    public void drawYearAndSelector(Canvas canvast, String language, HistoryDate aktDate) {


        int iJahr = aktDate.getYear();
        int iMonat = aktDate.getMonth();

        if (dateSelectionMode || OptionHandler.isShowWaterMark()) {

            if (dateSelectionMode) {
                // Box malen
                RectF rechteckselectionbox = new RectF();
                rechteckselectionbox.set(iBoxleft, iBoxtop, iBoxright, iBoxbottom);

                mypaint.setAntiAlias(true);

                mypaint.setColor(Color.WHITE);

                mypaint.setAlpha(140);
                mypaint.setTypeface(Typeface.DEFAULT);
                // The translucent white fill comes first, then a faint black outline drawn over it
                // with the stroke style.
                canvast.drawRoundRect(rechteckselectionbox, 20, 20, mypaint);
                mypaint.setStyle(Paint.Style.STROKE);
                mypaint.setColor(Color.BLACK);
                mypaint.setAlpha(80);
                canvast.drawRoundRect(rechteckselectionbox, 20, 20, mypaint);
                // The fill-and-stroke style stays set on mypaint for the legend, buttons and year
                // text that follow.
                mypaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mypaint.setColor(Color.BLACK);

                mypaint.setAlpha(250);

                // Legend text is a fixed 14 px, centred, with its baseline 5 px above the box
                // bottom.
                mypaint.setTextSize(14);
                mypaint.setTextAlign(Paint.Align.CENTER);

                if (sAppType.startsWith("WW2")) {
                    canvast.drawText("D=Decade   Y=Year   M=Month", iScreenWidth / 2, iBoxbottom - 5, mypaint);
                } else {
                    canvast.drawText("M=Millenium  C=Century  D=Decade  Y=Year", iScreenWidth / 2, iBoxbottom - 5, mypaint);
                }

                // Button colour; drawButton receives this paint.
                mypaint.setColor(Color.rgb(130, 131, 178));
                mypaint.setAlpha(220);


                // Month buttons are drawn without any range check, and their enabled flag is not
                // changed here. The other buttons use strict comparisons and are drawn only when
                // enabled. For example, with iYearmax 2000 and year 1000, 2000 > 1000 + 1000 is
                // false, so +M is disabled. Likewise, the plus year button needs year + 1 to be
                // below iYearmax.
                if (sAppType.startsWith("WW2")) {
                    // Buttons malen

                    buttonSelectDateMonthminus.drawButton(canvast, mypaint);
                    buttonSelectDateMonthplus.drawButton(canvast, mypaint);
                } else {
                    // Buttons nur malen, wenn der Sprung im Jahresbereich bleibt
                    if (getiYearmax() > iJahr + 1000) {
                        buttonSelectDateMilleniumplus.setEnabled(true);
                        buttonSelectDateMilleniumplus.drawButton(canvast, mypaint);
                    }
                    else
                        buttonSelectDateMilleniumplus.setEnabled(false);

                    if (getiYearmax() > iJahr + 100) {
                        buttonSelectDateCenturyplus.setEnabled(true);
                        buttonSelectDateCenturyplus.drawButton(canvast, mypaint);
                    }
                    else
                        buttonSelectDateCenturyplus.setEnabled(false);
                    if (getiYearmin() < iJahr - 1000) {
                        buttonSelectDateMilleniumminus.setEnabled(true);
                        buttonSelectDateMilleniumminus.drawButton(canvast, mypaint);
                    }
                    else
                        buttonSelectDateMilleniumminus.setEnabled(false);
                    if (getiYearmin() < iJahr - 100) {
                        buttonSelectDateCenturyminus.setEnabled(true);
                        buttonSelectDateCenturyminus.drawButton(canvast, mypaint);
                    }
                    else
                        buttonSelectDateCenturyminus.setEnabled(false);

                }
                // Decade and year buttons apply to both app types, with the same strict range
                // rule.
                if (getiYearmax() > iJahr + 10) {
                    buttonSelectDateDecadeplus.setEnabled(true);
                    buttonSelectDateDecadeplus.drawButton(canvast, mypaint);
                }
                else
                    buttonSelectDateDecadeplus.setEnabled(false);
                if (getiYearmax() > iJahr + 1) {
                    buttonSelectDateYearplus.setEnabled(true);
                    buttonSelectDateYearplus.drawButton(canvast, mypaint);
                }
                else
                    buttonSelectDateYearplus.setEnabled(false);
                if (getiYearmin() < iJahr - 10) {
                    buttonSelectDateDecademinus.setEnabled(true);
                    buttonSelectDateDecademinus.drawButton(canvast, mypaint);
                }
                else
                    buttonSelectDateDecademinus.setEnabled(false);
                if (getiYearmin() < iJahr - 1) {
                    buttonSelectDateYearminus.setEnabled(true);
                    buttonSelectDateYearminus.drawButton(canvast, mypaint);
                }
                else
                    buttonSelectDateYearminus.setEnabled(false);


            } else {   // timeline ohne dateselectionmode
                // Without selection mode the watermark year is black, at an alpha that grows as
                // fPercent falls: 0.5 gives 30 + 50 = 80, while 0.9 and above give 30.
                mypaint.setColor(Color.BLACK);

                // dunkel gemaess der aktuellen Position

                if (fPercent < 0.9)
                    mypaint.setAlpha((int) (30 + 100 * (1 - fPercent)));
                else
                    mypaint.setAlpha(30);
            }

            int textSize = iYearinTimelineTextsize;

            // With month display the year shrinks to 70 percent, e.g. 360 becomes 252.
            if (bMonateanzeigen) {
                textSize = iYearinTimelineTextsize * 140 / 200;
            }

            mypaint.setTextSize(textSize);

            mypaint.setTextAlign(Paint.Align.CENTER);

            String sShownumber;
            // Negative years are shown without their sign; the era label drawn below carries the
            // BC meaning.
            if (iJahr < 0)
                sShownumber = String.valueOf(iJahr * -1);
            else
                sShownumber = String.valueOf(iJahr);

            Rect tb = new Rect();
            mypaint.getTextBounds(sShownumber, 0, sShownumber.length(), tb);
            int fontHeight = tb.height();


            int xpos = getiScreenWidth() / 2;
            // Lowers the baseline by half the measured height so the digits are centred around the
            // middle of the screen.
            int ypos = getiScreenHeight() / 2 + fontHeight / 2;

            mypaint.setTypeface(Typeface.DEFAULT);

            // BC-Text vorbereiten
            String bcString = dateFormatterService.getBc();
            String adString = dateFormatterService.getAd();

            // BC applies to negative years and AD to years 1 to 299, and both take precedence over
            // the month display. In those cases the number moves up a fifth of its height, and a
            // label at a quarter of the base size (90 for base 360) goes just below it. Year 0 and
            // years of 300 or more take the month or plain branch.
            if (iJahr < 0) {
                canvast.drawText(sShownumber, xpos, ypos - fontHeight / 5, mypaint);
                // text fuer BC
                mypaint.setTextSize((int) ((float) iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                canvast.drawText(" " + bcString + " ", xpos, ypos + fontHeight / 6, mypaint);
            } else if (iJahr < 300 && iJahr > 0) {
                canvast.drawText(sShownumber, xpos, ypos - fontHeight / 5, mypaint);
                // text fuer AD
                mypaint.setTextSize((int) ((float) iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                canvast.drawText(" " + adString + " ", xpos, ypos + fontHeight / 6, mypaint);
            } else if (bMonateanzeigen) {
                // Jahrueberschrift

                canvast.drawText(sShownumber, xpos, ypos - 40, mypaint);
                // With months, the year moves 40 px up and the month label is drawn 20 px below
                // centre at the base size minus 60, e.g. 300 for a base of 360.
                textSize = iYearinTimelineTextsize - 60;
                String sMonat = getMonthLabel(iMonat, language);


                mypaint.setTextSize(textSize);
                canvast.drawText(sMonat, xpos, ypos + 20, mypaint);
            }
            else
            {
                canvast.drawText(sShownumber, xpos, ypos, mypaint);
            }

        }
    }

    /**
     * zeichnet solo, ohne dateselectionbox
     *
     * @param canvast
     * @param language
     * @param aktDate
     */
    public void drawSoloYear(Canvas canvast, String language, HistoryDate aktDate) {
        int iJahr = aktDate.getYear();
        int iMonat = aktDate.getMonth();


        // Same year drawing as the non-selection path of drawYearAndSelector, shown only when the
        // watermark option is on. It never draws the box or touches the button enabled flags.
        if (OptionHandler.isShowWaterMark()) {

            mypaint.setColor(Color.BLACK);

            // dunkel gemaess der aktuellen Position

            if (fPercent < 0.9)
                mypaint.setAlpha((int) (30 + 100 * (1 - fPercent)));
            else
                mypaint.setAlpha(30);

            int textSize = iYearinTimelineTextsize;

            if (bMonateanzeigen) {
                textSize = iYearinTimelineTextsize * 140 / 200;
            }

            mypaint.setTextSize(textSize);

            mypaint.setTextAlign(Paint.Align.CENTER);

            String sShownumber;
            if (iJahr < 0)
                sShownumber = String.valueOf(iJahr * -1);
            else
                sShownumber = String.valueOf(iJahr);

            Rect tb = new Rect();
            mypaint.getTextBounds(sShownumber, 0, sShownumber.length(), tb);
            int fontHeight = tb.height();


            int xpos = getiScreenWidth() / 2;
            int ypos = getiScreenHeight() / 2 + fontHeight / 2;

            mypaint.setTypeface(Typeface.DEFAULT);

            // BC-Text vorbereiten
            String bcString = dateFormatterService.getBc();
            String adString = dateFormatterService.getAd();

            // Same era and month rules as in drawYearAndSelector: BC for negative years, AD for 1
            // to 299, then the month or plain layout.
            if (iJahr < 0) {
                canvast.drawText(sShownumber, xpos, ypos - fontHeight / 5, mypaint);
                // text fuer BC
                mypaint.setTextSize((int) ((float) iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                canvast.drawText(" " + bcString + " ", xpos, ypos + fontHeight / 6, mypaint);
            } else if (iJahr < 300 && iJahr > 0) {
                canvast.drawText(sShownumber, xpos, ypos - fontHeight / 5, mypaint);
                // text fuer AD
                mypaint.setTextSize((int) ((float) iYearinTimelineTextsize * 0.25));
                mypaint.setTextAlign(Paint.Align.CENTER);
                canvast.drawText(" " + adString + " ", xpos, ypos + fontHeight / 6, mypaint);
            } else if (bMonateanzeigen) {
                // Jahrueberschrift

                canvast.drawText(sShownumber, xpos, ypos - 40, mypaint);
                textSize = iYearinTimelineTextsize - 60;
                String sMonat = getMonthLabel(iMonat, language);


                mypaint.setTextSize(textSize);
                canvast.drawText(sMonat, xpos, ypos + 20, mypaint);
            }
            else
            {
                canvast.drawText(sShownumber, xpos, ypos, mypaint);
            }


        }

    }

    /**
     * Ermittelt das Monatslabel zur Sprache
     *
     * @param iMonat
     * @param language
     * @return
     */
    private String getMonthLabel(int iMonat, String language) {
        String sMonat = "";

        // Any language other than "de" gets English abbreviations. The language must not be null,
        // because equals is called on it.
        if (language.equals("de")) {
            switch (iMonat) {
                // Months outside 1 to 12 fall to the default, shared with January, and yield
                // "Jan".
                case 1:
                default:
                    sMonat = "Jan";
                    break;
                case 2:
                    sMonat = "Feb";
                    break;
                case 3:
                    sMonat = "Mar";
                    break;
                case 4:
                    sMonat = "Apr";
                    break;
                case 5:
                    sMonat = "Mai";
                    break;
                case 6:
                    sMonat = "Jun";
                    break;
                case 7:
                    sMonat = "Jul";
                    break;
                case 8:
                    sMonat = "Aug";
                    break;
                case 9:
                    sMonat = "Sept";
                    break;
                case 10:
                    sMonat = "Okt";
                    break;
                case 11:
                    sMonat = "Nov";
                    break;
                case 12:
                    sMonat = "Dez";
                    break;

            }
        } else {
            // The English labels differ from the German ones only for May, October and December.
            switch (iMonat) {
                case 1:
                default:
                    sMonat = "Jan";
                    break;
                case 2:
                    sMonat = "Feb";
                    break;
                case 3:
                    sMonat = "Mar";
                    break;
                case 4:
                    sMonat = "Apr";
                    break;
                case 5:
                    sMonat = "May";
                    break;
                case 6:
                    sMonat = "Jun";
                    break;
                case 7:
                    sMonat = "Jul";
                    break;
                case 8:
                    sMonat = "Aug";
                    break;
                case 9:
                    sMonat = "Sept";
                    break;
                case 10:
                    sMonat = "Oct";
                    break;
                case 11:
                    sMonat = "Nov";
                    break;
                case 12:
                    sMonat = "Dec";
                    break;

            }
        }
        return sMonat;
    }

    public int getiYearmin() {
        return iYearmin;
    }

    /**
     * Lower bound used by the range checks of the minus buttons; a change takes effect at the next
     * draw.
     */
    public void setiYearmin(int iYearmin) {
        this.iYearmin = iYearmin;
    }

    public int getiYearmax() {
        return iYearmax;
    }

    /**
     * Upper bound used by the range checks of the plus buttons at the next draw.
     */
    public void setiYearmax(int iYearmax) {
        this.iYearmax = iYearmax;
    }
}
