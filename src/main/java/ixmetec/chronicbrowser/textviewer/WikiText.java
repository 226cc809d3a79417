/*
 * Collects the sections of one article for a HistoryEntity and tracks which section is selected.
 * Sections are appended through addSection, which WikiTextForOnlineService calls, and the
 * selection is a plain index into that list. The text version type is judged from the first
 * section's raw text, so the result can change once that text is loaded.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.model.HistoryEntity;

public class WikiText {
    /**
     * Index into wikisections; it is not checked when set, and getSelectedSection turns an index
     * that is out of range into null.
     */
    private int selectedSectionIndex = 0;
    private List<WikiSection> wikisections = new ArrayList<>();
    private boolean demoText = false;
    private HistoryEntity historyEntity;
    private TextType textType;
    private String title;

    public WikiText(HistoryEntity historyEntity) {
        this.historyEntity = historyEntity;
        textType = TextType.getTextType(historyEntity);
        // Display title with underscores turned into spaces, e.g. "Battle_of_Hastings" becomes
        // "Battle of Hastings"; the entity must not be null because getTitle is called on it.
        title = historyEntity.getTitle().replace("_"," ");
    }

    public HistoryEntity getHistoryEntity() {
        return historyEntity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WikiSection getSelectedSection() {
        if (wikisections.isEmpty()) {
            return null;
        } else {
            try {
                return wikisections.get(getSelectedSectionIndex());
            } catch (Exception e) {
                return null;
            }
        }
    }

    public int getSelectedSectionIndex() {
        return selectedSectionIndex;
    }

    public void setSelectedSectionIndex(int selectedSectionIndex) {
        this.selectedSectionIndex = selectedSectionIndex;
    }

    public List<WikiSection> getWikisections() {
        return wikisections;
    }

    public String getWikiId() {
        String wikiFull = historyEntity.getWikiId();
        // Cuts everything from the first '#', so "Paris#Histoire" gives "Paris"; an id without '#'
        // is returned unchanged.
        return wikiFull.contains("#") ? wikiFull.substring(0, wikiFull.indexOf('#')) : wikiFull; // HACK due to wikiid with "#"
    }

    public String getWikiUrl() {
        return WikiTextForOnlineService.getWikiUrlId(historyEntity);
    }

    public void addSection(WikiSection wikisection) {
        wikisections.add(wikisection);
    }

    public WikiSection getSection(int index) {
        // Returns null for an index past the last section instead of throwing.
        if (wikisections == null || (index > wikisections.size() -1))
            return null;
        return wikisections.get(index);
    }

    public int sectionSize() {
        return wikisections.size();
    }

    public WikiTextVersionType getTextVersionType() {

        // With no sections yet, the type cannot be judged.
        if (wikisections.size() == 0) {
            return WikiTextVersionType.NOT_RECOGNIZED;
        }
        // Only the first section decides; while its wikitext is still the empty string set by
        // addSections, no tag matches and the result is OLD_WIKITAGS.
        if (isHTMLType(wikisections.get(0).getWikitext())) {
            return WikiTextVersionType.NEW_HTMLSTYLE;
        } else {
            return WikiTextVersionType.OLD_WIKITAGS;
        }
    }

    public TextType getTextType() {
        return textType;
    }

    public String getSectionName(int i) {
        return wikisections.get(i).getSectionName();
    }

    // TextVersionType einfach nur aus Erkenntnis darauf, ob der Text HTML ist, oder
    // alte Wiki-Tags
    private boolean isHTMLType(String s) {
        // Text counts as HTML only when it starts with one of these six prefixes; leading
        // whitespace or any other opening tag makes it count as wiki tags.
        return (s.startsWith("<b>") || s.startsWith("<bl") || s.startsWith("<dl") || s.startsWith("<h2") || s.startsWith("<p>") || s.startsWith("<ul"));
    }

    public boolean isEmpty() {
        return wikisections.isEmpty();
    }

    public boolean isDemoText() {
        return demoText;
    }

    public void setDemoText(boolean demoText) {
        this.demoText = demoText;
    }

    public void setHistoryEntity(HistoryEntity historyEntity) {
        this.historyEntity = historyEntity;
    }

    public void clearSections() {
        wikisections.clear();
    }
}
