/*
 * Builds a fresh suggestion adapter from geocoded addresses and stores the same list on the
 * activity, so that a suggestion row's index maps to its address on submit.
 */
package com.obvara.android.munizapp.activity;

import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;

class SuggestionsUpdateRunnable implements Runnable {
	
	final MapSelectLocationActivity activity;
	final ArrayList results;
	final SearchView searchView;
	
	SuggestionsUpdateRunnable(MapSelectLocationActivity activity, ArrayList results, SearchView searchView) {
		this.activity = activity;
		this.results = results;
		this.searchView = searchView;
	}

	@Override
	public void run() {
		
		// An empty result list leaves the previous adapter and addresses untouched.
		if(!results.isEmpty()) {

			searchView.setSuggestionsAdapter(activity.
					createSuggestionAdapter(activity, results));

			searchView.getSuggestionsAdapter().notifyDataSetChanged();

			activity.suggestionAddresses = results;
		}
	}
}
