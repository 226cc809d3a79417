/*
 * Holds bookmarks in one list per kind and offers add, remove and a merged, date-sorted view. add
 * and remove pick the list by runtime type, falling back to the general list for any other
 * Bookmark subclass. This collection is what BookmarkService turns into and out of JSON.
 */
package ixmetec.chronicbrowser.bookmark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public class Bookmarks implements Serializable {
    private List<TimelineBookmark> timelineBookmarks = new ArrayList<>();
    private List<WorldmapBookmark> worldmapBookmarks = new ArrayList<>();
    private List<TextBookmark> textBookmarks = new ArrayList<>();
    private List<ChronologyBookmark> chronologyBookmarks = new ArrayList<>();
    private List<Bookmark> otherBookmarks = new ArrayList<>();

    /**
     * A null argument matches no instanceof test and is ignored; removal goes through the chosen
     * list's equals-based remove.
     */
    public void remove(Bookmark bookmark){
        if (bookmark instanceof TimelineBookmark){
            timelineBookmarks.remove(bookmark);
        } else if (bookmark instanceof WorldmapBookmark){
            worldmapBookmarks.remove(bookmark);
        } else if (bookmark instanceof TextBookmark){
            textBookmarks.remove(bookmark);
        } else if (bookmark instanceof ChronologyBookmark){
            chronologyBookmarks.remove(bookmark);
        } else if (bookmark instanceof Bookmark){
            otherBookmarks.remove(bookmark);
        }
    }

    public void add(Bookmark bookmark){
        if (bookmark instanceof TimelineBookmark){
            timelineBookmarks.add((TimelineBookmark)bookmark);
        } else if (bookmark instanceof WorldmapBookmark){
            worldmapBookmarks.add((WorldmapBookmark)bookmark);
        } else if (bookmark instanceof TextBookmark){
            textBookmarks.add((TextBookmark)bookmark);
        } else if (bookmark instanceof ChronologyBookmark){
            chronologyBookmarks.add((ChronologyBookmark)bookmark);
        } else if (bookmark instanceof Bookmark){
            otherBookmarks.add(bookmark);
        }
    }

    /**
     * Builds a new list on each call, so changes to it do not reach the stored lists. Dated
     * bookmarks come first in HistoryDate order and undated ones last. The sort is stable, so ties
     * keep the concatenation order: timeline, worldmap, text, chronology, other.
     */
    public List<Bookmark> getAllBookmarks(){
        List<Bookmark> allBookmarks = new ArrayList<>();
        allBookmarks.addAll(timelineBookmarks);
        allBookmarks.addAll(worldmapBookmarks);
        allBookmarks.addAll(textBookmarks);
        allBookmarks.addAll(chronologyBookmarks);
        allBookmarks.addAll(otherBookmarks);

        // bookmarks without a date go to the end
        Collections.sort(allBookmarks, (o1, o2) -> {
            HistoryDate date1 = o1.getHistoryDate();
            HistoryDate date2 = o2.getHistoryDate();
            // E.g. comparing an undated bookmark with a dated one gives 1, which puts the undated
            // one after.
            if (date1 == null) {
                return date2 == null ? 0 : 1;
            } else if (date2 == null) {
                return -1;
            } else
                return date1.compareTo(date2);
        });
        return allBookmarks;
    }
}
