/*
 * Represents a time span on the timeline with a title, group, wiki id, date range, display row,
 * color, precision, image and click flag. A TimelineLayout holds its computed visual date ranges.
 * The date range defaults to two zero dates, and getDate reports the range's center, which is the
 * date generic HistoryEntity callers see. copy duplicates another phase with fresh date range and
 * layout objects, while equals and hashCode depend only on group name, wiki id and title.
 */
package ixmetec.chronicbrowser.model;

import java.io.Serializable;

import ixmetec.chronicbrowser.PhasePrecision;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.timelinearranger.TimelineLayout;

public class Phase implements Serializable, HistoryEntity, TimelineEntity, HistoryEntityWithWikiUrl {

    static final long serialVersionUID = 1L;
    private long rowid;
    private String wikiUrl;

    /**
     * Farbe der Phase
     */
    private int color = 0;

    /**
     * Ist die Phase klickbar
     */
    private boolean clickable = true;
    /**
     * Image der Phase
     */
    private String image = "";

    private String sCategory = "";
    private String wikiId = "";
    private String groupName = "";
    private PhasePrecision phaseprecision = PhasePrecision.EXACT;

    private String title = "";
    private int displayRow = 0;
    private HistoryEntityType historyEntityType = HistoryEntityType.PHASE;
    /**
     * Both ends start as zero dates, so getDate and toString work before a real range is set.
     */
    private HistoryDateRange dateRange = new HistoryDateRange(new HistoryDate(0, 0, 0), new HistoryDate(0, 0, 0));
    /**
     * Package-private field holding the computed visual date ranges that toString prints.
     */
    TimelineLayout timelineLayout = new TimelineLayout();


    public Phase() {

    }

    /**
     * Builds a minimal phase for arrangement tests; every field not passed keeps its default, such
     * as display row 0, EXACT precision and an empty wiki id.
     */
    public static Phase forArrangeTest(String title, String groupName, HistoryDate dateFrom, HistoryDate dateTo) {
        Phase rec = new Phase();


        rec.setTitle(title);
        rec.setGroupName(groupName);
        rec.setDateRange(new HistoryDateRange(dateFrom, dateTo));
        return rec;
    }


    public PhasePrecision getPhaseprecision() {
        return phaseprecision;
    }

    public void setPhaseprecision(PhasePrecision phaseprecision) {
        this.phaseprecision = phaseprecision;
    }

    public HistoryDateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(HistoryDateRange dateRange) {
        this.dateRange = dateRange;
    }

    /**
     * The date range and layout are cloned, so later changes to either phase's range or layout do
     * not reach the other. The remaining fields are primitives, enums or immutable Strings and are
     * assigned directly.
     */
    public void copy(Phase anotherPhase) {

        this.title = anotherPhase.title;
        this.groupName = anotherPhase.groupName;
        this.historyEntityType = anotherPhase.historyEntityType;
        this.dateRange = HistoryDateRange.cloneDateRange(anotherPhase.getDateRange());
        this.timelineLayout = anotherPhase.getTimelineLayout().clone();
        this.displayRow = anotherPhase.displayRow;

        this.color = anotherPhase.color;
        this.phaseprecision = anotherPhase.phaseprecision;
        this.clickable = anotherPhase.clickable;
        this.image = anotherPhase.image;
        this.sCategory = anotherPhase.sCategory;
        this.rowid = anotherPhase.rowid;
        this.wikiId = anotherPhase.wikiId;
        this.wikiUrl = anotherPhase.wikiUrl;

    }

    boolean isBclickable() {
        return clickable;
    }

    public void setBclickable(boolean bclickable) {
        this.clickable = bclickable;
    }

    public void setsCategory(String sCategory) {
        this.sCategory = sCategory;
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    @Override
    public int getDisplayRow() {
        return displayRow;
    }

    @Override
    public void setDisplayRow(int displayRow) {
        this.displayRow = displayRow;
    }

    @Override
    public String toString() {
        HistoryDate dateFrom = dateRange.getDateFrom();
        HistoryDate dateTo = dateRange.getDateTo();
        return "Phase [sPhaseTitle=" + title + ", historyGroup=" + groupName
                + ", dateFrom=" + dateFrom + ", dateTo="
                + dateTo + ", displayRow="
                + displayRow + ", color=" + color + ", precision=" + phaseprecision + ", visualDateRange="
                + timelineLayout.getVisualDateRangesAsList() + ", clickable=" + clickable + ", image=" + image + ", sCategory=" + sCategory + ", rowid="
                + rowid + ", sWikiID="
                + wikiId + "]";
    }


    @Override
    public void copy(HistoryEntity he) {
        // Because of the cast, passing a HistoryEntity that is not a Phase throws
        // ClassCastException.
        copy((Phase) he);

    }

    @Override
    public HistoryDate getDate() {
        // Generic callers receive the midpoint of the range rather than its start.
        return dateRange.getCenterHistoryDate();

    }

    public void setImage(String image) {
        this.image = image;
    }

    public HistoryDate getDateFrom() {
        return dateRange.getDateFrom();
    }

    public HistoryDate getDateTo() {
        return dateRange.getDateTo();
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String getWikiId() {
        return wikiId;
    }

    @Override
    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    @Override
    public String getImageName() {
        return image;
    }

    @Override
    public boolean isClickable() {
        // isBclickable, setBclickable and setClickable all read or write the same clickable field.
        return isBclickable();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }


    @Override
    public TimelineLayout getTimelineLayout() {
        return timelineLayout;
    }

    @Override
    public void setTimelineLayout(TimelineLayout timeLineLayOut) {
        this.timelineLayout = timeLineLayOut;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Day ids of the two range ends, visible only within the package.
     */
    int getDayidFrom() {
        return getDateRange().getDateFrom().getDayId();
    }

    int getDayidTo() {
        return getDateRange().getDateTo().getDayId();
    }

    @Override
    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Phase phase = (Phase) o;

        // Only group name, wiki id and title take part, so phases that differ just in dates, row
        // or color are equal; all three fields must be non-null here.
        if (!groupName.equals(phase.groupName)) return false;
        if (!wikiId.equals(phase.wikiId)) return false;
        return title.equals(phase.title);

    }

    @Override
    public int hashCode() {
        // Hashes the concatenation of the same three fields, so equal phases always hash alike.
        // Different splits such as "ab"+"c" and "a"+"bc" may collide, which hashing allows.
        return (groupName + wikiId + title).hashCode();
    }

    @Override
    public String getWikiUrl() {
        return wikiUrl;
    }

    @Override
    public void setWikiUrl(String wikiUrl) {
        this.wikiUrl = wikiUrl;
    }

}
