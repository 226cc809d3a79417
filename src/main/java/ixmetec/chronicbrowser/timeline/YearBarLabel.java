/*
 * Holds one label of the year bar: its text, its x position, the date it marks, its stacking
 * level, and the text width that spacing checks compare against.
 */
package ixmetec.chronicbrowser.timeline;

import android.graphics.Rect;

import ixmetec.chronicbrowser.helpers.TextMeasureHelper;
import ixmetec.chronicbrowser.historydate.HistoryDate;

public class YearBarLabel {

	private String labelText;

	private Level level;

	private int posX;

	private HistoryDate historyDate;

	private float spaceNeeded;

	/**
	 * HIGH and LOW alternate between neighbouring labels, while MIDDLE is set for January and for
	 * some year labels.
	 */
	enum Level {
		LOW, MIDDLE, HIGH
	};

	/**
	 * The width is measured once, here, from the trimmed text at the given size, so padding spaces
	 * never count toward the gap checks.
	 */
	public YearBarLabel(String labelText, Level level, int posX, HistoryDate historyDate, float textSize) {
		this.labelText = labelText;
		this.level = level;
		this.posX = posX;
		this.historyDate = historyDate;

		Rect bounds = TextMeasureHelper.getTextBounds(labelText.trim(), textSize);
		spaceNeeded = (bounds.right - bounds.left);
	}

	public float getSpaceNeeded() {
		return spaceNeeded;
	}

	public HistoryDate getHistoryDate() {
		return historyDate;
	}

	public String getLabelText() {
		return labelText;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public int getPosX() {
		return posX;
	}

}
