package com.obvara.android.munizapp.fragment;

/**
 * Implemented by the activity that hosts SettingsFragment. Positions follow the order of the
 * options array.
 */
public interface OptionSelectListener {

	/**
	 * When user selects an option from the SettingsFragment
	 * 
	 * @param position
	 *            The position of the option the user wants to apply
	 */
	public void onOptionSelected(int position);
}
