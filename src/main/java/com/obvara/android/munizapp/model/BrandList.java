package com.obvara.android.munizapp.model;

import android.content.Context;
import android.text.TextUtils;

import app.logging.core.Log;

import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * BrandList is List of brands objects. To be general list for both
 * brands and municipalities.
 */
public class BrandList extends BaseModel implements Iterable<Brand> {
	
	private static final long serialVersionUID = -5403007258840885785L;
	
	private ArrayList<Brand> brands;
	
	public BrandList() {
		brands = new ArrayList<Brand>();
	}
	
	public BrandList(ArrayList<Brand> brands) {
		this.brands = brands;
	}
	
	/**
	 * Linear search; returns the first match or null.
	 */
	public Brand findById(int id) {
		
		Iterator<Brand> iter = brands.iterator();
		
		while(iter.hasNext()) {
			
			Brand b = iter.next();
			
			if(b.getBrandId() == id) {
				
				return b;
			}
		}
		
		return null;
	}

	public ArrayList<Brand> getBrands() {
		return brands;
	}
	
	/**
	 * Returns up to count brands ordered by stored click count, or null when no click data exists.
	 */
	public ArrayList<Brand> getFavoriteBrands(Context context, int count) {
		
		final ArrayList<Brand> favorites = new ArrayList<Brand>();
		
		final String json = PreferencesHelper.getFavoriteClickCounts(context);
		final Log logger = Log.getLog("getFavoriteBrands");
		
		//Get map of click counts from json
		final com.google.gson.Gson gson = new com.google.gson.Gson();
		
		//Sort map by descending click counts
		final Map<String, Integer> clicks = AppUtils.sortByValueDescending(
				(Map)gson.fromJson(json, new FavoritesTypeToken(this).getType()));
		
		//If not null loop through it and get first count elements
		if(clicks != null) {
			
			int i = 0;
			
			final Set<Entry<String, Integer>> set = clicks.entrySet();
			Iterator<Entry<String, Integer>> iter = set.iterator();
			
			while(iter.hasNext()) {
				
				Entry<String, Integer> e = iter.next();
				
				String key = e.getKey();
				
				//Find brand by id and add it to brand list
				
				Iterator<Brand> iterBrand = brands.iterator();
				
				while(iterBrand.hasNext()) {
					
					Brand b = iterBrand.next();
					
					// Map keys are ids stored as strings, so the brand id is turned into text for
					// the match.
					if(TextUtils.equals(key, Integer.toString(b.getBrandId()))) {
						
						i = i + 1;
						favorites.add(b);
						logger.debug("Found match for id: " + i + " name: " + b.getName());
					}
				}
				
				// Checked after each key, so several brands with one id can push the list past
				// count.
				if(i >= count) {
					break;
				}
			}
		}
		else {
			
			//If preferred brands click counts are null just return
			//as null as well.
			return null;
		}
		
		return favorites;
	}

	@Override
	public Iterator<Brand> iterator() {
		return brands.iterator();
	}
	
	@Override
	public String toString() {
		
		Iterator<Brand> iter = brands.iterator();
		
		String s = "";
		
		while(iter.hasNext()) {
			
			Brand b = iter.next();
			s = s + b.getName() + "; ";
		}
		
		return s;
	}
}
