package ixmetec.chronicbrowser.model;

/**
 * Links a map theme to the wiki article that describes it.
 */
public class WikiReference {

    private final String theme;
    private final String wikiId;

    public WikiReference(String theme, String wikiId) {
        this.theme = theme;
        this.wikiId = wikiId;
    }

    public String getTheme() {
        return theme;
    }

    public String getWikiId() {
        return wikiId;
    }
}
