/*
 * A bookmark for an entry in the chronology view, keeping its entity type and wiki id and a
 * plain-text title with wiki links reduced to their shown text.
 */
package ixmetec.chronicbrowser.bookmark;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixmetec.chronicbrowser.helpers.StringUtil;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.timeline.HistoryEntityType;

public class ChronologyBookmark extends Bookmark {

    private HistoryEntityType historyEntityType;
    private String wikiId;

    public ChronologyBookmark(HistoryEntity HistoryEntity) {
        // The title is first passed to StringUtil.limit with 250 and then stripped of link
        // brackets, before the two-argument constructor sets date and title.
        this(HistoryEntity, replaceLinks(StringUtil.limit(HistoryEntity.getTitle(), 250)));
        this.historyEntityType = HistoryEntity.getHistoryEntityType();
        super.bookmarkType = BookmarkType.CHRONOLOGY;
        if (HistoryEntityType.isSummaryevent(HistoryEntity)){
            this.wikiId = HistoryEntity.getWikiId();
        } else {
            this.wikiId = HistoryEntity.getWikiId();
        }

    }

    public ChronologyBookmark(HistoryEntity historyEntity, String title) {
        super(historyEntity.getDate(), title);
    }

    /**
     * Each [[x]] is replaced by x, so "the fall of [[Rome]]" becomes "the fall of Rome". The
     * pattern is non-greedy, so [[a]] and [[b]] are matched separately.
     */
    public static String replaceLinks(String text) {
        Pattern pattern = Pattern.compile("\\[\\[(.*?)\\]\\]");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String g = matcher.group(0); // group(0) is the whole group / pattern (including brackets)
            String g2 = matcher.group(1); // group(1) is the displayed text
            text = text.replace(g, g2); // remove the links and leave only the actual text part
        }
        return text;
    }

    public String getWikiId() {
        return wikiId;
    }

    public HistoryEntityType getHistoryEntityType() {
        return historyEntityType;
    }

    @Override
    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }
}
