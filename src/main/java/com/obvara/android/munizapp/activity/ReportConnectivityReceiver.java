/*
 * Receives connectivity broadcasts and shows or hides the report screen's data error layout,
 * filling its message whenever the connection is lost.
 */
package com.obvara.android.munizapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.obvara.android.munizapp.R;

class ReportConnectivityReceiver extends BroadcastReceiver {
	
	final ReportDetailActivity activity;
	
	/**
	 * Constructor which creates receiver
	 * and assigns receiver activity to
	 * activity passed in args.
	 * @param activity activity to assign to
	 */
	
	ReportConnectivityReceiver(ReportDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// When the extra is absent it defaults to false, so such a broadcast counts as connected
		// and hides the error layout.
		boolean noConnection = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		
		if(noConnection) {
			
			activity.dataErrorLayout.setVisibility(View.VISIBLE);
			activity.dataErrorMessage.setText(activity.getString(R.string.err_check_data_connection));
		}
		else {
			
			activity.dataErrorLayout.setVisibility(View.GONE);
		}
	}
}
