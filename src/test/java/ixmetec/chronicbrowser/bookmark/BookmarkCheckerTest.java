/*
 * Plain JUnit checks of the bookmark classes, built directly from model objects without an Android
 * runtime. Each subclass reports its own BookmarkType and decides its validity from its own
 * fields.
 */
package ixmetec.chronicbrowser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixmetec.chronicbrowser.MapPosition;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.model.Phase;
import ixmetec.chronicbrowser.model.SummaryEvent;

public class BookmarkCheckerTest {

    /**
     * The fourth argument, "1789", is what the text and chronology bookmarks need as their wiki
     * id, as the invalid case with null there shows.
     */
    private final SummaryEvent summaryEvent =
            new SummaryEvent(new HistoryDate(1789), true, "Storming of the [[Bastille]]", "1789", "Events");

    @Test
    public void eachViewBookmarkReportsItsType() {
        // The bookmarks and types arrays are paired by index, so a new bookmark kind needs its
        // type at the same position.
        BookmarkChecker[] bookmarks = {new TimelineBookmark(phase("French_Revolution"), 12f),
                new TextBookmark(summaryEvent, 0, 1), new ChronologyBookmark(summaryEvent),
                mapBookmark(2f), new Bookmark(new HistoryDate(1789), "x")};
        BookmarkType[] types = {BookmarkType.TIMELINE, BookmarkType.TEXT, BookmarkType.CHRONOLOGY,
                BookmarkType.WORLDMAP, BookmarkType.BASE};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], bookmarks[i].getBookmarkType());
        }
    }

    @Test
    public void bookmarkWithoutItsWikiIdIsInvalid() {
        // Only a null wiki id makes a timeline bookmark invalid; an empty string still passes.
        assertTrue(new TimelineBookmark(phase(""), 0f).isValid());
        assertFalse(new TimelineBookmark(phase(null), 0f).isValid());
        assertTrue(new TextBookmark(summaryEvent, 0, 0).isValid());
        assertFalse(new TextBookmark(new SummaryEvent(new HistoryDate(1789), true, "", null, ""), 0, 0).isValid());
    }

    @Test
    public void mapBookmarkWithoutFocusNeedsScaleAndDate() {
        assertTrue(mapBookmark(2f).isValid());
        assertFalse(mapBookmark(0f).isValid());
        // A map bookmark fails with a scale of 0 or with a null date, even when its position is
        // set.
        assertFalse(new WorldmapBookmark(null, "", new MapPosition(10, 20, 2f), "").isValid());
    }

    private static Phase phase(String wikiId) {
        Phase phase = new Phase();
        phase.setWikiId(wikiId);
        return phase;
    }

    /**
     * The position is fixed at 10, 20, so only the scale varies between the cases.
     */
    private static WorldmapBookmark mapBookmark(float scale) {
        return new WorldmapBookmark(new HistoryDate(1789), "", new MapPosition(10, 20, scale), "");
    }
}
