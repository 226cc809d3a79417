/*
 * Holds a history date and a title as a serializable bookmark; it is the base type of the other
 * bookmark kinds. It always reports the BASE type and is always valid. Equality compares only the
 * date and title, not the bookmark type.
 */
package ixmetec.chronicbrowser.bookmark;

import java.io.Serializable;
import java.util.Objects;

import ixmetec.chronicbrowser.historydate.HistoryDate;

public class Bookmark implements Serializable, BookmarkChecker {

    private HistoryDate historyDate;
    private String title;
    /**
     * Package-private, so classes in this package can change the BASE default.
     */
    BookmarkType bookmarkType = BookmarkType.BASE;

    public Bookmark(HistoryDate historyDate, String title) {
        this.historyDate = historyDate;
        this.title = title;
    }

    public HistoryDate getHistoryDate() {
        // Returns whatever the stored date's getDate() yields rather than the field itself, and
        // null when no date was given.
        if (historyDate == null) {
            return null;
        } else {
            return historyDate.getDate();
        }
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() is compared, a subclass instance never equals a plain Bookmark, even
        // with the same date and title.
        if (o == null || getClass() != o.getClass()) return false;
        Bookmark bookmark = (Bookmark) o;
        return Objects.equals(historyDate, bookmark.historyDate) &&
                Objects.equals(title, bookmark.title);
    }

    @Override
    public BookmarkType getBookmarkType() {
        return bookmarkType;
    }

    @Override
    public String toString() {
        return "Bookmark{" +
                "historyDate=" + historyDate +
                ", title='" + title + '\'' +
                ", bookmarkType=" + bookmarkType +
                '}';
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
