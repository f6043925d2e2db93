package com.obvara.android.munizapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.fragment.ReportDetailFragment;
import com.obvara.android.munizapp.fragment.VotePostListener;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.model.PushNotification;
import com.obvara.android.munizapp.model.StatusLabel;
import com.obvara.android.munizapp.remote.IssueCallback;
import com.obvara.android.munizapp.remote.IssueRequest;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.DataLoader;
import com.obvara.android.munizapp.util.StoreCallback;

/**
 * Subclass of {@link BaseActivity} which presents report detail with vote button action menu. This is the fragment container of
 * {@link ReportDetailFragment}.
 * 
 * @see BaseActivity
 * @see ReportDetailFragment
 * @see VotePostListener
 * @see IssueCallback
 */
public class ReportDetailActivity extends BaseActivity implements View.OnClickListener, VotePostListener, IssueCallback,
        StoreCallback {
    /** Receiver for network connectivity changes. */
    private BroadcastReceiver connectivityReceiver = new ReportConnectivityReceiver(this);

    /** Save data object required to display. */
    private BrandList brands;

    /** Error layout displaying error message and its reload button. */
    RelativeLayout dataErrorLayout;

    /** Data error message. */
    TextView dataErrorMessage;

    /** TextView holding vote menu. */
    private TextView voteMenu;

    /**
     * Flag indicating whether or not user has voted on this issue. This is sent back to the caller on finish.
     */
    boolean userHasVoted;

    /** Custom title. */
    private TextView reportDetailTitle;

    /** Id of the report given by the push message. */
    private String reportId;
    /** A report the server sent before the brands were loaded; shown once they are. */
    private Issue reportWithoutBrands;

    /**
     * Flag to determine if vote menu is visible or not.
     * 
     * @see #onPrepareOptionsMenu(Menu)
     */
    private boolean voteMenuVisible = true;

    /**
     * Set when the report carries a user id. If it is set, the vote menu is left untouched.
     * 
     * @see #onPrepareOptionsMenu(Menu)
     */
    boolean hasUserId = false;

    /**
     * Shows the report in {@link ReportDetailFragment}, adding the fragment if needed, and sets the title.
     * 
     * @param report
     *            Resolved report.
     * @param municipalityName
     *            Municipality name shown as title.
     * @param brands
     *            Brands used to resolve the report's municipality.
     * @param hideVoteButton
     *            Flag indicating whether or not vote button is hidden in report detail fragment.
     */
    private void displayReport(Issue report, String municipalityName, BrandList brands, boolean hideVoteButton) {
        // Return if given objects are null or doesn't have enough values to display
        if (report == null || TextUtils.isEmpty(municipalityName) || brands == null) {
            // A missing report, an empty name or null brands leaves the screen without a fragment
            // or title, and no error is shown.
            return;
        }

        // Find fragment from manager
        ReportDetailFragment reportDetailFragment =
                (ReportDetailFragment) getSupportFragmentManager().findFragmentByTag(
                        "com.obvara.android.munizapp.activity.TAG_REPORT_DETAIL_FRAGMENT");
        // When the fragment already exists it gets the new report. The hideVoteButton argument
        // only takes effect when the fragment is first created.
        if (reportDetailFragment != null) {
            reportDetailFragment.showReport(report);

        } else {
            // Add ReportDetailFragment to activity
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flReportDetailFragmentContainer,
                            ReportDetailFragment.newInstance(report, municipalityName, brands, hideVoteButton),
                            "com.obvara.android.munizapp.activity.TAG_REPORT_DETAIL_FRAGMENT").commit();
        }

        // set municipality title
        reportDetailTitle.setText(municipalityName);
    }

    /**
     * Accessor method to {@link #voteMenu}.
     * 
     * @return {@link TextView} holding vote menu.
     */
    public TextView getVoteMenu() {
        return voteMenu;
    }

    @Override
    public void onIssueFailed(ApiResult result) {
        dataErrorLayout.setVisibility(View.VISIBLE);
        // Set message
        if (!AppUtils.isNetworkConnected(this)) {
            dataErrorMessage.setText(getString(R.string.err_check_data_connection));
        } else {
            dataErrorMessage.setText(getString(R.string.err_server));
        }
    }

    @Override
    public void onDataLoaded(BaseModel model, String key) {
        if (model instanceof BrandList) {

            brands = (BrandList) model;
            logger.debug("Brands are loaded from cache ");
            if (reportWithoutBrands != null) {
                onIssueLoaded(reportWithoutBrands);
            }

        } else if (model instanceof IssueList) {
            Issue foundReport = null;
            // Iterate through issue list to find report related to given id
            for (Issue report : ((IssueList) model).getIssues()) {
                // TextUtils.equals treats two nulls as equal, so an issue with a null id would
                // match a null reportId.
                if (TextUtils.equals(report.getId(), reportId)) {
                    foundReport = report;
                    break;
                }
            }

            // load fetched report from DB
            if (foundReport != null && brands != null) {
                logger.debug("Report is loaded from cache ");
                // The report's municipality id must resolve in brands. An unknown id has no guard
                // here.
                displayReport(foundReport, brands.findById(foundReport.getMunicipalityId()).getName(), brands, true);
            }
        }

    }

    @Override
    public void onIssueLoaded(Issue report) {
        logger.debug("Fetched Report SUCCESSFULLY with ID: " + report.getId());
        if (brands == null) {
            reportWithoutBrands = report;
            return;
        }
        reportWithoutBrands = null;
        // Display report to fragment
        displayReport(report, brands.findById(report.getMunicipalityId()).getName(), brands, true);

    }

    @Override
    public void onSaveFailed(Exception e, String key) {
        logger.error("onDataObjectsStoreToCacheFailed");

    }

    /**
     * Sets vote menu visibility and shows or hides the vote menu accordingly.
     * 
     * @param visibility
     *            Flag for menu visibility.
     */
    public void setVoteMenuVisible(boolean visibility) {
        voteMenuVisible = visibility;

        // Determine to hide or display action bar menu item
        if (visibility) {
            voteMenu.setVisibility(View.VISIBLE);
        } else {
            voteMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFailed(Exception e, String key) {
        logger.error("onDataObjectsLoadFromCacheFailed");
    }

    @Override
    public void onDataSaved(String key) {
        logger.debug("Brands are STORED to cache ");
    }

    @Override
    public void setVoted(boolean voted) {
        userHasVoted = voted;
    }

    @Override
    public void onRemoveFailed(Exception e, String key) {
        logger.error("onDataObjectsRemoveFromCacheFailed");
    }

    @Override
    public void onDataRemoved(String key) {
        logger.debug("Brands are removed from cache ");
    }

    @Override
    public void finish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.obvara.android.munizapp.activity.EXTRA_USER_HAS_VOTED", userHasVoted);
        setResult(Activity.RESULT_OK, returnIntent);

        // Finish and launch previous activity
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvVoteMenu) {
            if (getSupportFragmentManager().findFragmentByTag(
                    "com.obvara.android.munizapp.activity.TAG_REPORT_DETAIL_FRAGMENT") != null) {
                ((ReportDetailFragment) getSupportFragmentManager().findFragmentByTag(
                        "com.obvara.android.munizapp.activity.TAG_REPORT_DETAIL_FRAGMENT"))
                        .onVoteClicked();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Invoke requesting progress bar indeterminate. No need to turn this on here. */
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

        ActionBar ab = getSupportActionBar();

        // Configure action bar display options
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_HOME_AS_UP);
        ab.setIcon(R.drawable.ic_actionbar_munizapp);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setCustomView(R.layout.actionbar_report_detail);
        // These views live in the custom action bar view, so they can be looked up before
        // setContentView. They depend on setCustomView having run first.
        reportDetailTitle = (TextView) findViewById(R.id.tvReportDetailTitle);
        voteMenu = (TextView) findViewById(R.id.tvVoteMenu);
        voteMenu.setOnClickListener(this);

        // Set layout of activity
        setContentView(R.layout.activity_report_detail_layout);

        // Register network receiver
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Initialize network error layout
        dataErrorLayout = (RelativeLayout) findViewById(R.id.rlDataErrorMessage);
        dataErrorMessage = (TextView) findViewById(R.id.tvDataErrorMessage);

        // Restore saved state
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.activity.STATE_VOTE_MENU_VISIBILE")) {
                voteMenuVisible = savedInstanceState.getBoolean(
                        "com.obvara.android.munizapp.activity.STATE_VOTE_MENU_VISIBILE");
            }
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.activity.STATE_DATA_ERROR_VISIBILITY")) {
                // The value is a View visibility constant taken from getVisibility() in
                // onSaveInstanceState.
                dataErrorLayout.setVisibility(savedInstanceState.getInt(
                        "com.obvara.android.munizapp.activity.STATE_DATA_ERROR_VISIBILITY"));
            }
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.activity.STATE_DATA_ERROR_MESSAGE")) {
                dataErrorMessage.setText(savedInstanceState.getString(
                        "com.obvara.android.munizapp.activity.STATE_DATA_ERROR_MESSAGE"));
            }
            if (savedInstanceState.containsKey("com.obvara.android.munizapp.activity.STATE_USER_HAS_VOTED")) {
                userHasVoted = savedInstanceState.getBoolean(
                        "com.obvara.android.munizapp.activity.STATE_USER_HAS_VOTED");
            }
        }

        // Check if report is present through push notification
        if (getIntent().hasExtra("com.obvara.android.munizapp.EXTRA_PUSH_MESSAGE")) {

            // fetch all brands from app data
            DataLoader.loadData(this, this, 0, MainActivity.ID_STORE_BRANDS_LIST);

            logger.debug("Push message is present in ReportDetailActivity");
            logger.debug("Firing request to fetch report from server");
            PushNotification pushNotification =
                    (PushNotification) getIntent().getSerializableExtra(
                            "com.obvara.android.munizapp.EXTRA_PUSH_MESSAGE");
            // reportId is used to pick the matching issue from the cached list in onDataLoaded.
            reportId = pushNotification.getIssueId();

            // load from DB the report
            DataLoader.loadData(this, this, 1, "com.obvara.android.munizapp.fragment.ID_STORE_MY_REPORTS");

            // Check network connectivity regardless, fetch from server
            if (AppUtils.isNetworkConnected(this)) {
                // The server fetch runs even when the cache has the report. onIssueLoaded then
                // shows the result again through the existing fragment.
                new IssueRequest(this).fetchIssue(this, pushNotification.getIssueId());
            } else {
                // display network error
                dataErrorLayout.setVisibility(View.VISIBLE);
                dataErrorMessage.setText(getString(R.string.err_check_data_connection));
            }

        } else {
            // Extract intent extras and retrieve report
            BrandList brands = (BrandList) getIntent().getExtras().getSerializable(
                    "com.obvara.android.munizapp.fragment.EXTRA_BRANDS");
            // Every extra here is read without a null check on the Bundle. A missing report, name
            // or brand list makes displayReport return without showing anything.
            displayReport((Issue) getIntent().getExtras().getSerializable(
                    "com.obvara.android.munizapp.fragment.EXTRA_REPORT"),
                    getIntent().getExtras().getString("com.obvara.android.munizapp.fragment.EXTRA_MUNICIPALITY_NAME"),
                    brands,
                    getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_HIDE_VOTE_BUTTON"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean votable = true;

        if (getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT")) {
            Issue report = (Issue) getIntent().getExtras().getSerializable(
                    "com.obvara.android.munizapp.fragment.EXTRA_REPORT");
            // Set report text flag
            if (!TextUtils.isEmpty(report.getUserId())) {
                hasUserId = true;
            }

            // Acquire status badge and determine if votable or not
            votable = AppUtils.buildStatusBadge(this, report).isVotable();
        }

        // Set vote menu text when the vote button applies
        if (!getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_HIDE_VOTE_BUTTON") && !hasUserId
                && votable) {
            // The label shows the undo action after a vote and the vote action otherwise. It is
            // refreshed only when the menu is created.
            if (userHasVoted) {
                voteMenu.setText(getString(R.string.menu_undo));
            } else {
                voteMenu.setText(getString(R.string.menu_vote));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // user clicked on menu home button
                if (this.isTaskRoot()) {
                    // Create intent to be launching my reports
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("com.obvara.android.munizapp.EXTRA_OPEN_MY_REPORTS_LIST", true);
                    intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_BRANDS", brands);
                    // Launch my reports list
                    startActivity(intent);
                }
                // Finish this activity
                finish();
                break;
            default:
                returnVal = super.onMenuItemSelected(featureId, item);
                break;
        }
        return returnVal;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("OneNewIntent is called");

        // Finish current activity and restart
        finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Check if theres a hide vote button extra
        if (!getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_HIDE_VOTE_BUTTON") && !hasUserId) {
            if (getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT")
                    && getIntent().getExtras().getSerializable(
                            "com.obvara.android.munizapp.fragment.EXTRA_REPORT") != null) {
                Issue report = (Issue) getIntent().getExtras().getSerializable(
                        "com.obvara.android.munizapp.fragment.EXTRA_REPORT");
                StatusLabel badge = AppUtils.buildStatusBadge(this, report);
                // Check if report is already voted or not votable
                if (report.isUserVoted() || !badge.isVotable()) {
                    voteMenuVisible = false;
                }
            }

            if (voteMenuVisible) {
                voteMenu.setVisibility(View.VISIBLE);

            } else {
                voteMenu.setVisibility(View.GONE);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save vote menu flag
        if (!getIntent().hasExtra("com.obvara.android.munizapp.fragment.EXTRA_HIDE_VOTE_BUTTON") && !hasUserId) {
            // This is saved under the same condition that onPrepareOptionsMenu uses, so the
            // restored flag is only used where it applies.
            outState.putBoolean("com.obvara.android.munizapp.activity.STATE_VOTE_MENU_VISIBILE", voteMenuVisible);
        }

        // Save data error visibility layout
        outState.putInt("com.obvara.android.munizapp.activity.STATE_DATA_ERROR_VISIBILITY",
                dataErrorLayout.getVisibility());

        // Save data error message
        outState.putString("com.obvara.android.munizapp.activity.STATE_DATA_ERROR_MESSAGE",
                dataErrorMessage.getText().toString());

        // Save vote data
        outState.putBoolean("com.obvara.android.munizapp.activity.STATE_USER_HAS_VOTED", userHasVoted);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Hides progress bar.
        setSupportProgressBarIndeterminateVisibility(false);
    }

}
