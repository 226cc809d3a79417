/*
 * Builds the ordered list of labels for the year bar, walking from the timeline's first shown date
 * to January 1 of the configured end year. Each label is found from the previous one by trying
 * ever larger steps: days, then months, then years. The first candidate far enough to the right of
 * the previous label is kept, with pixel positions taken from TimelinePositionHelper. Neighbouring
 * labels alternate between the HIGH and LOW levels, and the label texts come from
 * DateFormatterService.
 */
package ixmetec.chronicbrowser.timeline;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.historydate.DateFormatterService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.YearBarLabel.Level;
import ixmetec.chronicbrowser.timeline.timelineposition.TimelinePositionHelper;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.Layouts;

public class YearBarLabelCalculator {

	/**
	 * The minimum x gap in pixels for day labels is two thirds of a centimetre, computed once when
	 * the class is initialised.
	 */
	private static final int LABEL_MARGIN = (int) (Layouts.getPixelPerCm() / 1.5f);

	private DateFormatterService dateFormatterService;

	private TimelinePositionHelper timelinePositionHelper;

	private final float yearBarLabelTextSize;

	private float yearBarHeight;

	public YearBarLabelCalculator(TimelinePositionHelper timelinePositionHelper, DateFormatterService dateFormatterService, Resources resources) {
		this.timelinePositionHelper = timelinePositionHelper;
		this.dateFormatterService = dateFormatterService;
		this.yearBarHeight = resources.getDimension(R.dimen.year_bar_height);
		// Label widths are measured at half the bar height.
		this.yearBarLabelTextSize = this.yearBarHeight / 2;
	}

	List<YearBarLabel> calculateYearBarLabels() {
		List<YearBarLabel> resultList = new ArrayList<YearBarLabel>();

		HistoryDate startHistoryDate = timelinePositionHelper.getFirstTime().getHistoryDate();
		HistoryDate endHistoryDate = new HistoryDate(AppProperties.getInstance().getiYearto(), 1, 1);

		YearBarLabel yearLabel = null;
		HistoryDate lastHistoryDate = startHistoryDate;
		// Each pass starts from the date of the label just added, so the last label in the list is
		// the first one dated at or after the end date.
		while (lastHistoryDate.compareTo(endHistoryDate) < 0) {
			yearLabel = getNextYearBarLabel(lastHistoryDate, yearLabel);
			resultList.add(yearLabel);
			lastHistoryDate = yearLabel.getHistoryDate();
		}

		return resultList;
	}

	/**
	 * HIGH is followed by LOW, and both LOW and MIDDLE are followed by HIGH.
	 */
	private Level getNextYearBarLabelLevel(Level lastLevel) {
		if (lastLevel.equals(Level.HIGH)) {
			return Level.LOW;
		} else {
			return Level.HIGH;
		}
	}

	private YearBarLabel getNextYearBarLabel(HistoryDate lastHistoryDate, YearBarLabel lastLabel) {
		Level level;
		if (lastLabel != null) {
			level = getNextYearBarLabelLevel(lastLabel.getLevel());
		} else {
			level = Level.HIGH; // default level
		}

		// Without a previous label, the gap is measured from x = 0.
		int lastLabelPosX = lastLabel != null ? lastLabel.getPosX() : 0;

		// The finest steps are tried first and the first one that fits wins, so a close zoom gets
		// day labels and wider spans fall through to months and then to years.
		for (Integer step : Arrays.asList(1, 5, 10)) {
			YearBarLabel yearBarLabel = getNextDayLabel(lastHistoryDate, lastLabelPosX, step, level);
			if (yearBarLabel != null) {
				return yearBarLabel;
			}
		}

		for (Integer step : Arrays.asList(1, 3, 6)) {
			YearBarLabel yearBarLabel = getNextMonthLabel(lastHistoryDate, lastLabelPosX, step, level);
			if (yearBarLabel != null) {
				return yearBarLabel;
			}
		}

		for (YearLabelCalcConfig yearLabelCalcConfig : getConfigsForYearSteps()) {
			YearBarLabel yearBarLabel = getNextYearLabel(lastHistoryDate, lastLabel, yearLabelCalcConfig, level);
			if (yearBarLabel != null) {
				// With the version flag, every year label goes on the MIDDLE level instead of the
				// alternating one.
				if (VersionService.isWWII()) {
					yearBarLabel.setLevel(Level.MIDDLE);
				}
				return yearBarLabel;
			}
		}

		// Reached only when even the 5000-year step leaves no room for both label texts.
		throw new IllegalStateException("next Label not found : historyDate : " + lastHistoryDate);
	}

	/**
	 * Lists year steps in ascending order, each with the granularity the new year is rounded to:
	 * step 20 with round 10 turns 1903 into 1923, which rounds to 1920.
	 */
	private List<YearLabelCalcConfig> getConfigsForYearSteps() {
		List<YearLabelCalcConfig> configs = new ArrayList<YearBarLabelCalculator.YearLabelCalcConfig>();

		configs.add(new YearLabelCalcConfig(1, 1));
		configs.add(new YearLabelCalcConfig(2, 1));
		configs.add(new YearLabelCalcConfig(3, 1));
		configs.add(new YearLabelCalcConfig(4, 1));
		configs.add(new YearLabelCalcConfig(5));
		configs.add(new YearLabelCalcConfig(10));
		configs.add(new YearLabelCalcConfig(20, 10));
		configs.add(new YearLabelCalcConfig(25));
		configs.add(new YearLabelCalcConfig(30, 10));
		configs.add(new YearLabelCalcConfig(40, 10));
		configs.add(new YearLabelCalcConfig(50));
		configs.add(new YearLabelCalcConfig(75, 25));
		configs.add(new YearLabelCalcConfig(100));
		configs.add(new YearLabelCalcConfig(200));
		configs.add(new YearLabelCalcConfig(400, 200));
		configs.add(new YearLabelCalcConfig(500, 500));
		configs.add(new YearLabelCalcConfig(1000, 500));
		configs.add(new YearLabelCalcConfig(1500, 500));
		configs.add(new YearLabelCalcConfig(2000, 1000));
		configs.add(new YearLabelCalcConfig(5000, 1000));

		return configs;
	}

	private YearBarLabel getNextDayLabel(HistoryDate lastHistoryDate, int lastLabelPosX, int daysToAdd, Level level) {
		HistoryDate nextHistoryDate = new HistoryDate(lastHistoryDate);
		nextHistoryDate.addDays(daysToAdd);

		// posY holds the candidate's x position, which is compared against the previous label's x.
		int posY = timelinePositionHelper.getX(nextHistoryDate);
		if (posY - lastLabelPosX > LABEL_MARGIN) {
			String labelText = createDayLabel(nextHistoryDate);
			return new YearBarLabel(labelText, level, posY, nextHistoryDate, yearBarLabelTextSize);
		}
		return null;
	}

	private YearBarLabel getNextMonthLabel(HistoryDate lastHistoryDate, int lastLabelPosX, int monthsToAdd, Level level) {
		HistoryDate nextHistoryDate = new HistoryDate(lastHistoryDate);
		nextHistoryDate.addMonthes(monthsToAdd);

		int posY = timelinePositionHelper.getX(nextHistoryDate);
		// Month labels need a gap of more than half a centimetre, which is less than the day
		// margin.
		if (posY - lastLabelPosX > 1 * Layouts.getPixelPerCm() / 2) {
			String labelText = createMonthLabel(nextHistoryDate);
			// A January date is labelled with its year number and placed on MIDDLE instead of the
			// alternating level.
			Level yearBarLabelLevel = nextHistoryDate.getMonth() < 2 ? Level.MIDDLE : level;
			YearBarLabel yearBarLabel = new YearBarLabel(labelText, yearBarLabelLevel, posY, nextHistoryDate, yearBarLabelTextSize);
			return yearBarLabel;
		}
		return null;
	}

	private YearBarLabel getNextYearLabel(HistoryDate lastHistoryDate, YearBarLabel lastBarLabel, YearLabelCalcConfig yearLabelCalcConfig, Level level) {
		HistoryDate nextHistoryDate = new HistoryDate(lastHistoryDate);
		nextHistoryDate.addYears(yearLabelCalcConfig.getStep());
		nextHistoryDate.setYear(round(nextHistoryDate.getYear(), yearLabelCalcConfig.getRound()));
		int posY = timelinePositionHelper.getX(nextHistoryDate);
		String labelText = createYearLabelText(nextHistoryDate);
		YearBarLabel yearLabel = new YearBarLabel(labelText, level, posY, nextHistoryDate, yearBarLabelTextSize);
		// Unlike day and month labels, year labels are checked against the measured widths of both
		// texts rather than a fixed gap.
		if (hasLabelSpaceForYearLabel(lastBarLabel, yearLabel)) {
			return yearLabel;
		} else {
			return null;
		}
	}

	/**
	 * Adds half the granularity and divides as integers. The division truncates toward zero, so
	 * for negative years the result moves toward zero: -1923 with round 10 gives -1918 / 10 =
	 * -191, so -1910. The round argument must not be 0.
	 */
	private int round(int value, int round) {
		int tmp = value + round / 2;
		return Math.round(tmp / round) * round;
	}

	private boolean hasLabelSpaceForYearLabel(YearBarLabel lastBarLabel, YearBarLabel yearLabel) {
		if (lastBarLabel == null) {
			return true;
		}
		int posDiff = yearLabel.getPosX() - lastBarLabel.getPosX();
		// The two half widths, scaled by 0.8 for years below 300 (every negative year included)
		// and by 1.1 otherwise, must be smaller than the gap. Widths 40 and 60 need 50 * 1.1 = 55,
		// so a gap of 56 passes and a gap of 55 does not.
		float factor = yearLabel.getHistoryDate().getYear() < 300 ? 0.8f : 1.1f;
		float spaceNeeded = (lastBarLabel.getSpaceNeeded() / 2) + (yearLabel.getSpaceNeeded() / 2);

		return spaceNeeded * factor < posDiff;
	}

	private String createDayLabel(HistoryDate nextHistoryDate) {
		// Joins day and month with a dot: day 5 of month 3 gives 5.3.
		return nextHistoryDate.getDay() + "." + nextHistoryDate.getMonth();
	}

	private String createMonthLabel(HistoryDate nextHistoryDate) {
		if (nextHistoryDate.getMonth() < 2) {
			return nextHistoryDate.getYear() + "";
		} else {
			return dateFormatterService.getMonthShort(nextHistoryDate.getMonth());
		}
	}

	private String createYearLabelText(HistoryDate nextHistoryDate) {
		return dateFormatterService.getYearStringWithBc(nextHistoryDate.getYear());
	}

	/**
	 * Pairs a step in years with the granularity the stepped year is rounded to, and the
	 * one-argument form rounds to the step itself.
	 */
	class YearLabelCalcConfig {

		private int step;

		private int round;

		public YearLabelCalcConfig(int step, int round) {
			super();
			this.step = step;
			this.round = round;
		}

		public YearLabelCalcConfig(int step) {
			super();
			this.step = step;
			this.round = step;
		}

		public int getStep() {
			return step;
		}

		public int getRound() {
			return round;
		}

	}
}
