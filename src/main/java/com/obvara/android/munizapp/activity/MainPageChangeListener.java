package com.obvara.android.munizapp.activity;

import android.support.v4.view.ViewPager;

class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	
	final MainActivity activity;
	
	MainPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageSelected(int position) {
		
		//Make sure my reports screen has not been opened
		if(!activity.myReportsVisible) {
			
			//Update action bar for tabs
			activity.getSupportActionBar().setSelectedNavigationItem(position);
			
			//Inform all registered listeners about new tab selected
			activity.notifyPageOpened(activity.viewPager.getAdapter().
					getPageTitle(position).toString());
		}
	}
}
