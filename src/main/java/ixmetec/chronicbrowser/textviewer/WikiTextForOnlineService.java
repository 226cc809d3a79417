/*
 * Loads an article's section list and section texts from the online wiki through WikiFunctions for
 * one fixed language. getSectionsForWikiText must run first: it appends a lead section plus one
 * empty WikiSection per fetched heading and, for map sites, selects the language's history
 * section. fetchWikiTextForSelectedSection then downloads only the selected section's text, once,
 * and stores it in that section.
 */
package ixmetec.chronicbrowser.textviewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.HistoryEntityWithWikiUrl;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;
import ixmetec.chronicbrowser.wikifetching.WikiFunctions;
import ixmetec.chronicbrowser.wikifetching.Wikisection;

public class WikiTextForOnlineService {
    private final WikiFunctions wikiFunctions;
    private String language; // en, fr, de etc.

    /**
     * History section heading per language code; for a language with no entry, map sites keep the
     * default selection.
     */
    Map<String, String> historySectionName = new HashMap<>();

    public WikiTextForOnlineService(String language) {
        this.wikiFunctions = new WikiFunctions(language);
        this.language = language;
        historySectionName.put("en","History");
        historySectionName.put("de","Geschichte");
        historySectionName.put("fr","Histoire");
        historySectionName.put("it","Storia");
        historySectionName.put("es","Historia");
        historySectionName.put("ru","???????");
    }


    private WikiText addSections(WikiText wikiText, List<Wikisection> wikisections) {
        // section 0 for the default text
        wikiText.addSection(new WikiSection(wikiText.getWikiId(), "", "", "", 0, 0));

        // Each fetched heading becomes a section with empty text so that its text is loaded on
        // demand; sections are appended to any already present and are not cleared first.
        for (Wikisection s : wikisections) {
            wikiText.addSection(new WikiSection(wikiText.getWikiId(),
                    "",
                    "",
                    s.getTitle(),
                    s.getLevel(),
                    s.getSectionNumber()));
        }

        return wikiText;
    }

    public static String getWikiUrlId(HistoryEntity entity) {
        // Entities that carry their own wiki URL use it; all others fall back to the full wiki id,
        // including any '#' part.
        if (entity instanceof HistoryEntityWithWikiUrl) {
            return ((HistoryEntityWithWikiUrl) entity).getWikiUrl();
        } else {
            return entity.getWikiId();

        }
    }

    // For given WikiText it only fills the data regarding the sections.
    public void getSectionsForWikiText(WikiText wikiText) {
        HistoryEntity historyEntity = wikiText.getHistoryEntity();
        String url = getWikiUrlId(historyEntity);
        List<Wikisection> wikisections = wikiFunctions.getSections(url);
        this.addSections(wikiText, wikisections);
        // for map start with section "History" (if it exists)
        if (historyEntity.getHistoryEntityType() == HistoryEntityType.MAPSITE) {
            String titleOfSectionHistory = historySectionName.get(language);
            if (titleOfSectionHistory != null) {
                // The first section whose name matches while ignoring case is selected; when none
                // matches, the selection stays as it was.
                WikiSection historySection = searchSection(titleOfSectionHistory, wikiText);
                if (historySection != null) {
                    // indexOf finds this very object, since WikiSection does not define its own
                    // equals.
                    int indexOfHistorySection = wikiText.getWikisections().indexOf(historySection);
                    wikiText.setSelectedSectionIndex(indexOfHistorySection);
                }
            }
        }
    }

    /**
     * Reads the Wiki-Text of the selected section from Online, if it is not loaded yet.
     * @param wikiText
     *            WikiText is expected to have proper sections.
     */
    public void fetchWikiTextForSelectedSection(WikiText wikiText) {
        // Needs a section at the selected index; empty wikitext means the text is not loaded yet,
        // so a section that is already loaded is not fetched again.
        if (wikiText.getSelectedSection().getWikitext().isEmpty()) {
            final String wikiid = wikiText.getWikiId();
            HistoryEntity historyEntity = wikiText.getHistoryEntity();
            // Unlike getWikiUrlId, the fallback here is getWikiId, which drops any '#' suffix.
            String url = historyEntity instanceof HistoryEntityWithWikiUrl ? ((HistoryEntityWithWikiUrl)historyEntity).getWikiUrl() : wikiid;
            String wiki = WikiFunctions.getArticle(url, wikiText.getSelectedSection().getSectionNumber());
            wikiText.getSelectedSection().setWikitext(wiki);
        }
    }

    private WikiSection searchSection(String sectionName, WikiText wikiText) {
        for (WikiSection ws : wikiText.getWikisections()) {
            // Both sides are lower-cased, so "histoire" matches "Histoire"; the lead section's
            // empty name never matches a non-empty title.
            if (ws.getSectionName().toLowerCase().equals(sectionName.toLowerCase())) {
                return ws;
            }
        }
        return null;
    }

}
