package com.obvara.android.munizapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.fragment.LocationFragment;
import com.obvara.android.munizapp.fragment.TextCallback;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.GeoLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents location map. Also, provides native search box in action bar. User can input address and provide suggestions to search
 * through search view.
 * 
 * @see BaseActivity
 * @see SearchView
 * @see TextCallback
 */
public class MapSelectLocationActivity extends BaseActivity implements TextCallback {

    /** Municipality passed in by the caller. */
    Brand municipality;
    
    /** Alternative address of the selected location on the map. */
    String latestAddress;
    /** The suggestion row that the next submit shows; the first unless one was tapped. */
    int selectedSuggestion;

    /** Keeps pointer to fragment for retaining location details. */
    private LocationFragment locationFragment;

    /** Search view used to query address given by user. */
    SearchView searchView;

    /**
     * Holder for addresses found from query given by user using {@link SearchView}. This is kept across orientation changes.
     */
    ArrayList<Address> suggestionAddresses = new ArrayList<Address>();

    /**
     * Keeps query from user in case of orientation change. This is used to set query with previously typed before rotation.
     */
    private String userQuery;

    /**
     * Creates simple text suggestions.
     * 
     * @param context
     *            Context used by the adapter.
     * @param addresses
     *            List of addresses to show as suggestions.
     * @return {@link SimpleCursorAdapter} instance binding the address text of each suggestion.
     */
    SimpleCursorAdapter createSuggestionAdapter(Context context,
            List<Address> addresses) {
        // Each row's _ID is the address's position among the rows actually added, not its index in
        // the input list. Skipped addresses leave no gap, so with three addresses where the second
        // has no country, the ids come out as 0 and 1.
        MatrixCursor cursor = null;
        String[] columns = { BaseColumns._ID, "text" };
        String name;
        int addressIndex = 0;

        cursor = new MatrixCursor(columns);
        for (Address address : addresses) {
            StringBuilder stringAddress = new StringBuilder();
            // Compose address query
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i == 0) {
                    stringAddress.append(address.getAddressLine(i));
                    continue;
                }
                stringAddress.append(", ").append(address.getAddressLine(i));
            }

            // Only addresses with a country are added as suggestions
            if (!TextUtils.isEmpty(address.getCountryName())) {
                // The separator is added only when address lines came first, which keeps a
                // country-only suggestion from starting with ", ".
                if (stringAddress.length() != 0) {
                    stringAddress.append(", " + address.getCountryName());
                } else {
                    stringAddress.append(address.getCountryName());
                }
                name = stringAddress.toString();

                // An address with an empty country name gets no row at all. Nothing after this
                // point may assume the cursor has one row per input address.
                String[] rowData = { String.valueOf(addressIndex++), name };
                cursor.addRow(rowData);
            }
        }
        String[] uiBindFrom = { "text" };
        int[] uiBindTo = { android.R.id.text1 };
        // The "text" column is bound to text1 in the item layout, so this adapter shows only the
        // composed address string.
        SimpleCursorAdapter searchAdapter =
                new SimpleCursorAdapter(context, R.layout.search_drop_down_auto_complete_item,
                        cursor, uiBindFrom, uiBindTo, 0);

        return searchAdapter;
    }

    /**
     * Shows suggestions using cursor adapter.
     * 
     * @param searchView
     *            Search view where suggestions will be shown.
     * @param addresses
     *            List of addresses coming from the geocoder.
     */
    void showSuggestions(SearchView searchView, ArrayList<Address> addresses) {
        // Geocoding results come in on a background thread, so the adapter change is posted to the
        // UI thread before the search view is touched.
        runOnUiThread(new SuggestionsUpdateRunnable(this, addresses, searchView));
    }

    /**
     * Displays {@link LocationFragment}.
     * 
     * @param geoLocation
     *            Optional location.
     * @param locationEnabled
     *            Flag indicating map location is enabled or not.
     */
    private void showLocationFragment(GeoLocation geoLocation, boolean locationEnabled) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager has already restored the fragment, so it is reused
        // under this tag rather than added again. Adding it again would stack a second map
        // fragment.
        LocationFragment locationFragment = (LocationFragment) fragmentManager.findFragmentByTag(
                "com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");

        if (locationFragment != null) {
            this.locationFragment = locationFragment;
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            locationFragment = LocationFragment.newInstance(geoLocation, locationEnabled);
            ft.add(R.id.flReportContainer, locationFragment,
                    "com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION");
            // This allows state loss so the add still goes through if it runs after state has been
            // saved. A lost commit would leave the tag lookup in finish() with nothing to find.
            ft.commitAllowingStateLoss();
            this.locationFragment = locationFragment;
        }
    }

    /**
     * Looks up the given address with the geocoder on a background thread.
     * 
     * @param searchView
     *            Search view where results will be shown.
     * @param geocoder
     *            Geocoder used for the lookup.
     * @param address
     *            Address to lookup.
     */
    protected void geocodeQuery(SearchView searchView, Geocoder geocoder, String address) {
        // Geocoder lookups block on network I/O, so they run on a new thread. Each query starts
        // its own thread with no cancellation of earlier ones.
        new Thread(new GeocodeRunnable(this, geocoder, address, searchView)).start();
    }

    @Override
    public void onResult(String result) {
        this.latestAddress = result;
    }

    @Override
    public void finish() {
        // The location and the enabled flag are both read from the tagged fragment, so that
        // fragment must be attached whenever finish() runs. That covers the home button too.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_LOCATION_OBJ",
                ((LocationFragment) getSupportFragmentManager().findFragmentByTag(
                "com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION")).getLocation());
        returnIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_IS_LOCATION_ENABLED",
                ((LocationFragment) getSupportFragmentManager().findFragmentByTag(
                "com.obvara.android.munizapp.activity.FRAGMENT_TAG_LOCATION")).isLocationEnabled());
        // This is the most recent text passed to onResult. It is null if no result arrived.
        returnIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_LATEST_ADDRESS_STRING", latestAddress);
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.ic_actionbar_munizapp);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.title_choose_location));
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Set layout for activity
        setContentView(R.layout.activity_report_layout);

        // Extract map location data
        final Intent intent = getIntent();

        // location enabled flag
        boolean isLocationEnabled = intent.getBooleanExtra(
                "com.obvara.android.munizapp.activity.EXTRA_IS_LOCATION_ENABLED", true);
        // geo location
        GeoLocation geoLocation = (GeoLocation) intent.getSerializableExtra(
                "com.obvara.android.munizapp.activity.EXTRA_LOCATION_OBJ");
        // This is read without a null check. A caller that leaves it out leaves municipality null.
        municipality = (Brand) intent.getSerializableExtra("com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY");

        // With no location passed in, the map opens at coordinates 0,0 with location disabled,
        // whatever flag the caller sent.
        if (geoLocation == null) {
            // Fall back to zero coordinates with location disabled
            geoLocation = new GeoLocation(0.0, 0.0);
            isLocationEnabled = false;
        }

        // Show map fragment
        showLocationFragment(geoLocation, isLocationEnabled);

        // If previous and saved instance state is present, load into memory
        if (savedInstanceState != null) {
            // The suggestion list is only saved when it is non-empty. Without the key, the field
            // keeps its empty default list.
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.activity.STATE_SUGGESTION_ADDRESSES")) {
                suggestionAddresses =
                        (ArrayList<Address>) savedInstanceState.getSerializable(
                                "com.obvara.android.munizapp.activity.STATE_SUGGESTION_ADDRESSES");
            }
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.activity.STATE_USER_QUERY")) {
                userQuery = savedInstanceState.getString("com.obvara.android.munizapp.activity.STATE_USER_QUERY");
                logger.debug("userQuery is retrieved during orientation change. Value: " + userQuery);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create geocoder instance for use
        final Geocoder geocoder = new Geocoder(this);

        // Inflate this menu
        getSupportMenuInflater().inflate(R.menu.menu_map_select_location, menu);
        
        // Access search view from action bar
        MenuItem searchItem = menu.findItem(R.id.menu_action_search);
        // The action view has to be cast to the Sherlock SearchView. The inner text field is then
        // reached through its internal id to recolour the text.
        searchView = (SearchView) searchItem.getActionView();
        ((AutoCompleteTextView) searchView.findViewById(R.id.abs__search_src_text)).setTextColor(getResources()
                .getColor(R.color.white));
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.hint_type_address));

        // If there are orientation changes and previous search view query is present. This is how search view is recovered after
        // rotation to ensure it is still intact and active.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

        // Set listeners for search view
        searchView.setOnQueryTextListener(new SearchQueryListener(this, geocoder));
        searchView.setOnSuggestionListener(new SearchSuggestionListener(this));
        searchView.setOnSearchClickListener(new NetworkErrorClickListener(this));

        // A query restored after rotation re-expands the search item and is resubmitted. Focus is
        // then cleared so the keyboard does not pop up again.
        if (!TextUtils.isEmpty(userQuery)) {
            searchItem.expandActionView();
            searchView.setQuery(userQuery, true);
            searchView.clearFocus();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // user clicked home
                finish();
                break;
            default:
                returnVal = super.onMenuItemSelected(featureId, item);
                break;
        }
        return returnVal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save suggestion addresses locally before destruction
        if (suggestionAddresses != null && !suggestionAddresses.isEmpty()) {
            outState.putSerializable("com.obvara.android.munizapp.activity.STATE_SUGGESTION_ADDRESSES",
                    suggestionAddresses);
        }

        // Save user query to local instance state if its not empty
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            outState.putString("com.obvara.android.munizapp.activity.STATE_USER_QUERY",
                    searchView.getQuery().toString());
        }
    }
}
