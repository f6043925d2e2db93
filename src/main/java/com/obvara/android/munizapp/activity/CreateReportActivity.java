/*
 * Hosts the report-creation screen. onCreate prepares the session, sets up the action bar and
 * reads an optional product type, category and municipality from the intent, then hands them to a
 * report fragment added once under a fixed tag. The send action finds that fragment by the same
 * tag and asks it to validate and submit, but only while the network is connected. The fragment's
 * data-ready callback marks the report as submitted, and finish returns that flag to the caller.
 */
package com.obvara.android.munizapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.Category;
import com.obvara.android.munizapp.model.ProductType;
import com.obvara.android.munizapp.fragment.CreateReportFragment;
import com.obvara.android.munizapp.fragment.Refreshable;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.LocationWatcher;

public class CreateReportActivity extends BaseActivity implements Refreshable {
		
	/**
	 * Stays false until onDataReady is called, so a caller sees false when the screen is left
	 * without a completed submission.
	 */
	private boolean reportSubmitted;	

	private void showReportFragment(ProductType type, Category category, Brand municipality) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft;

		// Skipped when a fragment with this tag already exists, such as one restored after
		// rotation, so the form is not duplicated.
		if (fm.findFragmentByTag("com.obvara.android.munizapp.activity.TAG_CREATE_REPORT_FRAGMENT") == null) {

			ft = fm.beginTransaction();
			CreateReportFragment reportFragment = CreateReportFragment
					.newInstance(type, category, municipality);
			ft.add(R.id.flReportContainer, reportFragment,
					"com.obvara.android.munizapp.activity.TAG_CREATE_REPORT_FRAGMENT");
			ft.commit();
		}
	}

	/**
	 * Returns the inherited session field typed as a LocationWatcher; onCreate calls initSession
	 * before the fragment is added.
	 */
	public LocationWatcher getLocationWatcher() {
		return session;
	}

	@Override
	public void onDataReady() {
		reportSubmitted = true;
	}

	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("com.obvara.android.munizapp.activity.EXTRA_IS_REPORT_SUBMITTED", reportSubmitted);
		// The result code is RESULT_OK in every case, including Up and back navigation, so callers
		// must read the submitted extra to tell whether a report was sent.
		setResult(RESULT_OK, i);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initialize application data
		initSession();
		// call the custom actionbar icon
		getSupportActionBar().setIcon(R.drawable.ic_actionbar_munizapp);
		// sets the activity view for Create/Report A Problem
		setContentView(R.layout.activity_report_layout);
		// set the action bar properties
		ActionBar actionbar = getSupportActionBar();
		// set the navigation mode
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);

		// Each extra is optional; a missing one becomes null and is passed to the fragment as
		// null.
		ProductType type = (getIntent().hasExtra("com.obvara.android.munizapp.activity.EXTRA_TYPE_OBJ")) ? (ProductType) getIntent()
				.getSerializableExtra("com.obvara.android.munizapp.activity.EXTRA_TYPE_OBJ") : null;
		Category category = (getIntent().hasExtra("com.obvara.android.munizapp.activity.EXTRA_CATEGORIES_OBJ")) ? (Category) getIntent()
				.getSerializableExtra("com.obvara.android.munizapp.activity.EXTRA_CATEGORIES_OBJ") : null;
		Brand municipality = (getIntent().hasExtra("com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY")) ? (Brand) getIntent()
				.getSerializableExtra("com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY") : null;

		if (type != null) {
			actionbar.setTitle(type.getType());
		} else {
			// Set the title
			actionbar.setTitle(getString(R.string.title_new_report));

		}

		//execute createReport fragment
		showReportFragment(type, category, municipality);

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Item id 5732 is matched in onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS keeps the send
		// icon on the bar rather than in the overflow.
		com.actionbarsherlock.view.MenuItem sendIcon = menu.add(0, 5732, 1002, getString(R.string.menu_send_report));
		sendIcon.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		sendIcon.setIcon(R.drawable.ic_actionbar_send);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow enabled in onCreate arrives as android.R.id.home and goes through finish,
		// so the submitted flag is still returned.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case 5732:
			// Without a connection the fragment is not touched and a network error dialog is
			// shown; with a connection but no fragment under the tag, the tap does nothing. Either
			// way the item counts as handled.
			if (AppUtils.isNetworkConnected(this)) {
				if (getSupportFragmentManager().findFragmentByTag(
						"com.obvara.android.munizapp.activity.TAG_CREATE_REPORT_FRAGMENT") != null) {
					// validates the fields before submission
					((CreateReportFragment) getSupportFragmentManager().findFragmentByTag(
							"com.obvara.android.munizapp.activity.TAG_CREATE_REPORT_FRAGMENT")).validateAndSubmit();
				}
			} else {
				AppUtils.showDialogFragment(getString(R.string.err_network_dialog_title), getString(R.string.err_network_message), 
						getSupportFragmentManager(), "com.obvara.android.munizapp.util.TAG_NETWORK_ERROR_DIALOG", false, true);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
