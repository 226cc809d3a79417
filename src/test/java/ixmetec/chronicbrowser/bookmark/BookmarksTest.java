/*
 * Covers bookmarks end to end, both through the dialog of a running MainActivity and through
 * BookmarkService saving to and loading from preferences. Bookmarks are stored as one JSON string
 * under a key built from the app type and the language. Each reload builds a new service on newly
 * read preferences, so every check reads back what was persisted rather than what is held in
 * memory.
 */
package ixmetec.chronicbrowser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.MainActivity;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.SampleContent;
import ixmetec.chronicbrowser.helpers.PreferenceService;
import ixmetec.chronicbrowser.historydate.HistoryDate;
import ixmetec.chronicbrowser.historydate.HistoryState;
import ixmetec.chronicbrowser.model.Event;
import ixmetec.chronicbrowser.model.HistoryEntity;
import ixmetec.chronicbrowser.model.SummaryEvent;
import ixmetec.chronicbrowser.version.VersionService;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Test
    public void addTheCurrentViewOpenItFromElsewhereAndDeleteIt() throws Exception {
        MainActivity activity = SampleContent.startMainActivity().get();
        // The entity current when the bookmark is added is kept so it can be compared after
        // jumping back to it.
        HistoryEntity bookmarked = HistoryState.getCurrentOrSelected();
        shadowOf(activity).clickMenuItem(R.id.app_bar_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.add_bookmark).performClick();
        // After reopening the menu, the test reads the list from this same dialog object, so the
        // menu item must reuse it.
        dialog.findViewById(R.id.bookmarks_close).performClick();

        // Moving to the next timeline entry changes the current entity, so the later jump back
        // proves the bookmark worked and not merely unchanged state.
        activity.findViewById(R.id.action_next_timeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(bookmarked.getWikiId(), HistoryState.getCurrentOrSelected().getWikiId());

        shadowOf(activity).clickMenuItem(R.id.app_bar_bookmark);
        ListView list = dialog.findViewById(R.id.bookmarks_list);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row for position 0, and clicking it stands in for a tap on the first
        // list entry.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bookmarked.getWikiId(), HistoryState.getCurrentOrSelected().getWikiId());
        assertEquals(bookmarked.getDate(), HistoryState.getDate());
        assertFalse(dialog.isShowing());

        // A fresh row is built because opening the bookmark closed the dialog.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.bookmark_trashcan).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // Deleting a bookmark is also persisted: a reload from preferences finds nothing.
        assertTrue(loadAfterRestart(AppProperties.getInstance()).isEmpty());
    }

    @Test
    public void bookmarksAreKeptAsJsonPerAppTypeAndLanguageAndReadBackAfterARestart() {
        AppProperties appProperties = AppProperties.getInstance();
        // setDateOnlyForTests yields an Event with only a date, so the wiki id and the title are
        // set by hand.
        Event event = Event.setDateOnlyForTests(new HistoryDate(1717, 7, 17));
        event.setWikiId("Water Music");
        event.setTitle("Water Music");
        SummaryEvent summaryEvent = new SummaryEvent(new HistoryDate(1648, 10, 24), true, "The [[Peace of Westphalia]]", "1648", "Events");
        Bookmarks bookmarks = new Bookmarks();
        bookmarks.add(new TimelineBookmark(event, 120f));
        bookmarks.add(new TextBookmark(summaryEvent, 40, 2));
        bookmarks.add(new ChronologyBookmark(summaryEvent));
        new BookmarkService(new PreferenceService(appProperties), appProperties).saveBookmarks(bookmarks);
        // The key has the form all_bookmarks_<app type>_<language>, and the stored JSON opens with
        // the timeline list.
        String key = "all_bookmarks_" + VersionService.getAppType() + "_" + appProperties.getAppLanguage();
        assertTrue(PreferenceService.getPreferenceValue(key).startsWith("{\"timelineBookmarks\":[{"));

        List<Bookmark> loaded = loadAfterRestart(appProperties);

        // The three kinds come back as one list in date order: the 1648 text bookmark, the 1648
        // chronology bookmark, then the 1717 timeline bookmark.
        assertEquals("by date, each of its own kind", 3, loaded.size());
        assertEquals(2, ((TextBookmark) loaded.get(0)).getSection());
        assertEquals("1648", ((ChronologyBookmark) loaded.get(1)).getWikiId());
        TimelineBookmark timelineBookmark = (TimelineBookmark) loaded.get(2);
        assertEquals("Water Music", timelineBookmark.getWikiId());
        assertEquals(120f, timelineBookmark.getTimelinePositionY(), 0f);
        assertEquals(new HistoryDate(1717, 7, 17), timelineBookmark.getHistoryDate());

        // A stored timeline entry without a wiki id fails validation and is left out on load.
        PreferenceService.setPreferenceValue(key, "{\"timelineBookmarks\":[{\"title\":\"no wiki id\"}]}");
        assertTrue("an invalid bookmark is dropped", loadAfterRestart(appProperties).isEmpty());
        // Text that is not JSON makes loading return no bookmarks and resets the stored value to
        // the empty string.
        PreferenceService.setPreferenceValue(key, "not json");
        assertTrue(loadAfterRestart(appProperties).isEmpty());
        assertEquals("unreadable bookmarks are cleared", "", PreferenceService.getPreferenceValue(key));
    }

    /** A new service on newly read preferences, as after a new start. */
    private static List<Bookmark> loadAfterRestart(AppProperties appProperties) {
        return new BookmarkService(new PreferenceService(appProperties), appProperties).loadBookmarks().getAllBookmarks();
    }
}
