/*
 * Keeps the visited views in order as a stack of bookmarks: rememberView pushes one, getLast peeks
 * at the newest, and removeLast pops it. hasHistory should be checked before getLast or
 * removeLast, because both throw IndexOutOfBoundsException on an empty list. The bookmark list
 * adapter clears this history before jumping to a bookmark.
 */
package ixmetec.chronicbrowser.bookmark;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccessHistoryService {

    private List<Bookmark> accessHistory = new ArrayList<>();

    public boolean hasHistory() {
        Log.d("AccessHistoryService hasHistory", accessHistory + "");
        return !accessHistory.isEmpty();
    }

    public void clearHistory() {
        accessHistory.clear();
    }

    public Bookmark getLast() {
        Log.d("AccessHistoryService hasHistory", accessHistory + "");
        // Returns the most recently remembered bookmark without removing it.
        return accessHistory.get(accessHistory.size() - 1);
    }

    public void removeLast() {
        Log.d("AccessHistoryService removeLast", accessHistory + "");
        accessHistory.remove(accessHistory.size() - 1);
    }

    public void rememberView(final Bookmark bookmark) {
        Log.d("AccessHistoryService rememberView", accessHistory + "");
        accessHistory.add(bookmark);
    }
}
