/*
 * Lays out phases on the timeline by recording, in each phase's timeline layout, the date ranges
 * its body and its title text occupy. Phase dates are turned into pixel positions through
 * TimelinePositionHelper and compared with the screen width. A phase wider than the too-big ratio
 * gets separate PHASEBEGIN and PHASEEND pieces, each of fixed width at one end. Any other phase
 * gets one ONEPHASE range. Text extents are measured in pixels around a centre and converted back
 * to HistoryDates.
 */
package ixmetec.chronicbrowser.helpers;

import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.timelinearranger.TimelineArrangerConfig;
import ixmetec.library.Layouts;

public class PhaseSpaceCalculator implements IPhaseSpaceCalculator {

    private TimelineArrangerConfig timelineArrangerConfig;
    private Layouts layouts;
    private TimelinePositionHelper timelinePositionHelper;

    public PhaseSpaceCalculator(TimelinePositionHelper timelinePositionHelper, TimelineArrangerConfig timelineArrangerConfig) {

        this.timelineArrangerConfig = timelineArrangerConfig;
        layouts = Layouts.getInstance();
        this.timelinePositionHelper = timelinePositionHelper;
    }

    /**
     * Writes one or two entries into the phase's layout, chosen by shouldPhaseBeSplitted.
     */
    private void setUsedSpace(Phase phase) {

        if (shouldPhaseBeSplitted(phase)) {
            int startPhaseXPosition = timelinePositionHelper.getX(phase.getDateFrom());
            int endPhaseXPosition = timelinePositionHelper.getX(phase.getDateTo());
            // Example: screen 1000 and ratio 0.2 give 200 px pieces; a phase at x 50..900 gets
            // bodies 50..250 and 700..900, with titles centred at 150 and 800.
            float splittePhaseSize = Layouts.getiScreenWidth() * timelineArrangerConfig.getSplittePhaseSizeRatio();
            float halfSplittePhaseSize = splittePhaseSize / 2f;
            float splittePhaseStartposition = startPhaseXPosition + halfSplittePhaseSize;
            float splittePhaseEndPosition = endPhaseXPosition - halfSplittePhaseSize;
            List<HistoryDate> startTextBounds = getHistoryDateTextBounds(phase.getTitle(), splittePhaseStartposition);
            List<HistoryDate> endTextBounds = getHistoryDateTextBounds(phase.getTitle(), splittePhaseEndPosition);
            VisualDateRange phaseStart = new VisualDateRange(new HistoryDateRange(phase.getDateFrom(),
                    timelinePositionHelper.getHistoryDate(startPhaseXPosition + splittePhaseSize)),
                    new HistoryDateRange(startTextBounds.get(0), startTextBounds.get(1)), VisualDateRangeType.PHASEBEGIN);
            VisualDateRange phaseEnd = new VisualDateRange(new HistoryDateRange(timelinePositionHelper.getHistoryDate(endPhaseXPosition - splittePhaseSize),
                    phase.getDateTo()), new HistoryDateRange(endTextBounds.get(0), endTextBounds.get(1)), VisualDateRangeType.PHASEEND);
            phase.getTimelineLayout().add(VisualDateRangeType.PHASEBEGIN, phaseStart);
            phase.getTimelineLayout().add(VisualDateRangeType.PHASEEND, phaseEnd);
        } else {
            List<HistoryDate> textBounds = getHistoryDateTextBounds(phase);
            HistoryDate startDateTextBounds = textBounds.get(0);
            HistoryDate endDateTextBounds = textBounds.get(1);
            VisualDateRange visualDateRange = new VisualDateRange(new HistoryDateRange(phase.getDateFrom(), phase.getDateTo()),
                    new HistoryDateRange(startDateTextBounds, endDateTextBounds), VisualDateRangeType.ONEPHASE);
            phase.getTimelineLayout().add(VisualDateRangeType.ONEPHASE, visualDateRange);
        }
    }

    private boolean shouldPhaseBeSplitted(Phase phase) {
        int sizeInPixel = getSizeInPixel(phase);
        int fullSizePixel = Layouts.getiScreenWidth();
        // Example: with screen width 1000 and ratio 0.5, only phases wider than 500 px are split.
        return fullSizePixel * timelineArrangerConfig.getPhaseToBigRatio() < sizeInPixel;
    }

    private int getSizeInPixel(Phase phase) {
        return timelinePositionHelper.getX(phase.getDateTo()) -
                timelinePositionHelper.getX(phase.getDateFrom());
    }

    @Override
    public void setUsedSpace(List<Phase> phases) {
        for (Phase phase : phases) {
            setUsedSpace(phase);
        }
    }

    /**
     * Titles are measured by their longest underscore-separated part; "Roman_Empire" gives
     * "Empire", and ties keep the earlier word because the comparison is strict.
     */
    private String getLongestWord(String title) {
        if (!title.contains("_"))
            return title;

        List<String> strings = Arrays.asList(title.split("_"));
        String longestWord = "";
        for (String aWord : strings) {
            if (aWord.length() > longestWord.length())
                longestWord = aWord;
        }
        return longestWord;
    }

    private List<HistoryDate> getHistoryDateTextBounds(String title, float center) {
        // The added "A" on each side widens the measured span by two characters of margin.
        Rect r = TextMeasureHelper.getTextBounds("A" + getLongestWord(title) + "A", layouts.getDefaultNormalPhaseTextSize());

        float textWidthHalf = (r.right - r.left) / 2f;
        float startText = center - textWidthHalf;
        // Only the left edge is kept on screen; the right edge is not limited to the screen width.
        if (startText < 0)
            startText = 1;
        float endText = center + textWidthHalf;
        // Returns two dates, [start, end], which callers read by index 0 and 1.
        return Arrays.asList(timelinePositionHelper.getHistoryDate(startText), timelinePositionHelper.getHistoryDate(endText));
    }

    private List<HistoryDate> getHistoryDateTextBounds(Phase phase) {
        return getHistoryDateTextBounds(phase.getTitle(), getCenterOfPhase(phase));
    }

    private float getCenterOfPhase(Phase phase) {

        int endPhaseXPosition = timelinePositionHelper.getX(phase.getDateTo());
        int startPhaseXPosition = timelinePositionHelper.getX(phase.getDateFrom());

        int phaseWidth = endPhaseXPosition - startPhaseXPosition;
        // Integer division truncates; for example, x 100..205 has width 105, giving 52 + 100 =
        // 152.
        int phaseCenterOnX = phaseWidth / 2 + startPhaseXPosition;
        return phaseCenterOnX;

    }

    /**
     * True when the centred title text starts before the phase's start date or ends after its end
     * date.
     */
    boolean isTextOutOfPhase(Phase phase) {
        List<HistoryDate> textBounds = getHistoryDateTextBounds(phase);
        HistoryDate startText = textBounds.get(0);
        HistoryDate endText = textBounds.get(1);

        return startText.isLessThen(phase.getDateFrom()) || endText.isGreaterThen(phase.getDateTo());
    }
}
