package com.obvara.android.munizapp.activity;

import com.obvara.android.munizapp.model.Brand;

/**
 * Allows activities to inform fragment when
 * loading is completed.
 */
public interface DataCallback {
	
	/**
	 * Callbacks from activities to a fragment about connectivity, the page shown and the chosen
	 * municipality.
	 */
	public void onConnectionStateChanged(boolean connected);
	public void showBrand(Brand brand);
	public void onViewPagerPageOpened(String pageTitle);
	public void onMunicipalitySelected(String municipalityId, Brand brand);
	public void reset();
}
