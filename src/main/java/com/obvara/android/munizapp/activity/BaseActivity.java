/*
 * Base activity that fixes the UI language in onCreate, brackets analytics tracking between
 * onStart and onStop, and stops and restarts location updates on a shared location watcher in
 * onPause and onResume. Subclasses get the watcher by calling initSession. Until then, and after
 * onDestroy clears it, the pause and resume hooks do no location work. The analytics tracker is
 * exposed through getTracker once onStart has run.
 */
package com.obvara.android.munizapp.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import app.logging.core.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.util.PreferencesHelper;
import com.obvara.android.munizapp.util.LocationWatcher;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends SherlockFragmentActivity {

	protected final Log logger = Log.getLog(this);
	protected Tracker tracker;
	protected LocationWatcher session;

	/** 
	 * Configures application language. If user has specified his
	 * language, use it. Otherwise use default device language, if
	 * application supports it. If not, use first language supported
	 * on application.
	 */

	private void configureLanguage() {

		// This block runs only while no language is stored, and it saves its choice, so later
		// launches reuse it even if the device language changes. Example: the device language is
		// de and the supported list lacks de, so the first supported entry is saved.
		if(PreferencesHelper.getPreferredLanguage(this) == null) {

			String deviceLang = Locale.getDefault().getLanguage();

			List<String> supLang = Arrays.asList(getResources().getStringArray(R.array.supported_languages));

			if(supLang.contains(deviceLang)) {

				PreferencesHelper.setPreferredLanguage(this, deviceLang);
			}
			else {

				PreferencesHelper.setPreferredLanguage(this, supLang.get(0));
			}
		}

		String lang = PreferencesHelper.getPreferredLanguage(this);

		if(lang != null) {

			Locale locale = new Locale(lang);
			// Changing both the default locale and the base context's resource configuration makes
			// strings and layouts loaded after this call use the chosen language.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, 
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	protected void initSession() {

		// The watcher is obtained with the application context rather than with this activity.
		session = LocationWatcher.getInstance(getApplicationContext());
	}

	public Tracker getTracker() {

		return tracker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		configureLanguage();

		logger.debug(getClass().getSimpleName() + " onCreate called");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		session = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		super.onPause();

		if(session != null) {

			session.stopLocationUpdates();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if(session != null) {
			
			session.startUpdatesIfStale(this, true);
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		EasyTracker.getInstance().activityStart(this);
		// The tracker is fetched after activityStart on every start, so getTracker returns null
		// until the first onStart.
		tracker = EasyTracker.getTracker();
	}

	@Override
	protected void onStop() {

		super.onStop();

		EasyTracker.getInstance().activityStop(this);
	}
}
