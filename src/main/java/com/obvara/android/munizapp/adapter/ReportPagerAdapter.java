/*
 * Serves a fixed list of fragments as MainActivity's tab pages, in list order. The
 * FragmentPagerAdapter base keeps created pages in the manager rather than destroying them.
 */
package com.obvara.android.munizapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.model.Named;

import java.util.ArrayList;

/**
 * Pages of MainActivity's report tabs; each page is titled with its fragment's name.
 */
public class ReportPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public ReportPagerAdapter(MainActivity activity, FragmentManager manager, ArrayList<Fragment> fragments) {
		super(manager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The cast means every fragment in the list must implement Named, or building a tab title
		// throws ClassCastException.
		return ((Named) fragments.get(position)).getName();
	}
}
