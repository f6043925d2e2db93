/*
 * Caches a menu row's title view and, for brand rows only, its logo view.
 */
package com.obvara.android.munizapp.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class SlidingMenuViewHolder {
	TextView titleView;
	ImageView logoView;
}
