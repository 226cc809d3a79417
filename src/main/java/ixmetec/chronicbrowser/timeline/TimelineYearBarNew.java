/*
 * Draws the year bar: a background frame, precomputed year labels with tick lines, a date box for
 * the current date from HistoryState and, once after each setDateSelected, a box for a selected
 * date. Labels carry absolute pixel positions from YearBarLabelCalculator; each draw asks
 * TimelinePositionHelper for the pixel range on screen and subtracts its start to get screen x.
 * setDimension must run before draw, because width and height start at 0 and size the frame, label
 * heights and ticks. recalculateLabels swaps in a new position helper and rebuilds the labels.
 */
package ixmetec.chronicbrowser.timeline;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ViewSize;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;

public class TimelineYearBarNew {
    /**
     * Tick lines are the bar height divided by this, e.g. 20 pixels on an 80-pixel bar.
     */
    public static final float HIGHT_DIVIDER = 4;
    public static final int YEARSELECTED_COLOR = Color.YELLOW;
    float height = 0;
    float width = 0;
    Paint p = new Paint();
    float timelineYearRange;
    float fJareszahlenabstaende;
    private List<YearBarLabel> labels;
    private boolean yearBarSelected = false;
    private HistoryDate dateSelected;
    private DateFormatterService dateFormatterService;
    private Resources resources;
    private ViewSize viewSize;
    TimelinePositionHelper timelinePositionHelper;
    private final float yearBarHeight;
    private final float yearTextSize;
    private final int yearbarBackgroundColor;

    public TimelineYearBarNew(TimelinePositionHelper timelinePositionHelper,
                              DateFormatterService dateFormatterService,
                              Resources resources, ViewSize viewSize) {
        this.dateFormatterService = dateFormatterService;
        this.resources = resources;
        this.viewSize = viewSize;
        p.setAntiAlias(true);
        // Labels are computed once here and kept until recalculateLabels; the dimensions and
        // colour below come from app resources.
        labels = new YearBarLabelCalculator(timelinePositionHelper, dateFormatterService, resources).calculateYearBarLabels();
        this.timelinePositionHelper = timelinePositionHelper;
        yearBarHeight = resources.getDimension(R.dimen.year_bar_height);
        yearTextSize = resources.getDimension(R.dimen.year_bar_text_size);
        yearbarBackgroundColor = resources.getColor(R.color.yearbar_color);
    }

    /**
     * A non-null date turns the selected marker on; drawSelectedYearMarker turns it off again
     * after the next draw, so it must be set before every frame that should show it.
     */
    public void setDateSelected(HistoryDate dateSelected) {
        if (dateSelected == null) {
            this.dateSelected = null;
            this.yearBarSelected = false;
        } else {
            this.dateSelected = dateSelected;
            yearBarSelected = true;
        }
    }

    public void recalculateLabels(TimelinePositionHelper timelinePositionHelper) {
        this.timelinePositionHelper = timelinePositionHelper;
        YearBarLabelCalculator yearBarLabelCalculator = new YearBarLabelCalculator(timelinePositionHelper, dateFormatterService, resources);
        labels.clear();
        labels = yearBarLabelCalculator.calculateYearBarLabels();
    }

    public void setDimension(float width, float height, float timelineyearRange, float timelineYearLabelsAbstand) {
        this.height = height;
        this.width = width;
        this.timelineYearRange = timelineyearRange;
        fJareszahlenabstaende = timelineYearLabelsAbstand;
    }

    public void draw(float alpha, Canvas c) {
        HistoryDate carouselDate = HistoryState.getDate();

        FromToPixel minMaxInViewPort = timelinePositionHelper.getScreenBounds(carouselDate, viewSize.getWidth());

        // The call order sets the layering: the frame first, then labels, then the current-date
        // box, with the selected-date box on top.
        drawFrame(c, width, height, alpha);
        drawLabels(alpha, c, minMaxInViewPort, yearTextSize);
        drawYearMarker(c, carouselDate, alpha, minMaxInViewPort, yearTextSize);
        drawSelectedYearMarker(c, alpha, minMaxInViewPort, yearTextSize);
    }

    private void drawFrame(Canvas c, float width, float height, float alpha) {
        Rect yearbarframe = new Rect();
        yearbarframe.set(0, 0, (int) width, (int) height);
        p.setColor(yearbarBackgroundColor);
        // Alpha is set after setColor, since setColor resets the alpha channel.
        p.setAlpha((int) (250 * alpha));
        c.drawRect(yearbarframe, p);
    }

    private void drawLabels(float alpha, Canvas c, FromToPixel minMaxInViewPort, float yearTextSize) {
        p.setColor(Color.BLACK);
        for (YearBarLabel yearBarLabel : labels) {
            int viewPortWidth = viewSize.getWidth();
            int labelPosX = yearBarLabel.getPosX() - minMaxInViewPort.getFrom();
            // Labels within 10% of the viewport width beyond either edge are drawn, e.g. for width
            // 1000 any x strictly between -100 and 1100, so labels partly off screen still show.
            boolean lessThanVieportwidthPlusHalf = labelPosX < viewPortWidth * 1.1f;
            boolean largerZeroMinusHalf = labelPosX > 0 - viewPortWidth * 0.1f;
            boolean isInsideViewport = lessThanVieportwidthPlusHalf && largerZeroMinusHalf;
            if (isInsideViewport) {
                setPaintPropsForLabeltext(alpha, yearBarLabel, yearTextSize);

                float jahrelabelhoehe = getPosY(yearBarLabel);
                c.drawText(yearBarLabel.getLabelText(), labelPosX, jahrelabelhoehe, p);
                drawSmallLine(c, labelPosX, yearBarLabel.getLevel());
            }
        }
    }

    private void setPaintPropsForLabeltext(float alpha, YearBarLabel yearBarLabel, float yearTextSize) {
        p.setStyle(Paint.Style.FILL);
        p.setAlpha((int) (250.0 * alpha));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(yearTextSize);
        // Only MIDDLE-level labels are bold; the flag is set on every label because the Paint is
        // shared.
        p.setFakeBoldText(yearBarLabel.getLevel() == YearBarLabel.Level.MIDDLE);
    }

    /**
     * HIGH labels get a tick from the top down to a quarter of the height, LOW labels one from the
     * bottom up to three quarters, and MIDDLE labels none; e.g. height 80 gives 0 to 20 and 60 to
     * 80.
     */
    private void drawSmallLine(Canvas c, int labelPosX, YearBarLabel.Level ebene) {
        if (ebene != YearBarLabel.Level.MIDDLE) {
            if (ebene == YearBarLabel.Level.HIGH) {
                c.drawLine(labelPosX, 0, labelPosX, this.height / HIGHT_DIVIDER, p);
            } else if (ebene == YearBarLabel.Level.LOW) {
                c.drawLine(labelPosX, this.height, labelPosX,
                        (this.height / 1 - this.height / HIGHT_DIVIDER * 1), p);
            }
        }
    }

    /**
     * MIDDLE labels sit at three quarters of the bar height, e.g. 60 for height 80; HIGH labels at
     * yearBarHeight minus half the text size, and LOW labels at 1.2 text sizes from the top.
     */
    private float getPosY(YearBarLabel yearBarLabel) {
        float jahrelabelhoehe = (this.height / 2f + this.height) /2;
        if (YearBarLabel.Level.MIDDLE != yearBarLabel.getLevel()) {
            jahrelabelhoehe = yearBarHeight - yearTextSize * 0.5f;
            if (yearBarLabel.getLevel() != YearBarLabel.Level.HIGH) {
                jahrelabelhoehe = yearTextSize * 1.2f;
            }
        }
        return jahrelabelhoehe;
    }

    private void drawYearMarker(Canvas c, HistoryDate carouselDate, float alpha,
                                FromToPixel minMaxInViewPort, float yearTextSize) {
        // The box is centred vertically in the bar and always shown as exact; SmallDateBoxService
        // keeps it inside the bar width.
        int xPosOfDate = timelinePositionHelper.getX(carouselDate) - minMaxInViewPort.getFrom();
        SmallDateBoxService.drawYearLabel(carouselDate, dateFormatterService,
                xPosOfDate, this.height / 2, c, YEARSELECTED_COLOR,
                true, yearTextSize, width, alpha);
    }

    private void drawSelectedYearMarker(Canvas c, float alpha,
                                        FromToPixel minMaxInViewPort, float yearTextSize) {
        if (yearBarSelected) {
            int xPosOfDate = timelinePositionHelper.getX(dateSelected) - minMaxInViewPort.getFrom();
            SmallDateBoxService.drawYearLabel(dateSelected, dateFormatterService,
                    xPosOfDate, this.height / 2, c,
                    YEARSELECTED_COLOR, true, yearTextSize, width, alpha);
        }
        // Cleared on every call, so one setDateSelected call shows the selected box for a single
        // draw, while dateSelected itself is kept.
        yearBarSelected = false;
    }
}
