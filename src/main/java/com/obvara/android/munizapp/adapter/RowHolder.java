/*
 * Caches the views of one report row together with the reports adapter it was created for.
 */
package com.obvara.android.munizapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class RowHolder {
	
    final ReportsAdapter adapter;

    TextView titleView;
    TextView subtitleView;
    TextView timeView;
    TextView statusView;
    LinearLayout municipalityLayout;
    ImageView logoView;
    View itemView;

    RowHolder(ReportsAdapter adapter) {
        this.adapter = adapter;
    }
}
