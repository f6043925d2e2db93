package com.obvara.android.munizapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.fragment.OptionSelectListener;
import com.obvara.android.munizapp.fragment.SettingsFragment;

/**
 * Subclass of {@link BaseActivity} which holds {@link SettingsFragment} for choosing settings. Similarly, receives settings
 * options as String array from intent extra.
 * 
 * @see BaseActivity
 * @see SettingsFragment
 * @see OptionSelectListener
 */
public class SettingsActivity extends BaseActivity implements OptionSelectListener {

    /**
     * Keep a pointer with request code set from caller of this activity. This will determine what type of settings to be
     * displayed to user.
     */
    private int requestCode;

    /**
     * Show {@link SettingsFragment} with given options array to be displayed. This is constructed using
     * {@link SettingsFragment#newInstance(String[]) factory method}.
     * 
     * @param options
     *            String array of options for settings.
     */
    private void showSettingsFragment(String[] options) {

        // After recreation the fragment manager restores the fragment, so a second one is added
        // only when none exists under this tag. This keeps the options from a recreated intent
        // from stacking a duplicate.
        if (getSupportFragmentManager().findFragmentByTag(
                "com.obvara.android.munizapp.activity.TAG_SETTINGS_FRAGMENT") == null) {

            // Add SettingsFragment
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flSettingsContainer, SettingsFragment.newInstance(options),
                            "com.obvara.android.munizapp.activity.TAG_SETTINGS_FRAGMENT").commit();
        }
    }

    @Override
    public void onOptionSelected(int which) {
        // Create intent to be returned to launching activity
        Intent returnIntent = new Intent();
        // which is passed back unchanged to the caller, which has to map it to its own options
        // array.
        returnIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_SELECTED_OPTION", which);
        setResult(Activity.RESULT_OK, returnIntent);
        // Finish and launch previous activity
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get settings request code int
        requestCode = getIntent().getExtras().getInt("com.obvara.android.munizapp.activity.EXTRA_SETTINGS_REQUEST_CODE");

        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

        switch (requestCode) {
            // Only the language request sets a title. Every other code keeps the default action bar
            // title.
            case MainActivity.REQUEST_SELECT_LANGUAGE:
                ab.setTitle(R.string.title_choose_language);
                break;
            default:
                break;
        }

        // Set layout of activity
        setContentView(R.layout.activity_settings_layout);
        showSettingsFragment(getIntent().getExtras().getStringArray(
                "com.obvara.android.munizapp.activity.EXTRA_SETTINGS_OPTIONS"));
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // user clicked on menu home icon
                finish();
                break;
            default:
                returnVal = super.onMenuItemSelected(featureId, item);
                break;
        }
        return returnVal;
    }
}
