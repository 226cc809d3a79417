/*
 * Turns the AppCompat SearchView into a search box whose suggestions come from a
 * QuicksearchAdapter over events, phases, themes and summary events, shown in the view's inner
 * auto-complete query field. Both constructors run initialize, which finds that field and attaches
 * the adapter. getSearchView takes the view from a menu item and wires it to the activity. Opening
 * search reports the click, typing filters the adapter, tapping a suggestion opens that entity,
 * and submitting opens the first match if one exists. setSuggestionsAdapter is a no-op, so cursor
 * adapters handed to it are dropped.
 */
package ixmetec.chronicbrowser.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

import ixmetec.chronicbrowser.InteractActivityNew;
import ixmetec.chronicbrowser.R;
import ixmetec.chronicbrowser.model.HistoryData;
import ixmetec.chronicbrowser.worldmap.MapData;

public class ArrayAdapterSearchView extends SearchView {

    private SearchAutoComplete mSearchAutoComplete;
    private Context context;
    private QuicksearchAdapter quicksearchAdapter;
    public QuicksearchAdapter getQuicksearchAdapter() {
        return quicksearchAdapter;
    }

    public ArrayAdapterSearchView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public void initialize() {
        // This is the query field inside SearchView's own layout. setAdapter, setText and
        // setOnItemClickListener all act on it, so they need initialize to have run first.
        mSearchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
        // The returned instance is discarded; the call only precedes the read of MapData.getThemes
        // on the next line.
        MapData.getInstance();
        // The adapter is built once per view from the data available at construction time.
        quicksearchAdapter = new QuicksearchAdapter(context, HistoryData.getEvents(), HistoryData.getPhases(), MapData.getThemes(),HistoryData.getSummaryEvents());
        setAdapter(quicksearchAdapter);
    }

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        mSearchAutoComplete.setOnItemClickListener(onItemClickListener);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        mSearchAutoComplete.setAdapter(adapter);
    }

    public void setText(String text) {
        mSearchAutoComplete.setText(text);
    }

    @Override
    public void setSuggestionsAdapter(CursorAdapter adapter) {
        // don't let anyone touch this
    }



    public static ArrayAdapterSearchView getSearchView(MenuItem searchItem, InteractActivityNew interactActivityNew) {
        // The menu item's action view must be an ArrayAdapterSearchView, or the cast throws
        // ClassCastException.
        final ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) searchItem.getActionView();
        QuicksearchAdapter quicksearchAdapter = searchView.getQuicksearchAdapter();
        quicksearchAdapter.setInteractActivityNew(interactActivityNew);
        searchView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key event to normal handling.
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("setOnSearchClickListener");
                interactActivityNew.quickSearchClicked();
            }
        });


        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in the same adapter that supplies the suggestion rows,
                // so it matches the list currently shown.
                HistoryEntityMarked historyEntityMarked = quicksearchAdapter.getItem(position);
                interactActivityNew.quickSearchItemClicked(historyEntityMarked.getHistoryEntity());
            }
        });


        // Listener for user pressing enter or search button on the keyboard
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                // On submit, the first suggestion is opened; with no matches, only the focus is
                // cleared. Returning false lets SearchView run its own submit handling as well.
                if (quicksearchAdapter.getCount()>0) {
                    HistoryEntityMarked historyEntityMarked= quicksearchAdapter.getItem(0);
                    interactActivityNew.quickSearchItemClicked(historyEntityMarked.getHistoryEntity());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Android's Filter runs asynchronously, so getCount at submit time reflects the
                // last filter pass that has finished.
                quicksearchAdapter.getFilter().filter(s);
                return false;
            }
        });




        return searchView;
    }

}
