package com.obvara.android.munizapp.model;

import android.widget.TextView;

/**
 * Holder storage object which stores the text view of a list row.
 */
public class ViewHolder {
	
	/**
	 * Caches the row text view so a recycled row need not look it up again.
	 */
	public TextView textView;
}
