/*
 * Holds one section of a wiki article: its raw text, a formatted copy, its heading, its nesting
 * level and number, and the id of the article it belongs to. Every string field starts as an empty
 * string rather than null, and WikiTextForOnlineService fills the raw text in later through
 * setWikitext.
 */
package ixmetec.chronicbrowser.textviewer;

public class WikiSection {
    String sWikiid ="";
    String wikitext = "";
    String formattedText = "";
    String sectionName ="";
    /**
     * Heading depth; 0 marks the lead text before the first heading, which
     * WikiTextForOnlineService.addSections creates with both level and number set to 0.
     */
    int level=0;
    /**
     * Passed to WikiFunctions.getArticle to fetch only this section's text; it comes from the
     * fetched section list and need not equal the section's position in the list.
     */
    private int sectionNumber = 0;

    // level 0 is default text
    //      1 is first section

    public WikiSection() {

    }

    public WikiSection(String sWikiid, String wikitext, String formattedText, String sectionName, int level, int sectionNumber) {
        this.sWikiid = sWikiid;
        this.wikitext = wikitext;
        this.formattedText = formattedText;
        this.sectionName = sectionName;
        this.level = level;
        this.sectionNumber = sectionNumber;

    }

    public String getFormattedText() {
        return formattedText;
    }

    public void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getsWikiid() {
        return sWikiid;
    }

    public void setsWikiid(String sWikiid) {
        this.sWikiid = sWikiid;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public void setSectionNumber(int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getWikitext() {
        return wikitext;
    }

    public void setWikitext(String wikitext) {
        this.wikitext = wikitext;
    }
}
