/*
 * Lists the current user's reports. It fetches category "user" from the server in one unpaged
 * request, caches the result under one fixed key, and shows it. When the municipality changes, the
 * cached list is read back and shown through onDataLoaded. The DataLoader save, load and remove
 * callbacks only log. onScroll is empty, so scrolling never asks for more pages.
 */
package com.obvara.android.munizapp.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.remote.IssuesListRequest;
import com.obvara.android.munizapp.util.DataLoader;
import com.obvara.android.munizapp.util.PreferencesHelper;

/**
 * This class represent a fragment which shows list of the issues represented by the user
 */
public class MyReportsFragment extends ReportsListFragment {
    /**
     * Sent to fetchIssues as the category for every request from this class; it is static and
     * never reassigned.
     */
    private static String category = "user";

    /**
     * BrandList must be Serializable to go into the bundle through putSerializable.
     */
    public static MyReportsFragment newInstance(BrandList brands) {
        MyReportsFragment fragment = new MyReportsFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS", brands);
        fragment.setArguments(args);
        return fragment;
    }

    public MyReportsFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here rather than at construction because the list view only exists once the
        // view is created; onIssuesLoaded ends the refresh through onRefreshComplete.
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onDataLoaded(BaseModel model, String id) {
        // The cast relies on this fragment saving only IssueList objects under its store key;
        // another type would throw ClassCastException.
        reports = (IssueList) model;
        log.debug(reports.getIssues().size() + " MyReports are retrieved from Cache");
        showReports();
    }

    @Override
    public void onLoadFailed(Exception exception, String id) {
        // A cache miss is only logged, and the list keeps whatever it showed before.
        log.warn("Failed loading MyReports from cache!" + exception.getMessage());
    }

    @Override
    protected void requestReports(Integer offset, Integer limit) {
        super.requestReports(offset, limit);
        // The offset and limit are ignored here; loadNextPage always asks for the whole user list
        // without paging.
        loadNextPage();
    }

    @Override
    public void onDataSaved(String id) {
        log.debug("MyReports are cached successfully");
    }

    @Override
    public void onSaveFailed(Exception exception, String id) {
        log.error("Caching MyReports failed!" + exception.getMessage());
    }

    @Override
    public void onRemoveFailed(Exception exception, String id) {
        log.error("Failed removing MyReports from cache!" + exception.getMessage());
    }

    @Override
    public void onDataRemoved(String id) {
        log.debug("MyReports with ID: " + id + " are removed from Cache!");
    }

    @Override
    protected void onMunicipalityIdChanged(String municipalityId) {
        super.onMunicipalityIdChanged(municipalityId);
        // Reads the same fixed key that onMunicipalityReportsReady writes, so the last cached list
        // is the one shown.
        DataLoader.loadData(getActivity(), this, 1, "com.obvara.android.munizapp.fragment.ID_STORE_MY_REPORTS");
        log.debug("Loading: com.obvara.android.munizapp.fragment.ID_STORE_MY_REPORTS_" + municipalityId + " from Cache");
    }

    protected void loadNextPage() {
        // With no municipality stored, no request is made and the list stays unchanged; the id
        // itself is not passed to the request.
        String muncId = PreferencesHelper.getMunicipalityId(getActivity());
        if (muncId != null) {
            // A new request object is made per load and kept in loader; onIssuesLoaded calls
            // clearRequest when results arrive.
            loader = new IssuesListRequest(getActivity());
            // All filters are null, including the last two, which the popular and recent fragments
            // fill with offset and limit.
            loader.fetchIssues(this, category, null, null, null, null,null);
        }
    }

    @Override
    protected void onMunicipalityReportsReady(IssueList reports, int municipalityId) {
        // Saving under a fixed key overwrites the previous cached list each time, whatever the
        // municipality.
        DataLoader.saveDataObjects(getActivity(), reports, this, 1, "com.obvara.android.munizapp.fragment.ID_STORE_MY_REPORTS");
        log.debug("Cached " + reports.getIssues().size()
                + " reports with ID: com.obvara.android.munizapp.fragment.ID_STORE_MY_REPORTS");
    }

    @Override
    public void onIssuesLoaded(IssueList reports) {

        // The response can arrive after the fragment has left its activity. getString and
        // DataLoader need the activity, so the method stops here.
        if (getActivity() == null) {
            return;
        }
        clearRequest();
        this.reports = reports;
        // Brands are read only from a MainActivity host; any other host gives null, and then
        // nothing is cached.
        BrandList brands = getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getBrands() : null;
        if (brands != null) {
            // Caching happens only once the activity has brands loaded; the municipality id passed
            // is not used by this override.
            onMunicipalityReportsReady(reports, 2);
        } else if (reports.getIssues().isEmpty()) {
            // Reached only when brands are null; with null brands and a non-empty list, nothing is
            // cached and nothing is logged.
            log.warn("Fetched reports list is empty. Not saving any report in cache");
        }
        // A successful fetch resets only the generic server error; any other message is kept.
        if (TextUtils.equals(errorMessage, getString(R.string.err_server))) {
            errorMessage = null;
        }
        listView.onRefreshComplete();
        log.debug("Fetched " + reports.getIssues().size() + " issues from server.");
        // show loaded issues
        showReports();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
