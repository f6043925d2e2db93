/*
 * Shows the reports near the user's current location for the selected municipality, plus a small
 * static map button that opens the full map. Without saved state it first asks the cache for this
 * municipality's list and also starts a network refresh. Cached data arrives through onDataLoaded
 * and fresh data through onMunicipalityReportsReady, which writes it back to the cache under a key
 * built from the municipality id. requestReports needs a location from MainActivity; without one
 * it shows a location error and ends the pull-to-refresh spinner instead of fetching.
 */
package com.obvara.android.munizapp.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.activity.MainActivity;
import com.obvara.android.munizapp.image.ImageLoader;
import com.obvara.android.munizapp.image.UriImageLoader;
import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BaseModel;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.remote.IssuesListRequest;
import com.obvara.android.munizapp.util.AppUtils;
import com.obvara.android.munizapp.util.DataLoader;
import com.obvara.android.munizapp.util.PreferencesHelper;

/**
 * Closest reports list
 */
public class ClosestReportFragment extends ReportsListFragment {

    /**
     * Fixed string passed as the second argument of fetchIssues in requestReports.
     */
    private static String radiusKey = "radius";

    /**
     * Request code for the map screen started by MapButtonClickListener; onActivityResult matches
     * it to detect a submitted report.
     */
    static int requestCodeMap = 1257;

    private Location userLocation;

    /**
     * Loads static map image centered on municipality location
     */
    private void loadStaticMap(View root) {
        // The stored coordinate string becomes the center of the map URL; when nothing is stored,
        // no image is requested.
        String address = PreferencesHelper.getLatestMunicipalityCoords(getActivity());
        if (!TextUtils.isEmpty(address)) {
            ImageLoader loader = new UriImageLoader(getActivity(), null);

            // The image is requested as a square of 60dp converted to pixels, so at a density of 2
            // it is 120x120, and the same size is passed to the loader.
            int size = (int) AppUtils.dpToPixels(getActivity(), 60);

            String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + address +
                    "&zoom=13&size=" + size + "x" + size + "&maptype=roadmap&sensor=false";

            loader.displayFromUrl((ImageView) root.findViewById(R.id.imvMapButton), url, size, size);
        }
    }

    public static ClosestReportFragment newInstance(String name) {
        ClosestReportFragment fragment = new ClosestReportFragment();
        Bundle args = new Bundle();
        args.putString("com.obvara.android.munizapp.ARG_NAME", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores saved state of fragment
     */
    @Override
    protected void restoreState(Bundle savedState) {
        // State is restored only when the bundle holds a report list or the no-reports flag is
        // true; otherwise, including a null bundle, data is loaded afresh.
        if (savedState != null &&
                (savedState.containsKey("com.obvara.android.munizapp.STATE_ISSUES") ||
                        savedState.getBoolean("com.obvara.android.munizapp.STATE_NO_REPORTS_AVAILABLE"))) {
            noReportsAvailable = savedState.getBoolean("com.obvara.android.munizapp.STATE_NO_REPORTS_AVAILABLE");
            setEmptyVisible(noReportsAvailable);

            // reports becomes null when only the no-reports flag was saved.
            reports = (IssueList) savedState.getSerializable("com.obvara.android.munizapp.STATE_ISSUES");

            errorMessage = savedState.getString("com.obvara.android.munizapp.STATE_ERROR");

            showReports();
        } else {
            // Starts the cache lookup for the current municipality; the result comes back through
            // onDataLoaded or onLoadFailed.
            onMunicipalityIdChanged(PreferencesHelper.getMunicipalityId(getActivity()));

            listView.setRefreshing(false);
            // PullToRefresh 2.1.1 starts no refresh from setRefreshing, so the listener is called here
            onRefresh(listView);
        }
    }

    @Override
    public void onIssuesFailed(ApiResult apiResult) {
        super.onIssuesFailed(apiResult);
    }

    @Override
    public void onDataLoaded(BaseModel baseModel, String id) {
        // show closest reports
        if (baseModel != null) {
            // Replaces the current list with the cached one; a null model is ignored, so the
            // earlier reports stay shown.
            reports = (IssueList) baseModel;

            log.debug(reports.getIssues().size() + " Closest reports are retrieved from Cache");

            showReports();
        }
    }

    @Override
    public void onIssuesLoaded(IssueList issueList) {
        super.onIssuesLoaded(issueList);
    }

    /**
     * Saves reports to cache
     */
    @Override
    protected void onMunicipalityReportsReady(IssueList issueList, int muniId) {
        // After the base handling, the fresh list is written to a cache slot per municipality; the
        // key must match the one read in onMunicipalityIdChanged, or cached lists are never found
        // again.
        super.onMunicipalityReportsReady(issueList, muniId);

        // cache results
        DataLoader.saveDataObjects(getActivity(), issueList, this, 1,
                "com.obvara.android.munizapp.fragment.ID_STORE_CLOSEST_REPORTS_" + muniId);

        log.debug("Cached " + issueList.getIssues().size()
                + " reports with ID: com.obvara.android.munizapp.fragment.ID_STORE_CLOSEST_REPORTS_" + muniId);
    }

    @Override
    public void onSaveFailed(Exception e, String id) {
        log.error("Caching closest reports failed!" + e.getMessage());
    }

    /**
     * Retrieves user location and shows closest reports around that location
     */
    @Override
    protected void requestReports(Integer offset, Integer limit) {
        super.requestReports(offset, limit);

        // Without a stored municipality id this method does nothing beyond the base call.
        if (PreferencesHelper.getMunicipalityId(getActivity()) != null) {

            // The host must be a MainActivity; otherwise the cast throws ClassCastException.
            userLocation = ((MainActivity) getActivity()).getLocation();

            if (userLocation != null) {

                // Only the location error is cleared once a location is available, so any other
                // error message is kept.
                if (!TextUtils.isEmpty(errorMessage) &&
                        TextUtils.equals(errorMessage, getString(R.string.err_retrieve_location))) {
                    // reset msg
                    errorMessage = null;
                }

                log.debug("User Location Lat: " + userLocation.getLatitude() + ", Lng: " +
                        userLocation.getLongitude());

                loader = new IssuesListRequest(getActivity());
                // The search is centered on the user's coordinates, and offset and limit are
                // passed through for paging.
                loader.fetchIssues(this, radiusKey, userLocation.getLatitude(), userLocation.getLongitude(), null, offset, limit);
            } else {
                log.warn("User Location is null in ClosestReportFragment");
                errorMessage = getString(R.string.err_retrieve_location);

                // No request will complete here, so the loading view is hidden and the location
                // error is shown in its place. The refresh spinner is ended through a posted
                // RefreshCompleteRunnable, so onRefreshComplete runs on a later pass of the main
                // loop, after this call has returned.
                loadingHolder.setVisibility(View.GONE);
                showError(errorMessage);

                // hide list loader
                new Handler(getActivity().getMainLooper()).post(new RefreshCompleteRunnable(this));
            }

        }
    }

    @Override
    public void onMunicipalitySelected(String municipalityId, Brand brand) {
        super.onMunicipalitySelected(municipalityId, brand);

        // Redraws the static map button from the stored municipality coordinates.
        loadStaticMap(getView());
    }

    @Override
    public void onLoadFailed(Exception e, String id) {
        log.warn("No Closest Reports are retrieved from Cache");
    }

    @Override
    public void onDataSaved(String key) {
        log.debug("Closest reports are cached successfully");
    }

    @Override
    public void onRemoveFailed(Exception e, String id) {

    }

    @Override
    public void onDataRemoved(String id) {

    }

    @Override
    protected void onMunicipalityIdChanged(String municipalityId) {
        // After the base handling, the cached list for this municipality is requested under the
        // same key that onMunicipalityReportsReady writes.
        super.onMunicipalityIdChanged(municipalityId);

        // load cached closest reports first
        DataLoader.loadData(getActivity(), this, 1,
                "com.obvara.android.munizapp.fragment.ID_STORE_CLOSEST_REPORTS_" + municipalityId);

        log.debug("Loading: com.obvara.android.munizapp.fragment.ID_STORE_CLOSEST_REPORTS_" + municipalityId + " from Cache");
    }

    @Override
    protected void showReports() {
        super.showReports();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from the map screen that carries result code 4444 tells MainActivity that
        // a report was submitted.
        if (requestCode == requestCodeMap && resultCode == 4444) {
            ((MainActivity) getActivity()).notifyReportSubmitted();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Makes the map button holder visible and sends its clicks to MapButtonClickListener.
        mapButtonHolder = (RelativeLayout) root.findViewById(R.id.rlMapButtonHolder);
        mapButtonHolder.setVisibility(View.VISIBLE);

        mapButtonHolder.setOnClickListener(new MapButtonClickListener(this));


        // Uses the freshly inflated root, because getView still returns null while onCreateView
        // runs.
        loadStaticMap(root);

        return root;
    }
}
