/*
 * Passes each connectivity broadcast on to the activity as one flag, true unless the broadcast
 * marks no connectivity.
 */
package com.obvara.android.munizapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Tells MainActivity's listeners whether a data connection is available whenever connectivity
 * changes.
 */
class ConnectivityReceiver extends BroadcastReceiver {

	final MainActivity activity;

	ConnectivityReceiver(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as false, so such a broadcast reports a connection.
		boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		activity.notifyConnectivityChanged(!noConnection);
	}
}
