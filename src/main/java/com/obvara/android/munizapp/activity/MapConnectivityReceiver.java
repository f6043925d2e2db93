package com.obvara.android.munizapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class MapConnectivityReceiver extends BroadcastReceiver {
	
	/**
	 * Activity on which receiver will be
	 * registered and will notify about 
	 * data connectivity changes.
	 */
	final MapActivity activity;
	
	MapConnectivityReceiver(MapActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The extra is true when there is no connection; it is inverted so the listener gets true
		// for connected.
		boolean noConnection = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		activity.locationFragment.showConnectionStatus(!noConnection);
	}
}
