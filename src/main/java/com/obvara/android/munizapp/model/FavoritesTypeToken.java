/*
 * Gson type token for a String-to-Integer HashMap, used by BrandList to parse stored favorite
 * click counts.
 */
package com.obvara.android.munizapp.model;

import java.util.HashMap;

class FavoritesTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, Integer>> {
	
	final BrandList brandList;
	
	FavoritesTypeToken(BrandList brandList) {
		this.brandList = brandList;
	}
}
