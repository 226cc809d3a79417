/*
 * Draws a horizontal time scale on a Canvas, centred on the current HistoryDate, and maps touches
 * on it back to day ids. Day ids are treated as roughly year × 365 plus days. The visible window
 * spans timelineYearRange years around the current date and is shifted left whenever its right
 * edge would pass maxYear. setDimension and setYear must run before draw or istouched, since both
 * read the date and sizes. istouched records the touched day id and the pressed flag, and draw
 * then shows that id as a green label next to the yellow current-date label. draw labels months or
 * years depending on showMonths, with the year spacing taken from the scale table.
 */
package ixmetec.chronicbrowser.timeline;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.FloatPoint;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;

public class WorldMapYearbar {
    final static public double DAYS_IN_YEAR = 365.00;
    /**
     * The Rect and Paint are shared across draws. Each drawing step sets the colour, size and
     * alignment it needs, because earlier steps leave their settings behind.
     */
    Rect rec = new Rect();
    Paint paint = new Paint();

    /**
     * Candidate label spacings in years, ascending; getScalaAbstandinJahre picks the first one
     * whose pixel width exceeds yearsMargin.
     */
    int scale[] = {1, 2, 5, 10, 20, 50, 100, 150, 200, 250, 350, 500, 1000};
    private final float yearTextSize;
    private final String bcText;
    private final String adText;
    private final int backgroundColor;
    private final DateFormatterService dateFormatterService;
    /**
     * width is the bar width in pixels, yearsMargin is the minimum pixel gap between labels, and
     * timelineYearRange is the number of years visible.
     */
    float width = 0, yearsMargin, yearBarHeight = 0, timelineYearRange;
    boolean timeScalePressed = false;
    HistoryDate historydate;
    /**
     * Day id under the last touch inside the bar; set only by istouched and read by
     * drawYearMarker.
     */
    private int timeScalaDatemarker;
    /**
     * Upper bound for the right edge of the window, in years; compared as maxYear × DAYS_IN_YEAR.
     */
    int maxYear;
    private Resources resources;

    public WorldMapYearbar(DateFormatterService dateFormatterService, Resources resources) {
        this.resources = resources;
        paint.setAntiAlias(true);
        maxYear = HistoryDate.REAL_WORLD_CURRENT_YEAR;
        this.dateFormatterService = dateFormatterService;
        this.yearTextSize = resources.getDimension(R.dimen.year_bar_text_size);
        this.backgroundColor = resources.getColor(R.color.yearbar_color);
        this.bcText = dateFormatterService.getBc();
        this.adText = dateFormatterService.getAd();
    }

    public int getTimeScalaDatemarker() {
        return timeScalaDatemarker;
    }

    public void setTimeScalePressed(boolean timeScaleOvergone) {
        timeScalePressed = timeScaleOvergone;
    }

    public void setDimension(float width, float yearBarHeight, float timelineYearRange, float yearsMargin) {
        this.yearBarHeight = yearBarHeight;
        this.width = width;
        this.timelineYearRange = timelineYearRange;
        this.yearsMargin = yearsMargin;
    }


    public void setYear(HistoryDate historydate) {
        this.historydate = historydate;
    }

    /**
     * Counts only touches whose Y is at most yearBarHeight + 3 px. E.g. range 10 and current day
     * id 730000 give edges 728175 and 731825, and a touch at half the width maps to 730000.
     */
    public boolean istouched(FloatPoint mousePosition) {
        int yearmarker, leftedge;
        if (mousePosition.getY() <= yearBarHeight + 3) {

            int iHistoryDateDayId = this.historydate.getDayId();

            yearmarker = iHistoryDateDayId + (int) (timelineYearRange * DAYS_IN_YEAR / 2.0);
            leftedge = iHistoryDateDayId - (int) (timelineYearRange * DAYS_IN_YEAR / 2.0);

            // Near maxYear the window is shifted left so its right edge sits at maxYear × 365
            // while keeping its full width in days.
            if (yearmarker > maxYear * DAYS_IN_YEAR) { //only for maximum year (12/30) > actual maxyear
                yearmarker = (int) ((float) maxYear * DAYS_IN_YEAR);
                leftedge = yearmarker - (int) (DAYS_IN_YEAR * timelineYearRange);
            }
            timeScalePressed = true;
            // Linear interpolation of X across the window; the float result is truncated to an int
            // day id.
            int timeScalaDayID = (int) ((yearmarker - leftedge) * mousePosition.getX() / width + leftedge);

            timeScalaDatemarker = timeScalaDayID;
        } else
            timeScalePressed = false;

        return (timeScalePressed);
    }


    public void draw(boolean showMonths, Canvas canvas) {
        int yearmarker, leftedge;

        int currentYearDayID = historydate.getDayId();
        yearmarker = currentYearDayID + (int) (timelineYearRange * DAYS_IN_YEAR / 2.0);
        leftedge = currentYearDayID - (int) (timelineYearRange * DAYS_IN_YEAR / 2.0);

        if (yearmarker > maxYear * DAYS_IN_YEAR) { //only for maximum year (12/30) > actual maxyear
            yearmarker = (int) ((float) maxYear * DAYS_IN_YEAR);
            leftedge = yearmarker - (int) (DAYS_IN_YEAR * timelineYearRange);
        }

        // E.g. width 1000 px and range 10 years give 1000 / 3650 ≈ 0.274 px per day.
        float fpixelperday = (float) (width / (timelineYearRange * DAYS_IN_YEAR));


        int months = 1;
        float barHeigt = yearBarHeight;
        // Nine eighths of the bar height, passed to drawYearLabel as the label box height.
        float memberY = barHeigt + (yearBarHeight / 8F);

        // Draw yellow
        drawYellowRect(canvas);

        // The first argument is pixels per year. E.g. 100 px per year with yearsMargin 150: step 1
        // gives 100 and fails, step 2 gives 200 and is chosen.
        int jahresabstand = getScalaAbstandinJahre(width / timelineYearRange, 0, true);

        if (showMonths) {
            int tagemonate = 1;
            int zaehler = 0;
            int n = zaehler;
            float thirtyDaysWidth = 30.0f * fpixelperday;
            Log.v("Debug Text Size", "fpixelperday * 30f : " + thirtyDaysWidth + " fJareszahlenabstaende : " + yearsMargin);
            // show only every third month if a month is too narrow
            if (thirtyDaysWidth < yearsMargin) {
                months = 3;
                tagemonate = 91;
            } else
                tagemonate = 30;
            HistoryDate historyDateFromDayId = HistoryDate.getHistoryDateFromDayId(leftedge);
            int month;
            // Labelling starts at 1 January of the year containing the left edge.
            int daysinmonth = new HistoryDate(historyDateFromDayId.getYear(), 1, 1).getDayId();

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(yearTextSize);
            month = 1;

            float months_twoline_start = yearBarHeight - yearTextSize / 6;
            float year_pos = barHeigt - (barHeigt / 4.0f);

            while (daysinmonth < yearmarker) {
                HistoryDate historydate = HistoryDate.getHistoryDateFromDayId(daysinmonth);

                // Labels up to half a year left of the edge are still drawn, at negative X, so
                // partly visible text near the edge is kept.
                if (daysinmonth > leftedge - DAYS_IN_YEAR / 2.0 && daysinmonth < yearmarker) {
                    float memberX = (daysinmonth - leftedge) * fpixelperday;
                    // January positions show the year number. Other months alternate by n parity
                    // between a lower row with a top tick and an upper row with a bottom tick.
                    if (month == 1) {
                        canvas.drawText(String.valueOf(historydate.getYear()), memberX, year_pos, paint);
                    } else {
                        String s = dateFormatterService.getMonthShort(month);
                        if (n % 2 != 0) {
                            canvas.drawText(s, memberX, months_twoline_start, paint);
                            canvas.drawLine(memberX, 0f, memberX, barHeigt / 4f, paint);
                        } else {
                            canvas.drawText(s, memberX, yearTextSize, paint);
                            canvas.drawLine(memberX, barHeigt, memberX, barHeigt - (barHeigt / 4f), paint);
                        }
                    }

                }

                // Twelve 30-day steps cover 360 days and four 91-day steps cover 364, so label
                // positions move within a year until the next January label restarts at its year.
                if (months == 3) {
                    month = month + months;
                    daysinmonth = daysinmonth + tagemonate;
                } else {
                    month++;
                    daysinmonth += 30;
                }

                // After December the next position jumps to the following 1 January, computed from
                // the current label's year plus 365, and that year label is drawn 1.3 times
                // larger.
                if (month > 12) {
                    month = 1;
                    daysinmonth = new HistoryDate(historydate.getYear(), 1, 1).getDayId() + 365;
                    paint.setTextSize(yearTextSize * 1.3f);
                } else
                    paint.setTextSize(yearTextSize);


                n++;
            }
        } else {
            int round = Math.round(jahresabstand);
            // Integer division truncates toward zero to a multiple of step × 365 days. E.g. step 5
            // (1825 days) and left edge 728000 start at 726350.
            int p = leftedge / (round * 365) * (round * 365);
            float year_pos2 = barHeigt - yearTextSize * 0.5f;
            float year_pos3 = yearTextSize * 1.2f;
            float end_straight_line = barHeigt - barHeigt / 3f;

            //ZeichenPosition
            paint.setTextSize(yearTextSize);
            while (p < yearmarker) {
                paint.setTextAlign(Paint.Align.CENTER);
                if (p > leftedge && p < yearmarker) {
                    float memberX = (p - leftedge) * fpixelperday;

                    paint.setColor(Color.rgb(178, 178, 178));
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);

                    int jahreszahl = p / 365;

                    // Odd multiples of the step draw their text low with a tick from the top; even
                    // multiples draw it high with a tick from the bottom, so neighbouring labels
                    // don't overlap.
                    boolean isAligned = ((jahreszahl / jahresabstand) % 2 != 0);


                    // Rounds displayed years to 50 below -3000, to 10 below -1000 and to 5 below
                    // 500, e.g. -3012 becomes -3000 and 7 becomes 5; later years are shown as
                    // computed.
                    if (jahreszahl < -3000)
                        jahreszahl = (int) (50 * Math.round((jahreszahl / 50.0)));
                    else if (jahreszahl < -1000)
                        jahreszahl = (int) (10 * Math.round((jahreszahl / 10.0)));
                    else if (jahreszahl < 500)
                        jahreszahl = (int) (5 * Math.round((jahreszahl / 5.0)));


                    String timeScaleText = dateFormatterService.getYearStringWithBc(jahreszahl);
                    if (isAligned) {
                        canvas.drawText(timeScaleText, memberX, year_pos2, paint);
                        canvas.drawLine(memberX, 0f, memberX, barHeigt / 3f, paint);
                    } else {
                        canvas.drawText(timeScaleText, memberX, year_pos3, paint);
                        canvas.drawLine(memberX, barHeigt, memberX, end_straight_line, paint);
                    }
                }


                p += round * 365;
            }
        }
        // Drawn last so the current-date label and the touch label sit on top of the scale.
        drawYearMarker(canvas, currentYearDayID, leftedge, fpixelperday, yearTextSize, memberY);
    }


    /**
     * Draws the background rectangle of the year scala.
     *
     * @param canvas paint canvas
     */
    private void drawYellowRect(Canvas canvas) {
        // Draw Yellow rectangle
        rec.set(0, 0, (int) width, (int) yearBarHeight);
        if (timeScalePressed)
            paint.setColor(backgroundColor);
        else
            paint.setColor(backgroundColor);
        canvas.drawRect(rec, paint);
    }

    /**
     * @param canvas
     * @param currentYearDayID
     * @param leftedge
     * @param fpixelperday
     * @param yearTextSize
     * @param memberY
     */
    private void drawYearMarker(Canvas canvas, int currentYearDayID, int leftedge, float fpixelperday, float yearTextSize, float memberY) {
        // Draw year background rectangle
        int xPosofYearInRect = ((int) ((float) (currentYearDayID - leftedge) * fpixelperday));
        // drawYearLabel clamps this X into the bar, so the current date stays fully visible even
        // when it is near an edge.
        drawYearLabel(historydate.getYear(), historydate.getMonth(), historydate.getDay(), xPosofYearInRect, yearBarHeight / 2, canvas, Color.YELLOW, true, memberY, yearTextSize, width);

        // Draw yearMarker
        if (timeScalePressed) {
            // Month and day are passed as 0, so only the truncated year (day id / 365) is shown
            // for the touched position.
            float memberX = (timeScalaDatemarker - leftedge) * fpixelperday;
            paint.setColor(Color.RED);

            int scaledMarker = timeScalaDatemarker / 365;
            drawYearLabel(scaledMarker , 0, 0, memberX, yearBarHeight / 2, canvas, Color.GREEN, true, memberY,
                    yearTextSize, width);
        }
    }

    /**
     * Returns the first scale step (in years) whose width exceeds the years margin.
     *
     * @param pixelperday width of one year step in pixels
     * @param startIndex  scale index used if no step fits
     * @param startup     whether to search the scale
     * @return scale step in years
     */
    private int getScalaAbstandinJahre(float pixelperday, int startIndex, boolean startup) {
        // Returns scale[startIndex] when startup is false or no step fits; setting n to 100
        // together with clearing startup ends the loop at the first match.
        int index = startIndex;
        int n = 0;
        while (n < scale.length && startup) {
            if (scale[n] * pixelperday > yearsMargin) {
                index = n;
                n = 100;
                startup = false;
            }
            n++;
        }
        return scale[index];
    }

    /**
     * Negative years are shown as their absolute value with the BC text; years 1 to 299 get the AD
     * text; 0 and years from 300 up are plain numbers. Without the background flag a "~" prefix is
     * added.
     */
    public void drawYearLabel(int year, int month, int day, float xpos, float ypos, Canvas canvas, int color, boolean withBackground, float yearbarheight, float yearbartextsize, float width) {
        String yearLabelString = "";

        if (year < 0) {
            yearLabelString = String.valueOf(year * -1) + " " + bcText;
        } else if (year < 300 && year > 0) {
            yearLabelString = String.valueOf(year) + " " + adText;
        } else {
            yearLabelString = String.valueOf(year);
        }

        if (!withBackground)
            yearLabelString = "~" + yearLabelString;

        String dayAndMonthStr = "";
        if (month > 0) {
            dayAndMonthStr = dateFormatterService.getMonthShort(month);
            if (day > 0) {
                dayAndMonthStr += " " + String.valueOf(day);
            }
        }

        Paint sepia = new Paint();
        sepia.setAntiAlias(true);
        sepia.setColor(Color.BLACK);
        sepia.setTextSize(yearbartextsize);
        // The year is measured at full size and the month/day line at four fifths. The wider of
        // the two is halved in integer maths and scaled by 1.3, e.g. 80 px and 60 px give 52.
        int yearWidthLong = (int) sepia.measureText(yearLabelString);
        sepia.setTextSize(yearbartextsize / 5f * 4f);
        int yearWidthShort = (int) sepia.measureText(dayAndMonthStr);
        int yearWidthL = yearWidthShort > yearWidthLong ? yearWidthShort : yearWidthLong;
        float halfWidth = yearWidthL / 2 * 1.3f;

        float x = xpos;
        // Keeps the label box inside 0..width; if the label is wider than the bar, the second
        // clamp wins.
        if (x - halfWidth < 0)
            x = halfWidth;
        if (x + halfWidth > width)
            x = width - halfWidth;
        float y = ypos;

        // A black rounded box is drawn first, then the coloured box inset by 1 px on top, which
        // leaves a thin black border.
        RectF sepiarect = new RectF(x - halfWidth, y - yearbarheight / 2, x + halfWidth, y + yearbarheight / 2);
        canvas.drawRoundRect(sepiarect, 10, 10, sepia);
        halfWidth -= 1;
        // This is the same Paint object as sepia, so its colour is set back to black before the
        // text is drawn.
        Paint elementcolor = sepia;
        elementcolor.setColor(color);
        RectF colorrect = new RectF(x - halfWidth, y + 1 - yearbarheight / 2, x + halfWidth, y + yearbarheight / 2 - 1);
        canvas.drawRoundRect(colorrect, 10, 10, elementcolor);
        elementcolor.setColor(Color.BLACK);


        sepia.setTextAlign(Paint.Align.CENTER);
        sepia.setTextSize(yearbartextsize);
        canvas.drawText(yearLabelString, x, y + 2, sepia);
        sepia.setTextSize((yearbartextsize / 5f) * 4f);
        // The month/day line sits below the year baseline by four fifths of the text size.
        canvas.drawText(dayAndMonthStr, x, y + (yearbartextsize / 5f) * 4f, sepia);

    }

    /**
     * Null parts count as 0, and months are taken as 30.5 days. E.g. (2000, 3, 15) gives 730000 +
     * (int)(61 + 15 + 0.5) = 730076; a null month subtracts 30.5 days.
     */
    public int getDayID(Integer iYear, Integer iMonth, Integer iDay) {

        iMonth = iMonth == null ? 0 : iMonth;
        iDay = iDay == null ? 0 : iDay;
        iYear = iYear == null ? 0 : iYear;

        return iYear * 365 + (int) (((iMonth - 1) * 30.5F) + iDay + 0.5);
    }
}
