package ixmetec.chronicbrowser.bookmark;

/**
 * What is asked of a stored bookmark before it is shown: its type, and whether it still holds
 * what it needs to be restored.
 */
public interface BookmarkChecker {
    BookmarkType getBookmarkType();

    boolean isValid();
}
