/*
 * Drives the app's main screen, which shows three report tabs in a ViewPager, a sliding
 * municipality menu on the left, and a my-reports view that swaps in for the pager. The brand
 * (municipality) list comes from saved state or a launching intent extra, or else from the local
 * cache and a nearby-brands network request started together in onStart, with the network result
 * taking precedence. Child fragments register as DataCallback and are told when the municipality
 * changes, a page opens, connectivity changes or a report is submitted. Picking a new municipality
 * stores it in preferences, subscribes for push messages and clears cached data of a municipality
 * that dropped out of the favourites. Several methods read optionsMenu, so they rely on
 * onCreateOptionsMenu having run first.
 */
package com.obvara.android.munizapp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.ProductType;
import com.obvara.android.munizapp.model.ActivityListener;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Category;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.dialog.IssueTypeListener;
import com.obvara.android.munizapp.dialog.SelectTypeCategoryDialogFragment;
import com.obvara.android.munizapp.fragment.MyReportsFragment;
import com.obvara.android.munizapp.fragment.PopularReportsFragment;
import com.obvara.android.munizapp.fragment.RecentReportsFragment;
import com.obvara.android.munizapp.fragment.MunicipalityMenuFragment;
import com.obvara.android.munizapp.fragment.MunicipalitySelectionListener;
import com.obvara.android.munizapp.fragment.ClosestReportFragment;
import com.obvara.android.munizapp.remote.BrandsRequest;
import com.obvara.android.munizapp.remote.BrandsCallback;
import com.obvara.android.munizapp.remote.SubscribeCallback;
import com.obvara.android.munizapp.remote.SubscribeRequest;
import com.obvara.android.munizapp.adapter.ReportPagerAdapter;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.DataLoader;
import com.obvara.android.munizapp.util.PreferencesHelper;
import com.obvara.android.munizapp.util.StoreCallback;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends BaseActivity implements ActionBar.TabListener, ActivityListener,
        IssueTypeListener, MunicipalitySelectionListener, BrandsCallback, SubscribeCallback,
        StoreCallback {

    /**
     * Request code for report creation; onActivityResult matches it and refreshes the lists only
     * when the returned intent flags a submitted report.
     */
    private static final int REQUEST_CREATE_REPORT = 7;
    /**
     * Used both as the request code and as an extra sent to SettingsActivity, so the settings
     * screen knows which kind of choice it is returning.
     */
    static final int REQUEST_SELECT_LANGUAGE = 8;

    /**
     * Id of the report action, which is added in code in onCreateOptionsMenu rather than from a
     * menu resource, so every later lookup goes through findItem with this id.
     */
    private static final int MENU_ITEM_REPORT_ISSUE = 43240;

    private static final String KEY_BRANDS = "com.obvara.android.munizapp.activity.KEY_BRANDS";
    private static final String TAG_FRAGMENT_REPORT_TYPES = "com.obvara.android.munizapp.activity.TAG_FRAGMENT_REPORT_TYPES";
    private static final String EXTRA_CATEGORIES_OBJ = "com.obvara.android.munizapp.activity.EXTRA_CATEGORIES_OBJ";
    private static final String STATE_SLIDING_MENU = "com.obvara.android.munizapp.activity.STATE_SLIDING_MENU";
    private static final String STATE_MY_REPORTS_VIEW = "com.obvara.android.munizapp.activity.STATE_MY_REPORTS_VIEW";

    private static final String EXTRA_SETTINGS_OPTIONS = "com.obvara.android.munizapp.activity.EXTRA_SETTINGS_OPTIONS";
    public static final String EXTRA_SETTINGS_REQUEST_CODE = "com.obvara.android.munizapp.activity.EXTRA_SETTINGS_REQUEST_CODE";
    public static final String EXTRA_IS_REPORT_SUBMITTED = "com.obvara.android.munizapp.activity.EXTRA_IS_REPORT_SUBMITTED";

    private static final String TAG_MY_REPORTS_FRAGMENT = "com.obvara.android.munizapp.fragment.TAG_MY_REPORTS_FRAGMENT";
    private static final String TAG_SLIDING_MENU_FRAGMENT = "com.obvara.android.munizapp.activity.TAG_SLIDING_MENU_FRAGMENT";

    private static final String EXTRA_OPEN_MY_REPORTS_LIST = "com.obvara.android.munizapp.EXTRA_OPEN_MY_REPORTS_LIST";
    private static final String EXTRA_BRANDS = "com.obvara.android.munizapp.fragment.EXTRA_BRANDS";
    /**
     * Each prefix is joined with a brand id to form a cache key, for example the prefix followed
     * by 42 for brand 42; onMunicipalitySelected deletes these keys when a brand leaves the
     * favourites.
     */
    private static final String STORE_OBJECT_PREFIX = "com.obvara.android.munizapp.fragment.ID_STORE_CLOSEST_REPORTS_";
    private static final String STORE_OBJECT_FAVORITE_LIST_PREFIX = "com.obvara.android.munizapp.fragment.ID_STORE_POPULAR_REPORTS_";
    private static final String STORE_OBJECT_FAVORITE_LIST_RECENT_REPORTS_PREFIX = "com.obvara.android.munizapp.fragment.ID_STORE_RECENT_REPORTS_";
    /**
     * Cache key of the brand list: onBrandsLoaded saves under it, onStart loads from it, and
     * onDataLoaded ignores every other key.
     */
    public static final String ID_STORE_BRANDS_LIST = "com.obvara.android.munizapp.ID_STORE_OBJECT_BRANDS";

    public SlidingMenu slidingMenu;
    MunicipalityMenuFragment slidingMenuFragment;

    /**
     * True while the my-reports container replaces the pager; it decides whether the report menu
     * item is shown and is saved and restored across recreation.
     */
    boolean myReportsVisible;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Null until restored from saved state or the intent, loaded from the cache, or fetched; the
     * methods that call findById on it need it to be set.
     */
    private BrandList brands;

    ViewPager viewPager;
    private ReportPagerAdapter pagerAdapter;

    private Menu optionsMenu;
    private BrandsRequest brandsFetcher;
    /**
     * Created on the first registerCallback; every notify method does nothing while it is still
     * null.
     */
    private ArrayList<DataCallback> dataCallbacks;
    /**
     * Brand picked in the sliding menu or found from the stored municipality id; onBackPressed
     * reads its name when leaving my reports.
     */
    private Brand selectedMunicipality;
    private ConnectivityListener updateListener;

    private void setupTabs(ArrayList<Fragment> tabFragments) {

        // The adapter gets the fragments in the order built in onCreate, and the tab loop below
        // follows the same order.
        pagerAdapter = new ReportPagerAdapter(this, getSupportFragmentManager(), tabFragments);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive, because from any page the others
        // are at most two positions away, so switching tabs does not rebuild a fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));

        // Creates tabs
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // One tab per adapter page in adapter order, so a tab's position equals its page
            // index, which onTabSelected relies on.
            actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }
    }

    private void startCreateReport(ProductType productType, Category category) {

        // When this is reached from the type and category dialog, that dialog is dismissed first;
        // dismissAllowingStateLoss lets this still run after the activity state has been saved.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_REPORT_TYPES) != null) {
            ((SelectTypeCategoryDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_REPORT_TYPES))
                    .dismissAllowingStateLoss();
        }

        // Needs a stored numeric municipality id and a loaded brand list.
        int currentId = Integer.valueOf(PreferencesHelper.getMunicipalityId(MainActivity.this));
        Brand currentBrand = brands.findById(currentId);

        Intent startCreateIntent = new Intent(MainActivity.this, CreateReportActivity.class);
        startCreateIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_MUNICIPALITY", currentBrand);

        // Type and category are added only when given, so for a comments-only report (null, null)
        // CreateReportActivity receives neither extra.
        if (productType != null) {
            startCreateIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_TYPE_OBJ", productType);
        }

        if (category != null) {
            startCreateIntent.putExtra(EXTRA_CATEGORIES_OBJ, category);
        }

        // The outcome comes back to onActivityResult under REQUEST_CREATE_REPORT.
        startActivityForResult(startCreateIntent, REQUEST_CREATE_REPORT);
    }

    private void showMyReports(BrandList brands) {
        // Set first, so any later options menu rebuild through onPrepareOptionsMenu keeps the
        // report item hidden.
        myReportsVisible = true;

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.title_my_reports));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        findViewById(R.id.pager).setVisibility(View.GONE);
        findViewById(R.id.flMyReportsFragmentContainer).setVisibility(View.VISIBLE);

        // The fragment is looked up by tag, so one that the fragment manager restored after
        // recreation is reused instead of a second one being added. With a null list no fragment
        // is added, although the container is still shown.
        MyReportsFragment reportFragment = (MyReportsFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_MY_REPORTS_FRAGMENT);
        if (reportFragment == null) {
            if (brands != null) {
                reportFragment = MyReportsFragment.newInstance(brands);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.flMyReportsFragmentContainer, reportFragment, TAG_MY_REPORTS_FRAGMENT).commit();
            }
        }
    }

    private void showMainView(String title) {
        // Cleared before the invalidate below, so onPrepareOptionsMenu shows the report item
        // again.
        myReportsVisible = false;

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        findViewById(R.id.pager).setVisibility(View.VISIBLE);
        // Relies on optionsMenu having been set by onCreateOptionsMenu.
        optionsMenu.findItem(MENU_ITEM_REPORT_ISSUE).setVisible(true);

        findViewById(R.id.flMyReportsFragmentContainer).setVisibility(View.GONE);
        // Rebuilding the menu runs onPrepareOptionsMenu, which reapplies the item's visibility
        // from myReportsVisible.
        supportInvalidateOptionsMenu();
    }

    /**
     * Upper-cases the first character using the default locale, for example "español" becomes
     * "Español"; it expects a string of at least one character.
     */
    private String capitalize(final String line) {
        return line.substring(0, 1).toUpperCase() + line.substring(1);
    }

    /**
     * Called from onCreate only while no user id is stored, so after the first launch the stored
     * id stays the same.
     */
    private void acquireUserId() {
        logger.debug("Acquring userId during first launch");

        final AccountManager manager = AccountManager.get(this);
        final Account[] accounts = manager.getAccountsByType("com.google");

        String username = "";
        // Only the first Google account is used when the device has several.
        if (accounts != null && accounts.length > 0) {
            username = accounts[0].name;
            logger.debug("Google username: " + username);
        }

        String userId = null;
        // With a Google account name the id is a hash of that name; without one, a random UUID
        // string is stored instead.
        if (!TextUtils.isEmpty(username)) {
            userId = AppUtils.hashUserId(username);
            logger.debug("Generated userId hash from username:: " + userId);
        } else {
            userId = createRandomUserId();
            logger.warn("Google username was empty! Generated userId from UUID: " + userId);
        }

        PreferencesHelper.setUserId(this, userId);
        logger.debug("Successfully stored userId: " + userId);
    }

    private void setupSlidingMenu() {
        slidingMenu = new SlidingMenu(this);

        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.sliding_menu);
        slidingMenu.setBackgroundColor(getResources().getColor(R.color.lighter_black));

        // Reuses a fragment that the fragment manager restored after recreation instead of adding
        // a duplicate under the same tag.
        slidingMenuFragment = (MunicipalityMenuFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_SLIDING_MENU_FRAGMENT);

        if (slidingMenuFragment == null) {
            slidingMenuFragment = MunicipalityMenuFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.llSlideMenuFragmentContainer, slidingMenuFragment, TAG_SLIDING_MENU_FRAGMENT)
                    .commit();
        }

        slidingMenu.setOnClosedListener(new MainSlidingMenuClosedListener(this));

        // On first launch the menu is opened and locked, and the home button is disabled, so the
        // user has to pick a municipality; onMunicipalitySelected undoes each of these steps.
        if (!PreferencesHelper.isFirstLaunchComplete(this)) {
            openMenu();
            slidingMenu.setSlidingEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * toggle flips the state, so this guard makes opening an already open menu do nothing.
     */
    private void openMenu() {
        if (!slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Runs after every change to the brand list: it fills the sliding menu with the brands and
     * sets the title to the stored municipality's name.
     */
    private void updateTitleAndBrands() {
        logger.debug("Passing brands to SligindMenuFragment");
        MunicipalityMenuFragment slideFragment = (MunicipalityMenuFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_SLIDING_MENU_FRAGMENT);

        if (slideFragment != null) {
            // The loading view is swapped for the municipality list only once the menu fragment
            // exists.
            findViewById(R.id.rlLoadingView).setVisibility(View.GONE);
            findViewById(R.id.llSlideMenuFragmentContainer).setVisibility(View.VISIBLE);

            slideFragment.showMunicipalities(brands);
        }

        // With a stored id the brand list has to be set; if that id is not in the list, the title
        // is left unchanged.
        if (PreferencesHelper.getMunicipalityId(this) != null) {

            int currentId = Integer.valueOf(PreferencesHelper.getMunicipalityId(this));
            Brand currentBrand = brands.findById(currentId);
            if (currentBrand != null) {
                getSupportActionBar().setTitle(currentBrand.getName());
            }
        } else {
            getSupportActionBar().setTitle(getString(R.string.label_app_name));
        }
    }

    /**
     * Opens report creation directly when the municipality has no types or categories to pick
     * from, otherwise opens the picker dialog; an id missing from the list only shows an error
     * toast.
     */
    private void onReportIssueClicked() {

        int currentId = Integer.valueOf(PreferencesHelper.getMunicipalityId(MainActivity.this));
        Brand currentBrand = brands.findById(currentId);

        if (currentBrand == null) {
            Toast.makeText(MainActivity.this, getString(R.string.err_municipality_not_available),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // If both types and categories empty, then allow user to provide only comments
        if (currentBrand.getTypes() == null && currentBrand.getCategories() == null) {
            startCreateReport(null, null);
        } else if (currentBrand.getTypes() != null && currentBrand.getTypes().getTypes().isEmpty()
                && currentBrand.getCategories() != null && currentBrand.getCategories().getCategories().isEmpty()) {
            // Second comments-only case, where both lists are present but empty. A mixed case,
            // such as types null and categories empty, goes to the dialog.
            startCreateReport(null, null);
        } else {

            logger.debug("currentBrand.getTypes() != null: " + (currentBrand.getTypes() != null)
                    + "- size = " + (currentBrand.getTypes() != null && currentBrand.getTypes().getTypes() != null
                            ? currentBrand.getTypes().getTypes().size() : 0));

            // The dialog returns its choice through onTypeAndCategorySelected, which calls
            // startCreateReport; commitAllowingStateLoss lets the add proceed after state has been
            // saved.
            SelectTypeCategoryDialogFragment dialogFragment = SelectTypeCategoryDialogFragment
                    .newInstance(currentBrand);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialogFragment, TAG_FRAGMENT_REPORT_TYPES).commitAllowingStateLoss();
        }
    }

    /**
     * Names each supported language in that language, for example "de" becomes "Deutsch". The
     * order follows supported_languages, so the index SettingsActivity returns maps back to the
     * same code in onActivityResult.
     */
    private String[] getLanguageNames() {

        final String[] codes = getResources().getStringArray(R.array.supported_languages);
        ArrayList<String> descriptions = new ArrayList<String>();

        for (String code : codes) {
            Locale locale = new Locale(code);
            descriptions.add(capitalize(locale.getDisplayLanguage(locale)));
        }

        return descriptions.toArray(new String[descriptions.size()]);
    }

    private void refreshAfterChange() {
        updateTitleAndBrands();
    }

    @Override
    public void onSubscribed() {
        logger.debug("Subscription SUCCESS");
    }

    @Override
    public void registerCallback(DataCallback callback) {
        // The list is created on first use, and duplicates are kept, so a callback registered
        // twice receives each notification twice until it is unregistered twice.
        if (dataCallbacks == null) {
            dataCallbacks = new ArrayList<DataCallback>();
        }

        dataCallbacks.add(callback);
    }

    @Override
    public void onBrandsFailed(ApiResult error) {

        logger.error("Error fetching brands! " + error.getServerErrorMessage());

        // The error dialog and analytics event appear only when no list exists at all; with a
        // cached or restored list, a failed fetch is only logged.
        if (brands == null) {
            AppUtils.showDialogFragment(getString(R.string.err_network_dialog_title),
                    getString(R.string.err_network_connection), getSupportFragmentManager(),
                    "com.obvara.android.munizapp.util.TAG_NETWORK_ERROR_DIALOG", true, true);

            getTracker().sendEvent(
                    getString(R.string.analytics_category_error),
                    getString(R.string.analytics_action_receive),
                    getString(R.string.analytics_label_brands), 0L);
        }
    }

    @Override
    public void onTypeAndCategorySelected(ProductType selectedType, Category selectedCategory) {

        startCreateReport(selectedType, selectedCategory);
    }

    /**
     * Passes the brand to every registered callback; callers may pass null when no brand matches.
     */
    protected void notifyMunicipalityChanged(Brand brand) {
        logger.debug("notifyCategoryUpdateListeners called");
        if (dataCallbacks != null) {
            for (DataCallback dataCallback : dataCallbacks) {

                dataCallback.showBrand(brand);
            }
        }
    }

    @Override
    public void onBrandsLoaded(BrandList brandList) {

        logger.debug("Successfully fetched " + brandList.getBrands().size() + " brands!");
        // The network result always replaces the current list, including one loaded from the
        // cache; because onDataLoaded only accepts a cache result while brands is null, a cache
        // result that arrives later is ignored.
        this.brands = brandList;
        updateTitleAndBrands();

        // Saved under the brand list key, so the next onStart can show the list from the cache
        // while the network request runs.
        DataLoader.saveDataObjects(this, brandList, this, 0, ID_STORE_BRANDS_LIST);

        // Callbacks hear about the municipality only once one has been stored.
        if (!TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(MainActivity.this))) {
            int currentId = Integer.valueOf(PreferencesHelper.getMunicipalityId(MainActivity.this));
            Brand currentBrand = brandList.findById(currentId);

            notifyMunicipalityChanged(currentBrand);
        }
    }

    @Override
    public void onDataLoaded(BaseModel object, String objectId) {

        // The loader reports every stored object here. Only the brands list key is handled, and
        // only while no fresher list from the network is there.
        if (TextUtils.equals(objectId, ID_STORE_BRANDS_LIST) && brands == null) {
            brands = (BrandList) object;

            // Updated only when an id is stored; otherwise the previous selectedMunicipality
            // value, null on a first launch, is passed on.
            if (brands != null && !TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(this))) {
                selectedMunicipality = brands.findById(Integer.valueOf(PreferencesHelper
                        .getMunicipalityId(MainActivity.this)));
            }

            notifyMunicipalityChanged(selectedMunicipality);
            updateTitleAndBrands();
        }
    }

    @Override
    public void onSaveFailed(Exception exception, String objectId) {
        logger.error("Caching objects failed!" + exception.getMessage());
    }

    protected void notifyPageOpened(String pageTitle) {
        logger.debug("notifyCategoryUpdateListeners called");
        if (dataCallbacks != null) {
            for (DataCallback dataCallback : dataCallbacks) {
                dataCallback.onViewPagerPageOpened(pageTitle);
            }
        }
    }

    protected void notifyListenersWithMunicipality(String municipalityId, Brand brand) {
        logger.debug("notifyCategoryUpdateListeners called");
        if (dataCallbacks != null) {
            for (DataCallback dataCallback : dataCallbacks) {
                dataCallback.onMunicipalitySelected(municipalityId, brand);
            }
        }
    }

    @Override
    public void onMunicipalitySelected(String municipalityId, String municipalityName) {
        // The report action is shown again and pinned to the action bar once a municipality is
        // picked.
        MenuItem addItem = optionsMenu.findItem(MENU_ITEM_REPORT_ISSUE);
        addItem.setVisible(true);
        addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        showMainView(municipalityName);

        // Looked up before the preferences change, because its base URI and location are stored
        // below.
        selectedMunicipality = brands.findById(Integer.valueOf(municipalityId));
        // The selection comes from the open menu, so toggle closes it; re-enabling sliding and
        // home lifts the first-launch lock from setupSlidingMenu.
        slidingMenu.toggle();
        slidingMenu.setSlidingEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Reselecting the stored id ends here, so there are no preference writes, analytics,
        // subscription or cache pruning.
        boolean sameMunicipality = TextUtils.equals(PreferencesHelper.getMunicipalityId(this),
                municipalityId);

        if (!sameMunicipality) {
            if (!PreferencesHelper.isFirstLaunchComplete(this)) {
                PreferencesHelper.setFirstLaunchComplete(MainActivity.this, true);
            }

            // Track only a request to change to a different municipality
            getTracker().sendEvent(
                    getString(R.string.analytics_category_ui_action),
                    getString(R.string.analytics_action_button_press),
                    getString(R.string.analytics_label_choose_municipality), 1L);

            logger.debug("Saved Municipality id: " + municipalityId);

            registerGcmToken();

            // Store selected municipality is user preference
            PreferencesHelper.setMunicipalityId(MainActivity.this, municipalityId);
            PreferencesHelper.setLatestMunicipalityUrl(this, selectedMunicipality.getBaseUri());
            // Coordinates are stored as "latitude,longitude" text, for example "40.41,-3.7".
            PreferencesHelper.setLatestMunicipalityCoords(this, selectedMunicipality.getLocation()
                    .getLatitude()
                    + "," + selectedMunicipality.getLocation().getLongitude());

            // Here we check if favorites list changed
            final ArrayList<Brand> oldList = brands.getFavoriteBrands(this, 3);
            // The top-three favourites were read before this click count is raised, so comparing
            // them with the list read afterwards shows which brand this click pushed out.
            AppUtils.incrementMunicipalityClickCount(this, municipalityId);

            notifyListenersWithMunicipality(municipalityId,
                    brands.findById(Integer.valueOf(municipalityId)));
            // Refreshes the title and sliding menu for the new municipality.
            refreshAfterChange();

            // Without an earlier favourites list, no cache pruning is done.
            if (oldList != null) {
                final ArrayList<Brand> newList = brands.getFavoriteBrands(this, 3);

                final ArrayList<Brand> mainFavorites = new ArrayList<Brand>();

                Iterator<Brand> itOldList = oldList.iterator();

                // Collects old favourites whose id is not in the new list; for example, old [A, B,
                // C] and new [A, C, D] leave [B].
                while (itOldList.hasNext()) {
                    Brand currentOldListElement = itOldList.next();
                    boolean found = false;

                    for (Brand currentNewListElement : newList) {
                        if (currentOldListElement.getBrandId() == currentNewListElement.getBrandId()) {
                            found = true;
                        }
                    }

                    if (!found) {
                        logger.debug("Removing " + currentOldListElement.getName() + " with id: "
                                + currentOldListElement.getBrandId() + " from favorite list");
                        mainFavorites.add(currentOldListElement);
                    }

                }

                // Only the first collected brand has its closest, popular and recent caches
                // deleted.
                if (!mainFavorites.isEmpty()) {
                    logger.debug("Removing popular and closest reports of "
                            + mainFavorites.get(0).getName() + " municipality, with id: "
                            + mainFavorites.get(0).getBrandId());
                    // We delete CACHED object of municipality removed from
                    // favorites list
                    DataLoader.deleteData(this, this, 1, STORE_OBJECT_PREFIX
                            + mainFavorites.get(0).getBrandId());
                    DataLoader.deleteData(this, this, 1, STORE_OBJECT_FAVORITE_LIST_PREFIX
                            + mainFavorites.get(0).getBrandId());
                    DataLoader.deleteData(this, this, 1,
                            STORE_OBJECT_FAVORITE_LIST_RECENT_REPORTS_PREFIX
                                    + mainFavorites.get(0).getBrandId());

                    logger.debug("Removing Reports Messages of Municipality with ID: "
                            + mainFavorites.get(0).getBrandId());

                    // This entry is keyed by the brand id alone, without any prefix.
                    DataLoader.deleteData(this, this, 11634,
                            String.valueOf(mainFavorites.get(0).getBrandId()));
                } else {
                    logger.debug("FavoriteList did not change. Nothing will be deleted from cache");
                }
            }
        }
    }

    /**
     * Each listener gets onConnectionStateChanged with the online flag. updateListener is only
     * told when a listener list exists.
     */
    protected void notifyConnectivityChanged(boolean isOnline) {
        logger.debug("notifyCategoryUpdateListeners called");
        if (dataCallbacks != null) {
            for (DataCallback dataCallback : dataCallbacks) {
                dataCallback.onConnectionStateChanged(isOnline);
            }

            if (updateListener != null) {
                updateListener.onConnectivityChanged(isOnline);
            }
        }

    }

    @Override
    public void onUnsubscribed() {
        logger.error("Subscription FAILED");
    }

    @Override
    public void unregisterCallback(DataCallback callback) {
        if (dataCallbacks != null) {
            // ArrayList.remove drops only the first matching entry; a callback that was never
            // registered leaves the list unchanged.
            dataCallbacks.remove(callback);
        }
    }

    @Override
    public void onLoadFailed(Exception exception, String objectId) {
        logger.error("Failed loading objects from cache!" + exception.getMessage());

    }

    @Override
    public void onDataSaved(String objectId) {
        logger.debug("Caching DataObject SUCCESSFUL with object ID:" + objectId);
    }

    @Override
    public void onRemoveFailed(Exception exception, String objectId) {
        logger.warn("Unable to delete objects from Cache. ID: " + objectId);
    }

    @Override
    public void onDataRemoved(String objectId) {
        logger.debug("Deleted objects from Cache. Object ID: " + objectId);
    }

    /**
     * Returns a random 36-character UUID string; it is protected, so a subclass can supply its own
     * id.
     */
    protected String createRandomUserId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns null until the session has a location; onStart checks for that before fetching
     * brands.
     */
    public Location getLocation() {
        return this.session.getLastLocation();
    }

    public BrandList getBrands() {
        return brands;
    }

    /**
     * Without a token this only starts GCM registration and does not subscribe in the same call;
     * with a token it subscribes using the preferred language. It runs on a municipality change
     * and a language change, so the subscription follows both.
     */
    protected void registerGcmToken() {
        final String token = GCMRegistrar.getRegistrationId(this);
        logger.debug("GCM TOKEN Id: " + token);

        if (TextUtils.isEmpty(token)) {
            logger.warn("Firing request to get GCM Token");
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            logger.warn("GCM Token is already PRESENT");
            logger.debug("Subscribing to municipality push notification");

            String language = PreferencesHelper.getPreferredLanguage(this);
            logger.debug("Device language detected as: " + language);
            new SubscribeRequest(this).subscribe(this, token, language);
        }
    }

    @Override
    public void onMyReportsSelected() {
        if (getTracker() != null) {
            getTracker().sendEvent(
                    getString(R.string.analytics_category_ui_action),
                    getString(R.string.analytics_action_button_press),
                    getString(R.string.analytics_label_open_my_reports), 1L);
        }

        // The menu item is hidden directly, and showMyReports then sets the flag that keeps it
        // hidden on later menu rebuilds.
        optionsMenu.findItem(MENU_ITEM_REPORT_ISSUE).setVisible(false);
        showMyReports(brands);
    }

    @Override
    public void onLanguageSelected() {
        if (getTracker() != null) {
            getTracker()
                    .sendEvent(getString(R.string.analytics_category_ui_action),
                            getString(R.string.analytics_action_button_press),
                            getString(R.string.analytics_label_open_language_settings), 1L);
        }

        Intent languageIntent = new Intent(this, SettingsActivity.class);
        // The settings screen receives the language names and the request code, and returns the
        // chosen index as EXTRA_SELECTED_OPTION.
        languageIntent.putExtra(EXTRA_SETTINGS_OPTIONS, getLanguageNames());
        languageIntent.putExtra(EXTRA_SETTINGS_REQUEST_CODE, REQUEST_SELECT_LANGUAGE);
        startActivityForResult(languageIntent, REQUEST_SELECT_LANGUAGE);
    }

    /**
     * Calls reset on every registered callback.
     */
    public void notifyReportSubmitted() {
        logger.debug("notifyCategoryUpdateListeners called");
        if (dataCallbacks != null) {
            for (DataCallback dataCallback : dataCallbacks) {
                dataCallback.reset();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Everything but this activity's own OK results goes to super, which hands fragments the
        // results of the requests they started.
        if (resultCode == Activity.RESULT_OK) {
            // Both the extra and a true value are needed; a result without them goes to the else
            // branch and on to super.
            if (requestCode == REQUEST_CREATE_REPORT
                    && intent.hasExtra(EXTRA_IS_REPORT_SUBMITTED)
                    && intent.getBooleanExtra(EXTRA_IS_REPORT_SUBMITTED,
                            false)) {

                notifyReportSubmitted();
                logger.debug("Refreshing list");
            } else if (requestCode == REQUEST_SELECT_LANGUAGE && intent != null) {

                // The option is an index into the same supported_languages array that
                // getLanguageNames walked, for example option 0 picks the first code.
                int option = intent.getExtras().getInt(
                        "com.obvara.android.munizapp.activity.EXTRA_SELECTED_OPTION");
                PreferencesHelper.setPreferredLanguage(this,
                        getResources().getStringArray(R.array.supported_languages)[option]);

                // Resubscribes so the push subscription uses the new language.
                registerGcmToken();

                // Finishes and relaunches with the same launching intent, so the screen is built
                // again from scratch.
                Intent intentRestart = getIntent();
                finish();
                startActivity(intentRestart);
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {

        // With the menu open and a municipality stored, Back closes the menu; on a first launch
        // with no municipality stored it skips this branch and, unless my reports is showing,
        // leaves the activity.
        if (slidingMenu.isMenuShowing() && !TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(this))) {
            slidingMenu.toggle();
        } else if (myReportsVisible) {
            // Leaving my reports needs selectedMunicipality to be set, because its name becomes
            // the title.
            showMainView(selectedMunicipality.getName());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_actionbar_munizapp);

        // The user id is created once, on the first launch.
        if (TextUtils.isEmpty(PreferencesHelper.getUserId(this))) {
            // Get a unique user hashcode from google account
            acquireUserId();
        }

        // Create all fragments
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // This order gives the tab order Closest, Recent, Popular.
        fragments.add(ClosestReportFragment.newInstance(getString(R.string.title_closest)));
        fragments.add(RecentReportsFragment.newInstance(getString(R.string.title_recent)));
        fragments.add(PopularReportsFragment.newInstance(getString(R.string.title_popular)));

        // Initialize
        setupTabs(fragments);

        // Create the sliding menu
        setupSlidingMenu();

        // Restores the brand list, the menu state and the my-reports view saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_BRANDS)) {
                this.brands = (BrandList) savedInstanceState.getSerializable(KEY_BRANDS);
            }
            if (savedInstanceState.containsKey(STATE_SLIDING_MENU)) {
                if (savedInstanceState.getBoolean(STATE_SLIDING_MENU)) {
                    openMenu();
                }
            }

            if (savedInstanceState.containsKey(STATE_MY_REPORTS_VIEW)) {
                if (savedInstanceState.getBoolean(STATE_MY_REPORTS_VIEW)) {
                    myReportsVisible = true;

                    showMyReports(brands);
                }
            }
        }

        if (brands != null && !TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(this))) {
            selectedMunicipality = brands.findById(Integer.valueOf(PreferencesHelper
                    .getMunicipalityId(MainActivity.this)));
        }

        // The intent extras are read only on a fresh launch; after recreation the saved state
        // already holds the brand list and the view.
        if (savedInstanceState == null) {
            // Open my reports and take the brand list
            if (getIntent().hasExtra(EXTRA_OPEN_MY_REPORTS_LIST)
                    && getIntent().hasExtra(EXTRA_BRANDS)) {
                logger.debug("Intent has OpenMyReportList Extra");

                this.brands = (BrandList) getIntent().getSerializableExtra(EXTRA_BRANDS);
                // This path needs a stored municipality id, which it parses directly.
                selectedMunicipality = brands.findById(Integer.valueOf(PreferencesHelper
                        .getMunicipalityId(MainActivity.this)));

                showMyReports(brands);
            }
        }

        // Register for connectivity changes
        final IntentFilter connectivityFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The matching unregisterReceiver call is in onDestroy.
        registerReceiver(connectivityReceiver, connectivityFilter);

        // onStart runs after onCreate, so the session is ready when onStart reads the last
        // location.
        initSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for the methods that later show or hide the report item outside the menu callbacks.
        optionsMenu = menu;
        // The item's visibility follows myReportsVisible, so a menu built while my reports is
        // showing starts with the item hidden.
        MenuItem addReport = menu.add(Menu.NONE, MENU_ITEM_REPORT_ISSUE, 1002,
                getString(R.string.menu_report_issue));

        addReport.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addReport.setIcon(R.drawable.ic_actionbar_add);

        if (!myReportsVisible) {
            addReport.setVisible(true);
            addReport.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            addReport.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (brandsFetcher != null) {
            brandsFetcher.clearCallback();
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        boolean retValue = false;

        switch (item.getItemId()) {
            // Home toggles the sliding menu; on first launch home is disabled, so the menu cannot
            // be closed this way.
            case android.R.id.home:
                slidingMenu.toggle();
                retValue = true;
                break;

            default:
                retValue = super.onMenuItemSelected(featureId, item);
        }

        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        switch (item.getItemId()) {

            case MENU_ITEM_REPORT_ISSUE: {
                // Report creation needs a network connection; without one only an error dialog is
                // shown.
                if (AppUtils.isNetworkConnected(MainActivity.this)) {
                    onReportIssueClicked();
                } else {
                    AppUtils.showDialogFragment(getString(R.string.err_network_dialog_title),
                            getString(R.string.err_network_message), getSupportFragmentManager(),
                            "com.obvara.android.munizapp.util.TAG_NETWORK_ERROR_DIALOG", false, true);
                }
                break;
            }

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs on each invalidate, so showMainView and showMyReports change the item only through
        // myReportsVisible.
        if (!myReportsVisible) {
            menu.findItem(MENU_ITEM_REPORT_ISSUE).setVisible(true);
            menu.findItem(MENU_ITEM_REPORT_ISSUE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.findItem(MENU_ITEM_REPORT_ISSUE).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the list lets onStart after recreation skip both the cache load and the network
        // fetch.
        if (brands != null) {
            outState.putSerializable(KEY_BRANDS, brands);
        }
        // Restored in onCreate, which reopens the menu and the my-reports view.
        outState.putBoolean(STATE_SLIDING_MENU, slidingMenu.isMenuShowing());
        outState.putBoolean(STATE_MY_REPORTS_VIEW, myReportsVisible);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A list that is already set, from saved state or the intent, is shown at once without any
        // loading.
        if (brands != null) {
            updateTitleAndBrands();
            logger.debug("Retrieved brands from savedInstance!");
        } else {
            // The cache load and the network fetch start together; whichever sets brands first is
            // shown, and a later network result still replaces a cached list.
            DataLoader.loadData(MainActivity.this, this, 0, ID_STORE_BRANDS_LIST);

            brandsFetcher = new BrandsRequest(this);
            if (session.getLastLocation() != null) {
                brandsFetcher.fetchNearby(this, session.getLastLocation().getLatitude(), session.getLastLocation()
                        .getLongitude());
            } else {
                logger.warn("No Location info was passed with fetch Brands request");
                // Without a last location the fetch is sent with 0.0, 0.0 as its coordinates.
                brandsFetcher.fetchNearby(this, 0.0, 0.0);
            }
        }
        // The restored my-reports view needs its title set again here.
        if (myReportsVisible) {
            getSupportActionBar().setTitle(getString(R.string.title_my_reports));
        }

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab position equals page index because setupTabs adds the tabs in adapter order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

}
