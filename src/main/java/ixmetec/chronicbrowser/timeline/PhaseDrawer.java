/*
 * Renders timeline phases onto an Android Canvas and reports where each one landed. drawPhases
 * paints the bars, split phases first and then ordinary ones, and returns canvas-relative
 * DisplayedObject hit areas. drawPhaseTitles paints the labels in a separate pass, and both passes
 * skip the currently selected phase. Vertical placement comes from the phase's display row times
 * the row height, below the year bar; horizontal placement comes from TimelinePositionHelper, and
 * every x is shifted by the left edge of the visible pixel range. The Paint fields are reused and
 * mutated across calls, so each setup method must run before its matching draw method.
 */
package ixmetec.chronicbrowser.timeline;

import static ixmetec.chronicbrowser.FADEDIRECTION.LEFTIN;
import static ixmetec.chronicbrowser.FADEDIRECTION.LEFTOUT;
import static ixmetec.chronicbrowser.FADEDIRECTION.NOFADE;
import static ixmetec.chronicbrowser.FADEDIRECTION.RIGHTIN;
import static ixmetec.chronicbrowser.FADEDIRECTION.RIGHTOUT;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.BoxDrawer;
import ixmetec.chronicbrowser.FADEDIRECTION;
import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.ScreenPoint;
import ixmetec.chronicbrowser.helpers.VisualDateRange;
import ixmetec.chronicbrowser.helpers.VisualDateRangeType;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

/**
 * Class, that draws the Phases (Epochs) into the timeline.
 */
public class PhaseDrawer {
	private final BoxDrawer boxDrawer;
	
	private final AppProperties appprop;
    /**
     * Shared bar paint; setPaintPropsForPhase rewrites its alpha on every drawPhases call, so a
     * direct drawPhase call inherits whatever was last set.
     */
    private Paint paint4phase = new Paint();
    private Paint paint4splittedPhaseLine = new Paint();
	/**
	 * Label paint configured by setPaintPropsForPhaseText; the typeface set when
	 * VersionService.isWWII() is true stays on it for all later calls.
	 */
	private Paint paint4phaseText = new Paint();
    /**
     * Height of the year bar at the top, read once from resources; both bar and text y positions
     * are pushed down by it.
     */
    private final float yearBarHeight;
    private TimelinePositionHelper timelinePositionHelper;
    private Layouts layouts;

	/**
	 * Instantiates a new Phase drawer.
	 *the constructor
     * @param timelinePositionHelper
     *            the timeline position helper
     * @param layouts
     *            the layouts
     * @param resources
     *            the resources
     */
    public PhaseDrawer(TimelinePositionHelper timelinePositionHelper, Layouts layouts, Resources resources) {
		super();
        this.timelinePositionHelper = timelinePositionHelper;
        this.layouts = layouts;
		boxDrawer = new BoxDrawer();
		appprop = AppProperties.getInstance();
        yearBarHeight = resources.getDimension(R.dimen.year_bar_height);
	}

    /**
     * Draw phases list.
     *
     * @param canvas
     *            the canvas
     * @param zoomValue
     *            the zoom value
     * @param fromToPixel
     *            the from to pixel
     * @param phaseVisibleInfo
     *            the phase visible info
     * @param selectedObject
     *            the selected object
     * @param offset
     *            the offset
     * @param yearRowHeight
     *            the year row height
     * @return the list
     */
    public List<DisplayedObject> drawPhases(Canvas canvas, float zoomValue,
                                            FromToPixel fromToPixel,
                                            PhaseVisibleInfo phaseVisibleInfo,
                                            DisplayedObject selectedObject,
                                            float offset,
                                            float yearRowHeight) {
		// Hit areas are collected in the same order the phases are drawn, split phases first.
		List<DisplayedObject> phaseAreas = new ArrayList<>();
        setPaintPropsForPhase(zoomValue);

		for (Phase phase : phaseVisibleInfo.getSplittedPhasesVisible())
            if (isPhaseNotSelected(phase, selectedObject)) {
                DisplayedObject displayedObject = drawSplittedPhase(canvas, phase, yearRowHeight, fromToPixel, offset);
				phaseAreas.add(displayedObject);
			}

		for (Phase phase: phaseVisibleInfo.getPhasesVisible())
            if (isPhaseNotSelected(phase, selectedObject)) {
                DisplayedObject displayedObject = drawPhase(canvas, phase, false, yearRowHeight, fromToPixel, offset);
				phaseAreas.add(displayedObject);
	}

		return phaseAreas;
    }

    private boolean isPhaseNotSelected(Phase phase, DisplayedObject selectedObject) {
        // Compares by identity, not equals; a null selection means nothing is skipped, and a
        // selected phase is left out of both the bars and the titles.
        return selectedObject == null || selectedObject.getTimelineEntity() != phase;
    }

	private void setPaintPropsForPhase(float zoomValue) {
		this.paint4phase.setAntiAlias(true);
		setPhaseAlpha(zoomValue, this.paint4phase);
		this.paint4phase.setStyle(Paint.Style.FILL);
		paint4phase.setAlpha((int) (zoomValue* 254.0));
	}

    private void setPhaseAlpha(float zoomValue, Paint paint4phase) {
        // zoomValue is scaled into an alpha: at 0.5 this gives 95 in night reading mode and 127
        // otherwise.
        if (layouts.isBnightreadingmode())
            // Nachtmodus
            paint4phase.setAlpha((int) (zoomValue * 190.0));
        else
            paint4phase.setAlpha((int) (zoomValue * 254.0));
    }

	/**
	 * Sets paint props for phase text.
	 *
     * @param zoomValue
     *            the zoom value
     */
    void setPaintPropsForPhaseText(float zoomValue) {
		this.paint4phaseText.setAntiAlias(true);
		this.paint4phaseText.setStyle(Paint.Style.FILL);
		this.paint4phaseText.setColor(Color.BLACK);
		// zoomValue 1.0 gives alpha 250; the alpha is set after the color because setColor also
		// replaces the alpha.
		paint4phaseText.setAlpha((int) (float) (zoomValue*250.0));
	}


	/**
	 * Draw a phase texts.
	 * 
	 * @param canvas
	 *            the canvas
	 * @param phase
	 *            the phase
	 * @param zoomIn
	 *            the zoom in
	 * @param fromToPixel
	 *            the from to pixel
     * @param offset2
     */
    public void drawPhaseText(Canvas canvas, Phase phase, boolean zoomIn, float yearRowHeight, FromToPixel fromToPixel, final float offset2) {

		// One pixel range per label; a split phase that is not zoomed in gets one label per visual
		// date range.
		List<FromToPixel> texts = getTextsFromToPixels(phase, zoomIn);
		
		if (VersionService.isWWII())
			paint4phaseText.setTypeface(
					Typeface.create(layouts.getTfww2(), Typeface.BOLD));
                    // Adds the year bar height here because drawText only adds the offset it is
                    // given, so labels line up with the bar rows from getPhaseYPositions.
                    float offset = offset2 + yearBarHeight;
		// The size is computed once for all labels of the phase, since it depends only on zoom and
		// clickability; non-clickable phases show "?" instead of their title.
		float phaseTextSize = getPhaseTextSize(zoomIn, phase.isClickable());
		for (FromToPixel f : texts) {
			int textXFrom = f.getFrom();
			int textXTo = f.getTo();
			
			// Text nicht über das Ende der Zeitleiste hinaus malen.
			HistoryDate dateto = new HistoryDate(AppProperties.getInstance().getiYearto(), 0, 0);
			// The right text edge is clamped to the x of the last timeline year, so centering
			// never uses space past the end of the timeline.
			int xEnd = timelinePositionHelper.getX(dateto);
			if (textXTo > xEnd)
				textXTo = xEnd;
			
			// der Text muss je nach Bedarf zentriert werden, da sonst nicht sichtbar.
			drawText(canvas, paint4phaseText,  phase.isClickable() ? phase.getTitle() : "?", phase.getDisplayRow(), yearRowHeight, fromToPixel, textXFrom, textXTo, offset, phaseTextSize);
			}
	}

    /**
     * Draw phase titles.
     *
     * @param canvas
     *            the canvas
     * @param zoomvalue
     *            the zoomvalue
     * @param fromToPixel
     *            the from to pixel
     * @param phaseVisibleInfo
     *            the phase visible info
     * @param selectedObject
     *            the selected object
     * @param yearRowHeight
     *            the year row height
     * @param offset
     *            the offset
     */
    public void drawPhaseTitles(Canvas canvas, float zoomvalue,
                                FromToPixel fromToPixel,
                                PhaseVisibleInfo phaseVisibleInfo,
                                DisplayedObject selectedObject,
                                float yearRowHeight, float offset) {

        // Must run before the loop, because drawPhaseText reads paint4phaseText as configured
        // here.
        setPaintPropsForPhaseText(zoomvalue);

		// Uses the combined list, so split and ordinary phases get titles in the order they were
		// added.
		for (Phase phase: phaseVisibleInfo.getAllPhasesVisible())
            if (isPhaseNotSelected(phase, selectedObject))
                drawPhaseText(canvas, phase, false, yearRowHeight, fromToPixel, offset);
	}

	private List<FromToPixel> getTextsFromToPixels(Phase phase, boolean zoomIn) {
		TimelineLayout tl = phase.getTimelineLayout();
		// Three cases: a zoomed split phase gets a single label over its whole max date range, an
		// unzoomed split phase gets one label per visual range body, and an unsplit phase gets one
		// label over its ONEPHASE body.
		if (tl.isSplitted() && zoomIn == true)
			return Collections.singletonList(timelinePositionHelper.getXFromTo(tl.getMaxDateRange()));
		else if (tl.isSplitted()) {

			List<FromToPixel> ftpList = new ArrayList<>();
			List<VisualDateRange> ll = tl.getVisualDateRangesAsList();

			for (VisualDateRange dr : ll) {
				FromToPixel ftp = timelinePositionHelper.getXFromTo(dr.getBody());
				ftpList.add(ftp);
			}

			return ftpList;
		}
		
		return Collections.singletonList(timelinePositionHelper.getXFromTo(tl.get(VisualDateRangeType.ONEPHASE).getBody()));
	}

    private DisplayedObject drawSplittedPhase(Canvas canvas, Phase phase, float yearRowHeight, FromToPixel fromToPixel, float offset) {
		List<Pair<Rect, FADEDIRECTION>> list = new ArrayList<>();

		// Vertical band from the display row; all four boxes and the middle loop share it.
		FromToPixel ftp = getPhaseYPositions(phase, yearRowHeight, offset);
        int canvasXFrom = fromToPixel.getFrom();

		// Split phases are drawn only from their PHASEBEGIN and PHASEEND ranges; the stretch
		// between them is covered by the loop from drawMiddlePart.
		VisualDateRange leftArea= phase.getTimelineLayout().get(VisualDateRangeType.PHASEBEGIN);
		VisualDateRange rightArea= phase.getTimelineLayout().get(VisualDateRangeType.PHASEEND);
		
		FromToPixel left = timelinePositionHelper.getXFromTo(leftArea.getBody());
		FromToPixel right = timelinePositionHelper.getXFromTo(rightArea.getBody());

		// Trims a fifth off the inner side of each end range. Example: left 0..100 becomes 0..80,
		// and right 900..1000 becomes 920..1000.
		left.setTo(left.getTo() - left.getSize() / 5);
		right.setFrom(right.getFrom() + right.getSize() / 5);

		// Mittelpunkte des linken und rechten Bereichs (beide mit der halben Breite des linken Bereichs)
		int halfWidth = (left.getTo() - left.getFrom()) / 2;
		
		// Both centers use half the width of the trimmed left range. In the example halfWidth is
		// 40, leftCenter 40 and rightCenter 960, giving boxes 0..40, 40..80, 920..960 and
		// 960..1000 before the canvas shift.
		int leftCenter = left.getFrom() + halfWidth;
		int rightCenter = right.getTo() - halfWidth;

		// 1. Äußere linke Box
		Rect r3 = new Rect(left.getFrom()-canvasXFrom, ftp.getFrom(), leftCenter-canvasXFrom, ftp.getTo());
		// 2. Rechte Box mit Farbverlauf in den mittleren Bezirk
		Rect r4 = new Rect(leftCenter-canvasXFrom, ftp.getFrom(), left.getTo()-canvasXFrom, ftp.getTo());
		// 3. Linke Box des rechten Bereichs mit Farbverlauf in den mittleren Bezirk
		Rect r5 = new Rect(right.getFrom()-canvasXFrom, ftp.getFrom(), rightCenter-canvasXFrom, ftp.getTo());
		// 4. Äußere rechte Box
		Rect r6 = new Rect(rightCenter-canvasXFrom, ftp.getFrom(), right.getTo()-canvasXFrom, ftp.getTo());
		int aplha = 255;

		// Solid color for the boxes; transColor (alpha 70) is the faint end of each fade and the
		// fill of the middle loop.
		int fixColor = getPhaseColor(phase, false, aplha);
		int transColor = getPhaseColor(phase, false, 70);

		// Die beiden inneren Boxen, welche zur Mitte hin verblassen.
        list.add(new Pair<>(r4, RIGHTIN));
        // The two inner boxes always fade toward the middle, whatever the precision.
        list.add(new Pair<>(r5, LEFTIN));

		// Je nach Phase.
		list.add(phase.getPhaseprecision() == PhasePrecision.EXACT ? new Pair<>(r3, NOFADE) : (phase.getPhaseprecision() == PhasePrecision.LEFT_NOT_EXACT ? new Pair<>(r3, LEFTOUT) : phase.getPhaseprecision() == PhasePrecision.RIGHT_NOT_EXACT ? new Pair<>(r3, NOFADE) : phase.getPhaseprecision() == PhasePrecision.BOTH_NOT_EXACT ? new Pair<>(r3, LEFTOUT) : new Pair<>(r3, NOFADE)));

		// Outer boxes fade outward only on an inexact side: r3 gets LEFTOUT for LEFT_NOT_EXACT and
		// BOTH_NOT_EXACT, r6 gets RIGHTOUT for RIGHT_NOT_EXACT and BOTH_NOT_EXACT, and every other
		// case draws them solid.
		list.add(phase.getPhaseprecision() == PhasePrecision.EXACT ? new Pair<>(r6, NOFADE) : (phase.getPhaseprecision() == PhasePrecision.LEFT_NOT_EXACT ? new Pair<>(r6, NOFADE) : phase.getPhaseprecision() == PhasePrecision.RIGHT_NOT_EXACT ? new Pair<>(r6, RIGHTOUT) : phase.getPhaseprecision() == PhasePrecision.BOTH_NOT_EXACT ? new Pair<>(r6, RIGHTOUT) : new Pair<>(r6, NOFADE)));

		for (Pair<Rect, FADEDIRECTION> p : list) {
			boxDrawer.drawRect(canvas, p.first, fixColor, transColor, p.second, paint4phase);
		}

		// The middle area runs from the inner edge of r4 to the inner edge of r5, over the same
		// vertical band.
		Rect rmiddleRect = new Rect(r4.right, r3.top, r5.left, r6.bottom);

		drawMiddlePart(canvas, rmiddleRect, yearRowHeight, transColor);
		
		int persXFrom = left.getFrom();
		int persXTo = right.getTo();				
		
		// The hit area covers the whole split phase, both end ranges and the middle, in
		// canvas-relative x.
		return new DisplayedObject(HistoryEntityType.PHASE, persXFrom - canvasXFrom, ftp.getFrom(), persXTo - canvasXFrom, ftp.getTo(), phase);
	}

    private void addCubeTo(Path path, ScreenPoint p2, ScreenPoint p3, ScreenPoint p4) {
        path.cubicTo(p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY());
    }

    private void addLineTo(Path path, ScreenPoint p2) {
        path.lineTo(p2.getX(), p2.getY());
    }

	private void drawMiddlePart(Canvas canvas, Rect c, float yearRowHeight, int color) {

		Path path = new Path();
		
		int width = c.width();
		// With yearRowHeight 60: topMargin 10, loop height 50, schlaufeWidth 100 (the int cast
		// applies before doubling) and schlaufeHeight 25.
		float topMargin = yearRowHeight / 6;
		float schlaufenHeight = yearRowHeight - topMargin;
		int schlaufeWidth = (int) schlaufenHeight * 2;
		int schlaufeHeight = (int) (schlaufenHeight / 2);
		
		// The outline starts at the top-left. It loops down-right to p2, runs straight to p3,
		// loops up to p4 at the right edge on the top line, drops yearRowHeight to p5, loops to
		// p6, runs straight back to p7, then loops to p8 at the left edge.
		ScreenPoint p1 = new ScreenPoint(c.left, c.top);
		ScreenPoint p2 = p1.getNext(schlaufeWidth, schlaufeHeight);

		// Anfang.
		path.moveTo(p1.getX(), p1.getY());

		addSchlaufe(path, p1, p2, yearRowHeight, topMargin);

		// Verbindungslinie Links
		ScreenPoint p3 = p2.getNext(width-schlaufeWidth*2, 0);
		// If the rect is narrower than two loop widths, width-schlaufeWidth*2 is negative and the
		// straight segments run backwards.
		addLineTo(path, p3);
		
		// schlaufe back
		ScreenPoint p4 = p3.getNext(schlaufeWidth, -schlaufeHeight);
		addSchlaufe(path, p3, p4, yearRowHeight, topMargin);
		
		// Verbindungslinie rechts
		ScreenPoint p5 = p4.getNext(0, (int)yearRowHeight);
		addLineTo(path, p5);
		
		// schlaufe forward
		ScreenPoint p6 = p5.getNext(-schlaufeWidth, -schlaufeHeight);
		addSchlaufe(path, p5, p6, yearRowHeight, topMargin);
		
		// Verbindungslinie links
		ScreenPoint p7 = p6.getNext(-(width-schlaufeWidth*2), 0);
		
		// schlaufe back
		ScreenPoint p8 = p7.getNext(-schlaufeWidth, +schlaufeHeight);
		// p8 is computed before the line to p7 is added, but the line is still drawn first so the
		// path stays continuous.
		addLineTo(path, p7);
		addSchlaufe(path, p7, p8, yearRowHeight, topMargin);
		
		// Closing adds the left edge from p8 back up to p1.
		path.close();
		// Filled and stroked with the translucent color passed in.
		paint4splittedPhaseLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paint4splittedPhaseLine.setStrokeWidth(1);
		paint4splittedPhaseLine.setColor(color);
		canvas.drawPath(path, paint4splittedPhaseLine);
	}

    /**
     * Hilfsfunktion, um eine Schlaufe mt 2 Bezierkurven zu zeichnen.
     */
    private void addSchlaufe(Path path, ScreenPoint p1, ScreenPoint p4, float layoutTextlinenheight, float topMargin) {
		// Schlaufe setzten
		int schlaufenWidth = (int) ((layoutTextlinenheight - topMargin)/4) / 2;		
		
		// Handle directions follow where p4 lies relative to p1, so the same helper draws loops in
		// any direction.
		boolean bforward = p4.getX() > p1.getX();
		boolean bdown = p4.getY() > p1.getY();
		
		// Handle length for yearRowHeight 60 and topMargin 10: (int)(50/4) is 12, halved to 6
		// pixels.
		int px = schlaufenWidth * (bforward ? 1 : -1);
		int py = schlaufenWidth * (bdown ? 1: -1);
		
		// Two cubic curves meet at the midpoint. The first leaves p1 horizontally and enters the
		// midpoint vertically; the second leaves it vertically on the other side and reaches p4
		// horizontally, forming an S-shaped step.
		ScreenPoint middlePoint =  ScreenPoint.getCenterOf(p1, p4); 
		
		ScreenPoint p2 = p1.getNext(px, 0);
		ScreenPoint p3 = middlePoint.getNext(0, -py);

		ScreenPoint p5 = middlePoint.getNext(0, py);
		ScreenPoint p6 = p4.getNext(-px, 0);

		addCubeTo(path, p2, p3, middlePoint);
		addCubeTo(path, p5, p6, p4);
	}

	/**
	 * Draw a phase and return its coordinates.
	 *
	 * @param canvas
	 *            the canvas
	 * @param phase
	 *            the phase
	 * @param zoomIn
	 *            the zoom in
	 * @param fromToPixel
	 *            the from to pixel
     * @param offset
     */
    public DisplayedObject drawPhase(Canvas canvas, Phase phase, boolean zoomIn, float yearRowHeight, FromToPixel fromToPixel, float offset) {
		// Draw a phase in the layoutTextlinenheight
		HistoryDate dateto = phase.getDateTo();
		
		HistoryDate datefrom = phase.getDateFrom();
		
		int canvasXFrom = fromToPixel.getFrom();
		
		// xStart and xEnd are absolute timeline pixels; every drawing call subtracts canvasXFrom
		// to get canvas coordinates.
		int xStart = timelinePositionHelper.getX(datefrom);
		int xEnd = timelinePositionHelper.getX(dateto);
		
		FromToPixel ftp = getPhaseYPositions(phase, yearRowHeight, offset);
		int top = ftp.getFrom();
		int bottom = top + (int)  yearRowHeight;
		
		int aplha =zoomIn == true ? 250 : 250;
		// With zoomIn the color is pure green; otherwise it is the phase color, or a gray tint if
		// the phase is not clickable.
		int fixColor = getPhaseColor(phase, zoomIn, aplha);

        PhasePrecision phasePrecision = phase.getPhaseprecision();
        if (phasePrecision == PhasePrecision.EXACT)
            //Wenn position exakt, dann nur Fixed Box.
			boxDrawer.drawFixBox(canvas, xStart-canvasXFrom, xEnd-canvasXFrom, top, bottom, fixColor, true, paint4phase);
        else {
            // The fade width is 20% of the phase width, capped at half the screen width. Example:
            // xStart 100 and xEnd 600 give 100, so iLeftDraw is 200 and iRightDraw 500;
            // BOTH_NOT_EXACT then fades 100..200 and 500..600 around a solid 200..500.
            float fFactorDraw = (xEnd-xStart)* 0.2f;
			fFactorDraw = fFactorDraw > Layouts.getiScreenWidth() / 2 ? Layouts.getiScreenWidth() / 2 : fFactorDraw;
			int iLeftDraw = (int) (xStart + fFactorDraw);
			int iRightDraw = (int) (xEnd - fFactorDraw);

            if (phasePrecision == PhasePrecision.BOTH_NOT_EXACT) {
				boxDrawer.drawFadingBox(canvas, xStart-canvasXFrom, iLeftDraw-canvasXFrom, top, bottom, fixColor, true, paint4phase);
				boxDrawer.drawFadingBox(canvas, iRightDraw-canvasXFrom, xEnd-canvasXFrom, top, bottom, fixColor, false, paint4phase);
				boxDrawer.drawFixBox(canvas, iLeftDraw-canvasXFrom, iRightDraw-canvasXFrom, top, bottom, fixColor, false, paint4phase);
            } else if (phasePrecision == PhasePrecision.LEFT_NOT_EXACT) {

				boxDrawer.drawFadingBox(canvas, xStart-canvasXFrom, iLeftDraw-canvasXFrom, top, bottom, fixColor, true, paint4phase);
				boxDrawer.drawFixBox(canvas, iLeftDraw-canvasXFrom, xEnd-canvasXFrom, top, bottom, fixColor, false, paint4phase);
            } else if (phasePrecision == PhasePrecision.RIGHT_NOT_EXACT) {
				boxDrawer.drawFadingBox(canvas, iRightDraw-canvasXFrom, xEnd-canvasXFrom, top, bottom, fixColor, false, paint4phase);
				boxDrawer.drawFixBox(canvas, xStart-canvasXFrom, iRightDraw-canvasXFrom, top, bottom, fixColor, false, paint4phase);
			}
		}
		// The hit area is the full phase span, whichever boxes were drawn.
		return new DisplayedObject(HistoryEntityType.PHASE, xStart-canvasXFrom, top, xEnd-canvasXFrom, bottom, phase);
	}

    private FromToPixel getPhaseYPositions(Phase phase , float rowHeight, float offset) {

        float offsetY = yearBarHeight + offset;

        // Example: row 2, rowHeight 40, yearBarHeight 30 and offset 10 give top 120 and bottom
        // 160.
        int top = (int) (phase.getDisplayRow() * rowHeight + offsetY);
        int bottom = (int) (top + rowHeight);
		return new FromToPixel(top, bottom);
	}

	private int getPhaseColor(Phase phase, boolean zoomIn, int aplha) {
		boolean bclickable = phase.isClickable();
		int diffBlue = Color.blue(Color.GRAY);
		
		int blue = Color.blue(phase.getColor());
		int res = Color.argb(aplha, Color.red(phase.getColor()), Color.green(phase.getColor()), blue);
		
		// zoomIn overrides everything and returns opaque green, ignoring the given alpha.
		if (zoomIn)
			res = Color.GREEN;
		else if (bclickable ==false) {
			int diffRed= Color.red(Color.GRAY);				
			int diffGreen= Color.green(Color.GRAY);				
			
			// Non-clickable phases get gray shifted by the last digit of their years. Each shift
			// is 5 minus year%10, within -4..14 because Java's % keeps the sign of negative years,
			// so the channels stay near gray. Example with GRAY at 136 per channel: from-year 1914
			// gives red 137, to-year 1918 gives green 133 and blue 139, and alpha 250 becomes 175.
			int numberEndYear = phase.getDateFrom().getYear();
			int numberY1 = 5-numberEndYear%10;
			
			numberEndYear = phase.getDateTo().getYear();
			int numberY2 = 5-numberEndYear%10;

			res = Color.argb((int) (aplha * 0.7F), numberY1 +diffRed, diffGreen + numberY2, diffBlue-numberY2);
		}
			

		return res;
	}

    /**
     * Draw a textline in canvas that possibly consists of several rows, defined be the
     * input text separated by _
     *
     * @param canvas
     *            the canvas
     * @param paint
     *            the paint
     * @param string
     *            the string
     * @param dateRangeRow
     *            the date range row
     * @param rowHeight
     *            the row height
     * @param fromToPixel
     *            the visible pixel range of the canvas
     * @param xLeft
     *            the x left
     * @param xRight
     *            the x right
     * @param offset
     *            the offset
     * @param unscaledSize
     *            the text size
     */
    public void drawText(Canvas canvas, Paint paint, String string,
                         int dateRangeRow, float rowHeight,
                         FromToPixel fromToPixel, int xLeft, int xRight, float offset,
                         float unscaledSize) {
		// The visible range is in absolute pixels; the x and y passed to canvas.drawText are
		// canvas-relative.
		int canvasXFrom = fromToPixel.getFrom();
		int canvasXTo =	fromToPixel.getTo();

		int canvasXWidth = canvasXTo-canvasXFrom;
		
		float start = getPhaseTextPositionX(xLeft, xRight, canvasXFrom, canvasXTo, canvasXWidth);
		// Row top plus offset, plus an inset of 10% of the row height.
		float top = (int) (dateRangeRow * rowHeight + offset + (int) (rowHeight * 0.1f));
		
		paint.setTextSize(unscaledSize);
		
		//Den String zeilenweise seperieren.
		List<String> lines = Arrays.asList(string.split("_"));
		// Underscores in the text separate display lines.
		int counter = 0;
		for(String line: lines)
		{
			// Each of n lines gets rowHeight/(n+1), and line k's baseline is top + k*that + size/2
			// - rowHeight/3. Example: rowHeight 60, one line, size 20 gives 30 per line and a
			// baseline at top + 20.
			float linenHeightForText = rowHeight/(lines.size()+1);		
			
			// Center alignment makes start the horizontal middle of each line.
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(line, start, top + (++counter)* (linenHeightForText)+ unscaledSize/2 - rowHeight/3, paint);
		}
	}

    private int getPhaseTextPositionX(int xStart, int xEnd, int canvasXFrom, int canvasXTo, int canvasXWidth) {
		// Returns the canvas-relative anchor x for a centered label. A phase wider than the view
		// on both sides is anchored mid-view: view 1000..2000 with phase 0..3000 gives 500. A
		// phase fully inside uses its midpoint: 1200..1600 gives 400.
		if (xEnd > canvasXTo && xStart < canvasXFrom)
			return (canvasXTo-canvasXFrom)/ 2;
		else if (xEnd <= canvasXTo && xStart >= canvasXFrom)
			return (((xEnd-xStart)/2)+xStart)-canvasXFrom;
		else if (xEnd > canvasXTo || xStart > canvasXFrom) {
			// For a partly visible phase wider than the view, the anchor is half a view width in
			// from its start here, or from its end in the last branch; otherwise the phase
			// midpoint is used.
			int textwidth = xEnd-xStart;
			if (textwidth > canvasXWidth)
				return xStart + canvasXWidth/2 - canvasXFrom;
			else
				return xStart + textwidth/2 - canvasXFrom;
		} else {
			int textwidth = xEnd-xStart;
			if (textwidth > canvasXWidth)
				return xEnd - canvasXWidth/2 - canvasXFrom;
			else
				return (xEnd - textwidth/2) - canvasXFrom;
		}
	}



    private float getPhaseTextSize(boolean zoomIn, boolean bclickable) {
		// Example: base 20, not clickable and zoomed in: 20*1.6 truncates to 32, then 32*1.3
		// truncates to 41.
		float phaseTextSize2 = layouts.getPhaseTextSize();
		if (bclickable==false)
			phaseTextSize2 = (int) (phaseTextSize2 * 1.6f);
		
		if (zoomIn==true)
			return (int) (phaseTextSize2 * 1.3f);
		return phaseTextSize2;
	}
	
	private float getPhasePercent(float f, boolean bclickable) {
		if (bclickable==false)
			return 0.4f;
		return f;
	}
	
}
