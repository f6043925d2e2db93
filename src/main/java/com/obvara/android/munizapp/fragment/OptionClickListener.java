/*
 * Forwards a tap on a settings list row to the owning SettingsFragment's optionListener, passing
 * only the row's position, so a null listener fails here.
 */
package com.obvara.android.munizapp.fragment;

import android.view.View;
import android.widget.AdapterView;

class OptionClickListener implements AdapterView.OnItemClickListener {

	final SettingsFragment owner;

	OptionClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		owner.optionListener.onOptionSelected(position);
	}

}
