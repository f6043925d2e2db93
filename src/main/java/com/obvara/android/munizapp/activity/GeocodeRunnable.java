/*
 * Looks up as many as 20 addresses that match the typed query inside a box around the selected
 * municipality's location. The box is built by boundsAround with 200.0. The results go to the
 * activity to be shown as search suggestions.
 */
package com.obvara.android.munizapp.activity;

import android.location.Address;
import android.location.Geocoder;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvara.android.munizapp.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class GeocodeRunnable implements Runnable {
	
	final MapSelectLocationActivity activity;
	final Geocoder geocoder;
	final SearchView searchView;
	final String query;
	
	GeocodeRunnable(MapSelectLocationActivity activity, Geocoder geocoder, String query, SearchView searchView) {
		this.activity = activity;
		this.geocoder = geocoder;
		this.query  = query;
		this.searchView = searchView;
	}

	@Override
	public void run() {

		List<Address> results = null;

		try {

			//Get bounding box around municipality location
			final LatLngBounds llb = AppUtils.
					boundsAround(activity.municipality.getLocation(), 200.0);

			//Bounding box order is sw, ne
			results = geocoder.getFromLocationName(query, 20, 
					llb.southwest.latitude, llb.southwest.longitude, 
					llb.northeast.latitude, llb.northeast.longitude);

			activity.logger.debug("Retrieved total " + results.size() + " addresses");

			//Show retrieved results
			activity.showSuggestions(searchView, (ArrayList<Address>)results);

		} 
		catch (IOException e) {

			// On an IOException, such as a failed geocoder lookup, the error is logged and
			// showSuggestions is not called, so no new suggestions appear for this query.
			activity.logger.error("onQueryTextChange", e);
		}
	}
}
