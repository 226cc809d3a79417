/*
 * Keeps one summary line as a mutable, serializable entity. Title and text are one field, and the
 * group name is the category. The image name is always empty, so the views have no picture to show
 * for these events.
 */
package ixmetec.chronicbrowser.model;

import java.io.Serializable;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * One line of a year's or month's summary: a dated text with wiki links, from the summaryevents
 * table or from the wiki's year page. Its title is its text. Events read from the database carry
 * their row id; events fetched from the wiki have none.
 */
public class SummaryEvent implements HistoryEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private HistoryDate date;
    private String wikiId = "";
    private boolean exact;
    /**
     * Boxed so that null can mark an event with no database row.
     */
    private Long rowId;
    private String category = "";
    private String text = "";
    private boolean clickable = true;

    public SummaryEvent() {
    }

    /**
     * Leaves rowId null and clickable true, as for an event that has no row yet.
     */
    public SummaryEvent(HistoryDate date, boolean exact, String text, String wikiId, String category) {
        this.date = date;
        this.exact = exact;
        this.text = text;
        this.wikiId = wikiId;
        this.category = category;
    }

    @Override
    public HistoryDate getDate() {
        return date;
    }

    public void setDate(HistoryDate date) {
        this.date = date;
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    public void setTitle(String title) {
        // Writes the same field as setText, so a title change also changes getText.
        this.text = title;
    }

    @Override
    public String getWikiId() {
        return wikiId;
    }

    @Override
    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    public boolean getExact() {
        return exact;
    }

    public void setExact(boolean exact) {
        this.exact = exact;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getImageName() {
        return "";
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public String getGroupName() {
        // Views that group entities put summary events together by their category.
        return category;
    }

    @Override
    public HistoryEntityType getHistoryEntityType() {
        return HistoryEntityType.SUMMARYEVENT;
    }

    @Override
    public void copy(HistoryEntity historyEntity) {
        // Accepts only a SummaryEvent; any other HistoryEntity throws ClassCastException. Fields
        // are assigned, not cloned, so both events then share the same HistoryDate object.
        SummaryEvent other = (SummaryEvent) historyEntity;
        date = other.date;
        wikiId = other.wikiId;
        exact = other.exact;
        rowId = other.rowId;
        category = other.category;
        text = other.text;
        clickable = other.clickable;
    }
}
