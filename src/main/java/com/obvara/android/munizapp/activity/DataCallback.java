package com.obvara.android.munizapp.activity;

import com.obvara.android.munizapp.model.Brand;

/**
 * Allows activities to inform fragment when
 * loading is completed.
 */
public interface DataCallback {
	
	/**
	 * Callbacks from activities to a fragment about loading state and what to show.
	 */
	public void setLoading(boolean loading);
	public void showBrand(Brand brand);
	public void showMessage(String message);
	public void showMessageForBrand(String message, Brand brand);
	public void reset();
}
