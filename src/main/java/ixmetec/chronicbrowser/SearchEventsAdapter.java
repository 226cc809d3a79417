/*
 * An ArrayAdapter of SearchResult items, built on the given text view resource and adding no
 * behavior.
 */
package ixmetec.chronicbrowser;

import android.content.Context;
import android.widget.ArrayAdapter;

import ixmetec.chronicbrowser.search.SearchResult;

public class SearchEventsAdapter extends ArrayAdapter<SearchResult> 
{
	public SearchEventsAdapter(Context context, int textViewResourceId) 
    {
		super(context, textViewResourceId);
    }
}
