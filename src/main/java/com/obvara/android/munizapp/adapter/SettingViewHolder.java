/*
 * Caches the title view of one options row, stored as its tag.
 */
package com.obvara.android.munizapp.adapter;

import android.widget.TextView;

class SettingViewHolder {
	TextView titleView;
}
