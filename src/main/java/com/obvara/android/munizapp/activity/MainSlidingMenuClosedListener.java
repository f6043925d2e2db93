/*
 * When the sliding menu closes, scrolls the municipality list back to its first row so it starts
 * at the top next time. Nothing happens when the menu fragment or its view does not exist.
 */
package com.obvara.android.munizapp.activity;

import android.widget.ListView;

import com.obvara.android.munizapp.R;
import com.slidingmenu.lib.SlidingMenu;

class MainSlidingMenuClosedListener implements SlidingMenu.OnClosedListener {
	
	final MainActivity activity;
	
	MainSlidingMenuClosedListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClosed() {
		
		//Scroll municipality list view to first list element
		if(activity.slidingMenuFragment != null && activity.slidingMenuFragment.getView() != null) {
			final ListView municipalityView = (ListView)activity.slidingMenuFragment.getView().
					findViewById(R.id.lvMunicipality);
			municipalityView.setSelection(0);
		}
	}
}
