package com.obvara.android.munizapp.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.fragment.MapFragment;

/**
 * Shows MapFragment for an issue list and municipality registry, and listens for connectivity
 * changes while the activity exists.
 */
public class MapActivity extends BaseActivity {
	/* The location fragment container */
	MapFragment locationFragment;
	// creates an instance of the BroadcastReceiver
	private BroadcastReceiver networkReceiver = new MapConnectivityReceiver(this);

	private void showLocationFragment(IssueList reportList,
			BrandList municipalityRegistry) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft;

		locationFragment = (MapFragment) fm
				.findFragmentByTag("com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");

		// A fragment restored under this tag is kept instead of a new one being created.
		if (locationFragment != null) {
			// Do nothing
		} else {

			ft = fm.beginTransaction();
			// EXTRA_IS_CALLED_FROM_REPORT_DETAIL defaults to false when absent.
			locationFragment = MapFragment.newInstance(
					reportList,
					municipalityRegistry,
					getIntent().getBooleanExtra(
							"com.obvara.android.munizapp.fragment.EXTRA_IS_CALLED_FROM_REPORT_DETAIL", false));

			ft.add(R.id.flReportContainer, locationFragment,
					"com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");
			ft.commitAllowingStateLoss();

		}
	}

	@Override
	public void finish() {
		MapFragment fragment = (MapFragment) getSupportFragmentManager()
				.findFragmentByTag("com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");
		// Result code 4444 tells the caller a vote took place. Otherwise the result is RESULT_OK.
		setResult((fragment.isVoted()) ? 4444 : RESULT_OK);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the action bar
		// call the custom actionbar icon
		ActionBar actionbar = getSupportActionBar();
		actionbar.setIcon(R.drawable.ic_actionbar_munizapp);
		// reference the activity layout
		setContentView(R.layout.activity_report_layout);

		// set the action bar properties
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);

		// retrieves the Intent referencing the method that started it
		// for the purpose of retrieving the data bundle
		Intent intent = getIntent();
		// Both EXTRA_REPORT and EXTRA_BRANDS are read from these extras.
		Bundle extras = intent.getExtras();

		IssueList reportList = (IssueList) extras
				.getSerializable("com.obvara.android.munizapp.fragment.EXTRA_REPORT");

		BrandList municipalityRegistry = (BrandList) extras
				.getSerializable("com.obvara.android.munizapp.fragment.EXTRA_BRANDS");

		// if method started from a Report detail we should display the name
		// of the municipality pull the municipality details from the registry
		// using the municipalityIDs
		if (getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_IS_CALLED_FROM_REPORT_DETAIL")) {

			// The title is the name of the first issue's municipality, looked up in the registry
			// by id.
			actionbar.setTitle(municipalityRegistry.findById(
					reportList.getIssues().get(0).getMunicipalityId())
					.getName());
		} else {
			actionbar.setTitle(getString(R.string.title_closest_reports));
		}

		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Show the location fragment
		showLocationFragment(reportList, municipalityRegistry);
		// starts/initializes the BroadcastReceiver
		registerReceiver(networkReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	protected void onDestroy() {
		// unregisters(close) the BroadcastReceiver
		super.onDestroy();
		if (networkReceiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(networkReceiver);
		}
	}
	// Handle action bar events
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation goes through finish so the vote result code is set.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	
}
