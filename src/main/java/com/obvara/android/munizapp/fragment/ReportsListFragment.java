/*
 * Base for paged report lists: reports are requested in blocks of 20, the outcome arrives through
 * onIssuesLoaded or onIssuesFailed, and showReports rebuilds the adapter. Scrolling to the last
 * row pages forward through startLoadingPage. Pull-to-refresh, municipality changes and a regained
 * connection go through reset, which reloads every page seen so far. The flags isRefreshing,
 * loadingMore and lastPage, together with errorMessage, decide whether a result is appended or
 * replaces the list, and whether more loading may start. State is saved in onSaveInstanceState and
 * read back in onCreateView and restoreState.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.activity.BaseActivity;
import com.obvara.android.munizapp.activity.DataCallback;
import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.activity.ReportDetailActivity;
import com.obvara.android.munizapp.adapter.ReportsAdapter;
import com.obvara.android.munizapp.model.ActivityListener;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.model.Named;
import com.obvara.android.munizapp.remote.IssuesListCallback;
import com.obvara.android.munizapp.remote.IssuesListRequest;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.PreferencesHelper;
import com.obvara.android.munizapp.util.StoreCallback;

import java.util.ArrayList;

public abstract class ReportsListFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, DataCallback,
        Named, IssuesListCallback, StoreCallback {

    /**
     * Pages appended after the first block; stays 0 until a scroll-triggered load succeeds and
     * sizes both page requests and full reloads.
     */
    protected int pageNo = 0;
    /**
     * Reports on screen; null means nothing has loaded, so the next result replaces rather than
     * appends.
     */
    protected IssueList reports;
    ReportsAdapter adapter;
    /**
     * While set, no further page is requested and the adapter is built without its load-more row.
     */
    protected String errorMessage;
    protected RelativeLayout loadingHolder;
    protected RelativeLayout messageHolder;
    protected RelativeLayout emptyHolder;
    protected RelativeLayout mapButtonHolder;
    private View footerView;
    protected PullToRefreshListView listView;
    protected TextView messageText;
    protected int lastVisiblePosition;
    protected int lastListTop;
    /**
     * True while a full reload runs, so the next result replaces the list instead of being
     * appended.
     */
    private boolean isRefreshing;
    /**
     * Set once a result brings fewer than 20 reports; cleared only when a municipality is
     * selected.
     */
    private boolean lastPage;
    /**
     * Blocks a second page load while one is pending; both result callbacks clear it.
     */
    private boolean loadingMore;
    protected boolean noReportsAvailable;
    /**
     * Pending request; clearRequest sets its callback to null and forgets it.
     */
    protected IssuesListRequest loader;

    @Override
    public String getName() {
        return requireArguments().getString("com.obvara.android.munizapp.ARG_NAME");
    }

    private void startLoadingPage() {
        // Example: with pageNo 0 the value is bumped to 1, so the first scroll load calls
        // requestReports(20, 40).
        if(!lastPage && !loadingMore && !isRefreshing && TextUtils.isEmpty(errorMessage)) {
            loadingMore = true;
            if(pageNo == 0) {
                pageNo = 1;
            }
            requestReports(pageNo * 20, pageNo * 20 + 20);
        }
    }

    @Override
    public void reset() {
        // Without a connection no request is made; a thread waits and then reports failure through
        // a Handler bound to the calling thread's looper, so this must run on a looper thread.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            // without a connection the failure is reported after a short delay
            Handler handler = new Handler();
            Thread delay = new Thread(new RefreshDelayTask(this, handler));
            delay.start();
        } else {
            // A reload asks for every page seen so far from offset 0; with pageNo 2 that is
            // requestReports(0, 60).
            isRefreshing = true;
            requestReports(0, pageNo * 20 + 20);
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        // A fresh load starts when there is no saved state, or when it holds neither reports nor
        // the empty flag; otherwise the saved list, page and error are restored and shown.
        if (savedInstanceState == null || (!savedInstanceState
                .containsKey("com.obvara.android.munizapp.STATE_ISSUES") && !savedInstanceState
                .getBoolean("com.obvara.android.munizapp.STATE_NO_REPORTS_AVAILABLE"))) {
            onMunicipalityIdChanged(PreferencesHelper.getMunicipalityId(getActivity()));
            listView.setRefreshing(false);
            // PullToRefresh 2.1.1 starts no refresh from setRefreshing, so the listener is called here
            onRefresh(listView);
        } else {
            noReportsAvailable = savedInstanceState.getBoolean("com.obvara.android.munizapp.STATE_NO_REPORTS_AVAILABLE");
            pageNo = savedInstanceState.getInt("com.obvara.android.munizapp.STATE_PAGE_NO", 0);
            setEmptyVisible(noReportsAvailable);
            reports = (IssueList) savedInstanceState
                    .getSerializable("com.obvara.android.munizapp.STATE_ISSUES");
            errorMessage = savedInstanceState.getString("com.obvara.android.munizapp.STATE_ERROR");
            showReports();
            // A first load that had not succeeded, or a refresh that was running, starts again.
            if (reports == null || isRefreshing) {
                reset();
            }
        }
    }

    @Override
    public void onIssuesFailed(ApiResult result) {
        // Flags are cleared before the detached check, so a late failure cannot leave paging
        // blocked.
        loadingMore = false;
        isRefreshing = false;
        if (getActivity() == null || getView() == null) {
            return;
        }
        log.error("Failed to retrieve issues from server response.");
        listView.onRefreshComplete();
        // clearRequest wipes errorMessage, so the new message must be set after it.
        clearRequest();
        // Shows a server error when connected, which is also sent as an analytics event, and a
        // connection error otherwise.
        if (AppUtils.isNetworkConnected(getActivity())) {
            errorMessage = getString(R.string.err_server);
            showError(getString(R.string.err_server));
            // analytic message
            ((BaseActivity) getActivity()).getTracker().sendEvent(getString(R.string.analytics_category_error), getString(R.string.analytics_action_receive), getString(R.string.analytics_label_reports), 0L);
        } else {
            errorMessage = getString(R.string.err_check_data_connection);
            showError(getString(R.string.err_check_data_connection));
        }
    }

    @Override
    public void showBrand(Brand brand) {
    }

    @Override
    public void onIssuesLoaded(IssueList reports) {
        loadingMore = false;
        // Fewer than 20 reports, or a null result, ends paging and drops the footer row.
        if (reports == null || reports.getIssues().size() < 20) {
            lastPage = true;
            listView.getRefreshableView().removeFooterView(footerView);
        }
        if (reports == null) {
            reports = new IssueList(new ArrayList<Issue>());
        }
        if (getActivity() == null) {
            return;
        }
        clearRequest();
        // Appends and advances pageNo when a list exists and no reload runs; otherwise the result
        // replaces the list and ends the refresh. Example: after the first 20, a scroll load with
        // pageNo 1 appends and moves pageNo to 2.
        if (this.reports != null && !isRefreshing) {
            pageNo++;
            this.reports.addIssues(reports);
        } else {
            this.reports = reports;
            isRefreshing = false;
        }
        BrandList brands = null;
        if (getActivity() instanceof MainActivity) {
            brands = ((MainActivity) getActivity()).getBrands();
        }
        // Only while pageNo is 0 is the result offered to onMunicipalityReportsReady. The favorite
        // brand must match the first report's municipality, or the stored municipality when the
        // result is empty.
        if (pageNo == 0 && brands != null) {
            ArrayList<Brand> favorites = brands.getFavoriteBrands(getActivity(), 3);
            if (!reports.getIssues().isEmpty()) {
                for (Brand b : favorites) {
                    if (b.getBrandId() == reports.getIssues().get(0).getMunicipalityId()) {
                        onMunicipalityReportsReady(reports, b.getBrandId());
                        break;
                    }
                }
            } else {
                // Returns early, skipping the refresh completion and showReports below; a stored
                // id that is not a number makes Integer.valueOf throw NumberFormatException.
                if (TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(getActivity()))) {
                    return;
                }
                int currentMunicipalityId = Integer.valueOf(PreferencesHelper.getMunicipalityId(getActivity()));
                for (Brand b : favorites) {
                    if (b.getBrandId() == currentMunicipalityId) {
                        onMunicipalityReportsReady(reports, currentMunicipalityId);
                        break;
                    }
                }
            }
        } else {
            if (reports.getIssues().isEmpty()) {
                log.warn(
                        "Fetched reports list is empty or are not for first page. Not saving any report in cache");
            }
        }
        // A server error is dropped after a good load; a connection error stays until
        // onConnectionStateChanged(true) clears it.
        if (TextUtils.equals(errorMessage, getString(R.string.err_server))) {
            errorMessage = null;
        }
        listView.onRefreshComplete();
        log.debug("Fetched " + reports.getIssues().size() + " issues from server.");
        showReports();
    }

    protected void onMunicipalityReportsReady(IssueList reports, int municipalityId) {
    }

    protected void requestReports(Integer offset, Integer limit) {
        // Any pending request is detached first, which also clears errorMessage.
        clearRequest();
        log.debug("startReportsRequest() called in " + getName());
        // With no stored municipality the loading overlay is hidden; otherwise it appears only
        // when no reports are on screen, so paging keeps current rows visible.
        if (PreferencesHelper
                .getMunicipalityId(getActivity()) == null) {
            loadingHolder
                    .setVisibility(View.GONE);
        } else {
            if (reports == null || reports.getIssues() == null || reports.getIssues().isEmpty()) {
                loadingHolder.setVisibility(View.VISIBLE);
                setEmptyVisible(false);
            }
        }
    }

    @Override
    public void onViewPagerPageOpened(String pageTitle) {
        if (getActivity() != null && TextUtils.equals(getName(), pageTitle)) {
            log.debug("onViewPagerPageOpened: " + pageTitle + "page");
        }
    }

    @Override
    public void onMunicipalitySelected(String municipalityId, Brand brand) {
        log.debug("New selected Municipality Id: " + municipalityId);
        if (getActivity() != null) {
            // Paging restarts from scratch: flags and page are reset and the refresh listener is
            // attached, since onCreateView skips it while no municipality is stored. The list is
            // then emptied before reset loads new data.
            lastPage = false;
            pageNo = 0;
            listView.setOnRefreshListener(this);

            getView().findViewById(R.id.rlEmptyViewHolder).setVisibility(View.GONE);

            loadingHolder.setVisibility(View.VISIBLE);
            // A connection error message stays on screen; any other message is hidden.
            if (!TextUtils
                    .equals(errorMessage, getString(R.string.err_check_data_connection))) {
                messageHolder
                        .setVisibility(View.GONE);
            }
            resetAdapter();
            setEmptyVisible(false);
            onMunicipalityIdChanged(municipalityId);
            reset();
        }
    }

    @Override
    public void onConnectionStateChanged(boolean connected) {
        log.debug("onConnectionStateChanged(" + connected + ") called in " + getName());
        if (connected) {
            // A refresh starts only when nothing is shown, no request is pending and a
            // municipality is stored.
            if ((reports == null || reports.getIssues() == null || reports.getIssues().isEmpty())
                    && loader == null && !TextUtils.isEmpty(PreferencesHelper
                    .getMunicipalityId(getActivity()))) {
                listView.setRefreshing(false);
                // PullToRefresh 2.1.1 starts no refresh from setRefreshing, so the listener is called here
                onRefresh(listView);
            }
            // The message overlay is hidden unless it shows the location error, and a connection
            // error is cleared so paging can resume.
            if (!TextUtils
                    .equals(errorMessage, getString(R.string.err_retrieve_location))) {
                messageHolder
                        .setVisibility(View.GONE);
            }
            if (TextUtils
                    .equals(errorMessage, getString(R.string.err_check_data_connection))) {
                errorMessage = null;
            }
        } else {
            errorMessage = getString(R.string.err_check_data_connection);
            showError(getString(R.string.err_check_data_connection));
        }
        // Rebuilds the adapter only when its load-more row no longer matches "not last page and no
        // error"; MyReportsFragment is skipped because its adapter is built without that row.
        if (adapter != null && !(this instanceof MyReportsFragment) && adapter.isLoadMoreShown() != (!lastPage
                && TextUtils
                .isEmpty(errorMessage))) {
            adapter = new ReportsAdapter(getActivity(), reports, null, !lastPage
                    && TextUtils.isEmpty(errorMessage));
            listView.getRefreshableView().setAdapter(adapter);
        }
    }

    protected void onMunicipalityIdChanged(String municipalityId) {
    }

    protected void showReports() {
        loadingHolder.setVisibility(View.GONE);
        messageHolder.setVisibility(View.GONE);
        if (reports != null) {
            // Scroll position is read before setAdapter replaces the rows; a missing first row
            // gives a top offset of 0.
            lastVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
            View firstRow = listView.getRefreshableView().getChildAt(0);
            lastListTop = firstRow == null ? 0 : firstRow.getTop();
            // MyReportsFragment gets brands from its arguments and no load-more row; other lists
            // show that row while more pages may come and no error is set.
            if (this instanceof MyReportsFragment) {
                // adapter with own reports
                adapter = new ReportsAdapter(getActivity(), reports,
                        (BrandList) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS"), false);
            } else {
                adapter = new ReportsAdapter(getActivity(), reports, null, !lastPage
                        && TextUtils.isEmpty(errorMessage));
            }
            listView.getRefreshableView().setAdapter(adapter);
            if (reports == null || reports.getIssues() == null || reports.getIssues().isEmpty()) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                showError(errorMessage);
            }
            // The saved position is reapplied one row further, matching the one-row offset in
            // onItemClick; position 0 needs no restore.
            if (lastVisiblePosition != 0) {
                listView.getRefreshableView().setSelectionFromTop(lastVisiblePosition + 1, lastListTop);
            }
        }
    }

    /**
     * Keeps noReportsAvailable in step with the empty view so saved state reflects what was shown.
     */
    protected void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            noReportsAvailable = true;
            emptyHolder.setVisibility(View.VISIBLE);
        } else {
            noReportsAvailable = false;
            emptyHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Only displays the message; callers set errorMessage themselves.
     */
    protected void showError(String message) {
        messageText.setText(message);
        loadingHolder.setVisibility(View.GONE);
        emptyHolder.setVisibility(View.GONE);
        messageHolder.setVisibility(View.VISIBLE);
    }

    protected void clearRequest() {
        if (getActivity() == null) {
            return;
        }
        errorMessage = null;
        if (loader != null) {
            loader.setCallback(null);
            loader = null;
        }
    }

    protected void resetAdapter() {
        // Empties the list with an adapter over a null report list and no load-more row.
        reports = null;
        adapter = new ReportsAdapter(getActivity(), reports, null, false);
        listView.getRefreshableView().setAdapter(adapter);
        clearRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 678 is the request code used when opening a report in onItemClick; a returned vote
            // flag makes the host, which must be a MainActivity, notify.
            if (requestCode == 678) {
                if (data.hasExtra("com.obvara.android.munizapp.activity.EXTRA_USER_HAS_VOTED") && data
                        .getBooleanExtra("com.obvara.android.munizapp.activity.EXTRA_USER_HAS_VOTED", false)) {
                    ((MainActivity) getActivity()).notifyReportSubmitted();
                    log.debug("User has voted so refreshing the lists");
                }
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts implementing ActivityListener register this fragment here; onDetach unregisters
        // it.
        if (activity instanceof ActivityListener) {
            ((ActivityListener) activity).registerCallback(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports_layout, null);
        loadingHolder = (RelativeLayout) view.findViewById(R.id.rlLoadingReports);
        messageHolder = (RelativeLayout) view.findViewById(R.id.rlUserMessageHolder);
        messageText = (TextView) view.findViewById(R.id.tvUserMessage);
        emptyHolder = (RelativeLayout) view.findViewById(R.id.rlEmptyViewHolder);
        listView = (PullToRefreshListView) view.findViewById(R.id.lvPopularReports);
        listView.getRefreshableView().setCacheColorHint(getResources().getColor(R.color.light_grey_bg));
        listView.setOnScrollListener(this);
        listView.setShowIndicator(false);
        listView.setOnItemClickListener(this);
        // These flags are read before restoreState runs, because restoreState checks isRefreshing
        // to decide whether to reload.
        if (savedInstanceState != null) {
            lastPage = savedInstanceState.getBoolean("com.obvara.android.munizapp.STATE_IS_LAST_PAGE", false);
            isRefreshing = savedInstanceState.getBoolean("com.obvara.android.munizapp.STATE_IS_REFRESHING", false);
        }
        // Without a stored municipality, neither pull-to-refresh nor state restore is set up.
        if (!TextUtils.isEmpty(PreferencesHelper.getMunicipalityId(getActivity()))) {
            listView.setOnRefreshListener(this);
            restoreState(savedInstanceState);
        }
        footerView = inflater.inflate(R.layout.report_list_footer, null);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof ActivityListener) {
            ((ActivityListener) getActivity()).unregisterCallback(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, final long id) {
        // The click position is one ahead of the adapter index, so position - 1 picks the row;
        // only Issue rows open the detail screen.
        if (adapter.getItem(position - 1) instanceof Issue) {
            Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
            intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT", (Issue) adapter
                    .getItem(position - 1));
            intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_BRANDS",
                    ((MainActivity) getActivity()).getBrands());
            Brand brand = ((MainActivity) getActivity()).getBrands().findById(
                    ((Issue) adapter.getItem(position - 1)).getMunicipalityId());
            // A report whose municipality is not among the host's brands is titled with the My
            // reports string.
            intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_MUNICIPALITY_NAME",
                    brand == null ? getString(R.string.title_my_reports) : brand
                            .getName());
            if (this instanceof MyReportsFragment) {
                intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_HIDE_VOTE_BUTTON", true);
            }
            startActivityForResult(intent, 678);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Inside MainActivity a refresh goes through notifyReportSubmitted instead of reset.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).notifyReportSubmitted();
        } else {
            reset();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView and restoreState.
        outState.putSerializable("com.obvara.android.munizapp.STATE_ISSUES", reports);
        outState.putString("com.obvara.android.munizapp.STATE_ERROR", errorMessage);
        outState.putInt("com.obvara.android.munizapp.STATE_PAGE_NO", pageNo);
        outState.putBoolean("com.obvara.android.munizapp.STATE_IS_LAST_PAGE", lastPage);
        outState.putBoolean("com.obvara.android.munizapp.STATE_IS_REFRESHING", isRefreshing);
        outState.putBoolean("com.obvara.android.munizapp.STATE_NO_REPORTS_AVAILABLE", noReportsAvailable);
        listView.onRefreshComplete();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstItem, int visibleItemCount, int totalItem) {
        log.debug("onScroll is called!");
        // Fires on each scroll callback once the last row is visible, e.g. 15 + 5 = 20; an empty
        // list (0 + 0 = 0) also matches, and startLoadingPage's flags filter repeats.
        if (firstItem + visibleItemCount == totalItem) {
            startLoadingPage();
        }
    }
}
