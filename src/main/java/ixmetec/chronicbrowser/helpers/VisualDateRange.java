/*
 * Pairs a phase's or theme's body date range and text date range with a VisualDateRangeType, and
 * offers a copy and the longer of the two ranges.
 */
package ixmetec.chronicbrowser.helpers;

import java.io.Serializable;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryDateRange;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * handles sizes for phases and themes because their sizes are defined by two date ranges : the body and the text
 */
public class VisualDateRange implements Serializable {

    /**
     * Takes the type directly, while the public constructor derives it from the entity type.
     */
    VisualDateRange(HistoryDateRange body, HistoryDateRange text, VisualDateRangeType visualDateRangeType) {
        this.body = body;
        this.text = text;
        this.visualDateRangeType = visualDateRangeType;
    }

    /**
     * The zero dates are placeholders that clone overwrites at once; visualDateRangeType stays
     * null here.
     */
    private VisualDateRange() {
        body = new HistoryDateRange(new HistoryDate(0, 0, 0), new HistoryDate(0, 0, 0));
        text = new HistoryDateRange(new HistoryDate(0, 0, 0), new HistoryDate(0, 0, 0));
    }

    /**
     * PHASE maps to ONEPHASE; every other entity type, null included, maps to EVENTNORMAL.
     */
    public VisualDateRange(HistoryDateRange body, HistoryDateRange text, HistoryEntityType historyEntityType) {
        this(body, text,
                historyEntityType == HistoryEntityType.PHASE ?
                        VisualDateRangeType.ONEPHASE : VisualDateRangeType.EVENTNORMAL);
    }

    /**
     * Both ranges are copied through cloneDateRange but the type is not, so the copy's
     * getVisualDateRangeType returns null.
     */
    public static VisualDateRange clone(VisualDateRange vr) {
        VisualDateRange result = new VisualDateRange();
        result.setBody(HistoryDateRange.cloneDateRange(vr.getBody()));
        result.setText(HistoryDateRange.cloneDateRange(vr.getText()));
        return result;
    }

    public VisualDateRangeType getVisualDateRangeType() {
        return visualDateRangeType;
    }

    private VisualDateRangeType visualDateRangeType;

    private HistoryDateRange body;
    private HistoryDateRange text;


    public HistoryDateRange getBody() {
        return body;
    }

    private void setBody(HistoryDateRange body) {
        this.body = body;
    }

    public HistoryDateRange getText() {
        return text;
    }

    public void setText(HistoryDateRange text) {
        this.text = text;
    }

    /**
     * On equal lenInYears the text range is returned, e.g. body 5 years and text 5 years gives
     * text.
     */
    public HistoryDateRange getMaxDateRange() {
        if (body.lenInYears() > text.lenInYears()) return body;
        else return text;
    }

    @Override
    public String toString() {
        return "VisualDateRange{" +
                "body=" + body +
                ", text=" + text +
                '}';
    }
}
