package com.obvara.android.munizapp.activity;

import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;

/**
 * Posted to apply geocoding results to the search view.
 */
class SuggestionsUpdateRunnable implements Runnable {
	
	final MapSelectLocationActivity activity;
	final ArrayList results;
	final SearchView searchView;
	
	SuggestionsUpdateRunnable(MapSelectLocationActivity a, ArrayList r, SearchView sv) {
		this.activity = a;
		this.results = r;
		this.searchView = sv;
	}

	@Override
	public void run() {
		
		// An empty result keeps the previous suggestions and addresses, so the two keep matching.
		if(!results.isEmpty()) {

			searchView.setSuggestionsAdapter(activity.
					createSuggestionAdapter(activity, results));

			searchView.getSuggestionsAdapter().notifyDataSetChanged();

			activity.suggestionAddresses = results;
		}
	}
}
