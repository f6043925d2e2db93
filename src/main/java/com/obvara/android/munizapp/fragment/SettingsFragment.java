/*
 * Shows a list of option strings passed in through the arguments and reports the tapped row's
 * position to the host activity. newInstance stores the array, onCreateView puts it into an
 * OptionsAdapter, and OptionClickListener forwards each tap to optionListener, which onAttach
 * takes from the activity.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.adapter.OptionsAdapter;

public class SettingsFragment extends BaseFragment {

	private String[] options;

	/**
	 * Package-private so OptionClickListener can call it.
	 */
	OptionSelectListener optionListener;

	public static SettingsFragment newInstance(String[] options) {
		SettingsFragment fragment = new SettingsFragment();

		Bundle args = new Bundle();
		args.putStringArray("com.obvara.android.munizapp.ARG_OPTIONS", options);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that is not an OptionSelectListener is only logged, and optionListener then
			// stays null.
			optionListener = (OptionSelectListener) activity;
		} catch (ClassCastException e) {
            log.error("onAttach", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, null);

		this.options = getArguments().getStringArray("com.obvara.android.munizapp.ARG_OPTIONS");
		ListView optionsList = (ListView) rootView
				.findViewById(R.id.lvOptionsList);
		optionsList.setAdapter(new OptionsAdapter(getActivity(), options));
		// The listener holds this fragment and reads optionListener at tap time, so it sees
		// whatever onAttach set.
		optionsList.setOnItemClickListener(new OptionClickListener(this));
		
		return rootView;
	}
}
