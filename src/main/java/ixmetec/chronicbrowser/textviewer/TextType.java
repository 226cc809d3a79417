/*
 * Classifies history entities into text kinds, each carrying a string id, and resolves a kind back
 * from that id.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.Arrays;

import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public enum TextType {
    /**
     * The ids are strings, so getTextTypeFromId matches by string equality rather than by number.
     */
    SUMMARY("2"),
    EVENTTEXT("1"),
    PHASETEXT("0"),
    MAPTHEME("3"),
    SUMMARYEVENT("4"),
    WIKIPEDIAONLINETEXT("98"),
    UNKNOWN("99");

    private String id;

    TextType(String s) {
        id = s;
    }

    /**
     * Events split on isRealEvent. WIKIPEDIAREFERENCE and MAPSITE both yield WIKIPEDIAONLINETEXT,
     * and any unlisted entity type falls through to UNKNOWN.
     */
    public static TextType getTextType(HistoryEntity historyEntity) {
        if (historyEntity.getHistoryEntityType() == HistoryEntityType.EVENT) {
            // The cast is valid because this branch is reached only after the type check for
            // EVENT.
            if (((Event) historyEntity).isRealEvent())
                return EVENTTEXT;
            else
                return SUMMARY;
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.PHASE) {
            return PHASETEXT;
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.MAPTHEME) {
            return MAPTHEME;
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.WIKIPEDIAREFERENCE) {
            return WIKIPEDIAONLINETEXT;
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.MAPSITE) {
            return WIKIPEDIAONLINETEXT;
        } else if (historyEntity.getHistoryEntityType() == HistoryEntityType.SUMMARYEVENT) {
            return SUMMARYEVENT;
        }
        return UNKNOWN;
    }

    public String getId() {
        return id;
    }

    /**
     * This is a linear scan over all constants. An unmatched id, for example "5", or a null id
     * gives UNKNOWN, because equals(null) is false.
     */
    public static TextType getTextTypeFromId(String anInt) {
        for (TextType type : Arrays.asList(TextType.values())) {
            if (type.getId().equals(anInt))
                return type;
        }
        return UNKNOWN;
    }
}
