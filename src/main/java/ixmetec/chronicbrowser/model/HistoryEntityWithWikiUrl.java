package ixmetec.chronicbrowser.model;

/**
 * An entity whose article has a wiki URL of its own.
 */
public interface HistoryEntityWithWikiUrl extends HistoryEntity {

    String getWikiUrl();

    void setWikiUrl(String wikiUrl);
}
