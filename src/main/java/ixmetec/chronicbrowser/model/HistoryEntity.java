package ixmetec.chronicbrowser.model;

import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

/**
 * Anything the views can show and select: events, phases, summary events, map themes, sites,
 * wiki articles.
 */
public interface HistoryEntity {

    HistoryDate getDate();

    String getTitle();

    void setTitle(String title);

    String getWikiId();

    void setWikiId(String wikiId);

    String getImageName();

    boolean isClickable();

    String getGroupName();

    HistoryEntityType getHistoryEntityType();

    void copy(HistoryEntity historyEntity);
}
