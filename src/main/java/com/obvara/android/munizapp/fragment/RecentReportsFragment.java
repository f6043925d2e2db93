/*
 * Shows the municipality's most recent reports. It works the same way as the popular list, with
 * category "recent" and its own cache keys. requestReports passes the caller's offset and limit to
 * IssuesListRequest. onMunicipalityReportsReady saves the result under a key that ends with the
 * municipality id, and onMunicipalityIdChanged loads that same key so onDataLoaded can show the
 * cached list.
 */
package com.obvara.android.munizapp.fragment;

import android.os.Bundle;

import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.remote.IssuesListRequest;
import com.obvara.android.munizapp.util.DataLoader;
import com.obvara.android.munizapp.util.PreferencesHelper;

/**
 * This class represent a fragment which shows list of the issues represented by the recent
 */
public class RecentReportsFragment extends ReportsListFragment {
    /**
     * Category string sent with every fetch from this fragment; static and never reassigned.
     */
    private static String category = "recent";

    /**
     * The name is stored in the arguments so it survives re-creation, under the same key
     * PopularReportsFragment uses.
     */
    public static RecentReportsFragment newInstance(String name) {
        RecentReportsFragment fragment = new RecentReportsFragment();
        Bundle args = new Bundle();
        args.putString("com.obvara.android.munizapp.ARG_NAME", name);
        fragment.setArguments(args);
        return fragment;
    }

    public RecentReportsFragment() {
    }

    @Override
    public void onDataLoaded(BaseModel model, String id) {
        // The cast relies on only IssueList objects being saved under the recent keys; a different
        // type would throw ClassCastException.
        reports = (IssueList) model;
        log.debug(reports.getIssues().size() + " Recent Reports are retrieved from Cache");
        showReports();
    }

    @Override
    protected void onMunicipalityReportsReady(IssueList reports, int municipalityId) {
        // The superclass handler runs first, then this fragment writes its own cache entry.
        super.onMunicipalityReportsReady(reports, municipalityId);
        // The first page is cached under the municipality's id, e.g. municipality 1 goes to
        // ID_STORE_RECENT_REPORTS_1.
        DataLoader.saveDataObjects(getActivity(), reports, this, 1,
                "com.obvara.android.munizapp.fragment.ID_STORE_RECENT_REPORTS_" + municipalityId);
        log.debug("Cached " + reports.getIssues().size()
                + " reports with ID: com.obvara.android.munizapp.fragment.ID_STORE_RECENT_REPORTS_" + municipalityId);
    }

    @Override
    public void onLoadFailed(Exception exception, String id) {
        // A cache miss is only logged, and the list stays as it was until the server answers.
        log.warn("NO Recent Reports are retrieved from Cache" + exception.getMessage());
    }

    @Override
    public void onDataSaved(String id) {
        log.debug("Recent Reports are cached successfully");
    }

    @Override
    public void onSaveFailed(Exception exception, String id) {
        log.error("Caching Recent Reports  failed!" + exception.getMessage());
    }

    /**
     * A failed removal is ignored silently.
     */
    @Override
    public void onRemoveFailed(Exception exception, String id) {
    }

    /**
     * A successful removal needs no action here.
     */
    @Override
    public void onDataRemoved(String id) {
    }

    @Override
    protected void requestReports(Integer offset, Integer limit) {
        super.requestReports(offset, limit);
        String muncId = PreferencesHelper.getMunicipalityId(getActivity());
        // Without a stored municipality id no request goes out; the id is only checked, not sent.
        if (muncId != null) {
            loader = new IssuesListRequest(getActivity());
            // The paging values come straight from the caller, so each call fetches one page.
            loader.fetchIssues(this, category, null, null, null, offset, limit);

        }
    }

    @Override
    protected void onMunicipalityIdChanged(String municipalityId) {
        // The superclass runs before the cache read for the new municipality starts.
        super.onMunicipalityIdChanged(municipalityId);
        // The first page saved for this municipality, under its id.
        DataLoader.loadData(getActivity(), this, 1,
                "com.obvara.android.munizapp.fragment.ID_STORE_RECENT_REPORTS_" + municipalityId);
        log.debug("Loading: com.obvara.android.munizapp.fragment.ID_STORE_RECENT_REPORTS_" + municipalityId + " from Cache");
    }

    @Override
    protected void showReports() {
        super.showReports();
    }

}
