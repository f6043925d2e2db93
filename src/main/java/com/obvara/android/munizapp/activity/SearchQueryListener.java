package com.obvara.android.munizapp.activity;

import android.database.MatrixCursor;
import android.location.Geocoder;

import com.actionbarsherlock.widget.SearchView;
import com.obvara.android.munizapp.fragment.LocationFragment;

class SearchQueryListener implements SearchView.OnQueryTextListener {
	
	final MapSelectLocationActivity activity;
	final Geocoder geocoder;
	
	SearchQueryListener(MapSelectLocationActivity activity, Geocoder geocoder) {
		this.activity = activity;
		this.geocoder = geocoder;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		
		activity.logger.debug("onQueryTextChange");
		// Each keystroke starts a geocoding lookup; returning false keeps the default search view
		// behaviour.
		activity.geocodeQuery(activity.searchView, geocoder, newText);
		
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		
		activity.logger.warn("onQueryTextSubmit");
		
		/** 
		 * Hide keyboard and remove focus from search view.
		 */

		activity.searchView.clearFocus();

		/**
		 * Use the tapped suggestion, else the first, and its text as the
		 * selected location.
		 */

		if(activity.searchView.getSuggestionsAdapter() != null && 
				activity.suggestionAddresses != null) {

			// The suggestion row is assumed to line up with the stored address of the same index.
			final int selected = activity.selectedSuggestion;
			activity.selectedSuggestion = 0;
			final MatrixCursor suggestionCursor = (MatrixCursor)activity.
					searchView.getSuggestionsAdapter().getItem(selected);

			// Column 1 of the suggestion cursor holds the display text.
			final String suggestion = suggestionCursor.getString(1);

			final LocationFragment locFragment = (LocationFragment)activity.getSupportFragmentManager().
					findFragmentByTag("com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");

			if(locFragment != null) {

				locFragment.showAddress(activity.suggestionAddresses.get(selected), suggestion);
				activity.latestAddress = suggestion;
			}
		}

		// Returning true marks the submit as handled, so no search intent is sent.
		return true;
	}
}
