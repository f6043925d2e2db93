package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BrandList;

/**
 * Callback for BrandsRequest. onBrandsLoaded() is called when a new brand list is
 * downloaded from the server. onBrandsFailed is called when a download fails
 * for any reason.
 */
public interface BrandsCallback {

	/**
	 * Receives the parsed brand list; it is never null when called from BrandsRequest.
	 */
	void onBrandsLoaded(BrandList brands);

	/**
	 * Receives either the server's validation result or a client-made result with code 2.
	 */
	void onBrandsFailed(ApiResult error);
}
