/*
 * Shows the saved bookmarks in a list and lets the user add the current view as a bookmark or
 * close the dialog. The collection is loaded once in the constructor and kept in a field. Each add
 * or remove changes that copy, saves it through BookmarkService and then reloads the adapter from
 * it, so the list shown mirrors what was last saved.
 */
package ixmetec.chronicbrowser.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import ixmetec.chronicbrowser.AppProperties;
import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.helpers.ResourceHelper;
import ixmetec.chronicbrowser.historydate.DateFormatterService;

public class BookmarksDialog extends Dialog {

    private final InteractActivityNew interactivity;
    private Bookmarks bookmarks;
    private final Button closeButton;
    private final Button addBookmarkButton;
    private final BookmarkListAdapter bookmarkListAdapter;
    private BookmarkService bookmarkService;

    public BookmarksDialog(Context _activity, BookmarkService bookmarkService, AppProperties _appProperties, DateFormatterService dateFormatterService, AccessHistoryService accessHistoryService) {
        super(_activity);
        // The context must be an InteractActivityNew, because the add button asks it for the
        // current view; any other context fails this cast.
        interactivity = (InteractActivityNew) _activity;
        this.bookmarkService = bookmarkService;

        // The layout has to be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.bookmarkdialog);
        bookmarks = getBookmarks();
        List<Bookmark> bookmarkEntries = bookmarks.getAllBookmarks();

        ListView lv = (ListView) findViewById(R.id.bookmarks_list);

        bookmarkListAdapter = new BookmarkListAdapter(
                _activity, this,
                R.layout.bookmark_list_row, bookmarkEntries, _appProperties.getImagesPath(), dateFormatterService, accessHistoryService, _appProperties);
        lv.setAdapter(bookmarkListAdapter);

        addBookmarkButton = (Button) this.findViewById(R.id.add_bookmark);
        closeButton = (Button) this.findViewById(R.id.bookmarks_close);

        setAddButtons(_activity, bookmarkService, _appProperties, bookmarkListAdapter);
        setCloseButtons(_activity, _appProperties);
    }

    private void setAddButtons(Context activity, BookmarkService bookmarkService, AppProperties _appProperties, BookmarkListAdapter bookmarkListAdapter) {
        // The label comes from a string resource named by language; e.g. language en looks up
        // lesezeichenerstellen_en.
        String addBookmarkText = ResourceHelper.getStringResourceByName(activity,
                "lesezeichenerstellen_" + _appProperties.getAppLanguage());
        addBookmarkButton.setText(addBookmarkText);

        addBookmarkButton.setOnClickListener(view -> {
            Bookmark bookmark = interactivity.getCurrentViewAsBookmark();
            // getCurrentViewAsBookmark may give null; then nothing is stored, but the list is
            // still refreshed.
            if (bookmark != null) {
                bookmarks.add(bookmark);
                bookmarkService.saveBookmarks(bookmarks);
                
            }
            refreshBookmarkList(bookmarkListAdapter);
        });
    }

    private void setCloseButtons(Context activity, AppProperties _appProperties) {
        String okButtonText = ResourceHelper.getStringResourceByName(activity,
                "searchclose_" + _appProperties.getAppLanguage());
        closeButton.setText(okButtonText);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the adapter's whole content with a fresh merged, date-sorted list from the
     * collection rather than patching single rows.
     */
    private void refreshBookmarkList(BookmarkListAdapter bookmarkListAdapter) {
        bookmarkListAdapter.clear();
        bookmarkListAdapter.addAll(bookmarks.getAllBookmarks());

        bookmarkListAdapter.notifyDataSetChanged();
    }


    private Bookmarks getBookmarks() {
        return bookmarkService.loadBookmarks();
    }

    /**
     * Package-private; the adapter is handed this dialog in the constructor. It removes from the
     * in-memory collection, persists, and redraws, in that order.
     */
    void removeBookmark(Bookmark bookmark) {
        bookmarks.remove(bookmark);
        bookmarkService.saveBookmarks(bookmarks);
        refreshBookmarkList(bookmarkListAdapter);
    }
}
