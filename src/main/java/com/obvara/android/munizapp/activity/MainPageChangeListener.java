package com.obvara.android.munizapp.activity;

import android.support.v4.view.bu;

class MainPageChangeListener extends bu {
	
	final MainActivity activity;
	
	MainPageChangeListener(MainActivity a) {
		this.activity = a;
	}
	
	@Override
	public void a(int position) {
		
		//Make sure my reports screen has not been opened
		if(!activity.myReportsVisible) {
			
			//Update action bar for tabs
			activity.getSupportActionBar().setSelectedNavigationItem(position);
			
			//Inform all registered listeners about new tab selected
			activity.notifyListenersWithId(activity.viewPager.getAdapter().
					getPageTitle(position).toString());
		}
	}
}
