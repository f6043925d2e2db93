package com.obvara.android.munizapp.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the views of one report row so they are looked up once per inflated view.
 */
class RowHolder {
	
    final ReportsAdapter outer;

    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    TextView extraView;
    LinearLayout root;
    ImageView logoView;
    View itemView;

    RowHolder(ReportsAdapter adapter) {
        outer = adapter;
    }
}
