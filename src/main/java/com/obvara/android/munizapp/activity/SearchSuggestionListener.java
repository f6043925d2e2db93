/*
 * Turns a tap on a search suggestion into a submitted search. It reads the address text from
 * column 1 of the tapped row, records the row position on the activity and submits that text.
 */
package com.obvara.android.munizapp.activity;

import android.database.MatrixCursor;

import com.actionbarsherlock.widget.SearchView;

class SearchSuggestionListener implements SearchView.OnSuggestionListener {
	
	final MapSelectLocationActivity activity;
	
	SearchSuggestionListener(MapSelectLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSuggestionClick(int position) {

		//Perform query on address text selected
		final MatrixCursor cursor = (MatrixCursor)activity.searchView.getSuggestionsAdapter().getItem(position);
		final String suggestion = cursor.getString(1);
		// The submit shows the tapped suggestion.
		activity.selectedSuggestion = position;
		// The position must be stored before this call, because submitting runs
		// SearchQueryListener.onQueryTextSubmit, which reads selectedSuggestion and resets it to
		// 0.
		activity.searchView.setQuery(suggestion, true);

		activity.searchView.clearFocus();

		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}
}
