/*
 * Builds one ImageFragment per ImageUrls entry, in list order, handing it only the optimized image
 * URL. The page count is the list size.
 */
package com.obvara.android.munizapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvara.android.munizapp.fragment.ImageFragment;
import com.obvara.android.munizapp.model.ImageUrls;

import java.util.ArrayList;

/**
 * One page per photo of a report, showing its optimized image.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<ImageUrls> images;

	public GalleryPagerAdapter(FragmentManager manager, ArrayList<ImageUrls> images) {
		super(manager);
		this.images = images;
	}

	@Override
	public Fragment getItem(int position) {
		// The state adapter may destroy pages that are off screen, so getItem can be called again
		// for the same position.
		return ImageFragment.newInstance(images.get(position).getOptimized());
	}

	@Override
	public int getCount() {
		return images.size();
	}
}
