/*
 * Click handler that checks connectivity first. With no network it shows an error dialog under a
 * fixed tag and collapses the search view. With a connection the click does nothing.
 */
package com.obvara.android.munizapp.activity;

import android.view.View;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.util.AppUtils;

class NetworkErrorClickListener implements View.OnClickListener {
	
	final MapSelectLocationActivity activity;
	
	NetworkErrorClickListener(MapSelectLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		/**
		 * Show custom alert dialog in case of no internet
		 * connection and close search view.
		 */

		if(!AppUtils.isNetworkConnected(activity)) {

			AppUtils.showDialogFragment(activity.getString(R.string.label_app_name), 
					activity.getString(R.string.err_network_message), 
					activity.getSupportFragmentManager(), 
					"com.obvara.android.munizapp.activity.TAG_NETWORK_ERROR_DIALOG", false, true);

			// Collapsing the search view stops the user from typing queries that would need the
			// network to geocode.
			activity.searchView.setIconified(true);
		}
	}
}
