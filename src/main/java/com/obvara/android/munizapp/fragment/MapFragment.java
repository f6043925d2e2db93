/*
 * Shows a list of reports as markers on a map and opens a report's detail when its marker info
 * window is tapped. Reports and brands come from the arguments. onStart takes the map, enables the
 * my-location layer and attaches MapCameraChangeListener, whose first camera event calls
 * loadReports. loadReports builds marker options on a worker thread and posts the camera move and
 * the marker adding to the main thread. A vote made in the detail screen is copied into the local
 * report list through onActivityResult.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.activity.ReportDetailActivity;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.BrandList;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;
import com.obvara.android.munizapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays reports on map
 */
public class MapFragment extends BaseMapFragment implements
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMyLocationChangeListener {

    /**
     * Request code for the report detail screen; onActivityResult matches it to pick up votes.
     */
    public static int requestCodeDetail = 5443;

    private RelativeLayout userMessageHolder;
    private TextView userMessageView;

    // flag to check whether map should center camera or not
    boolean cameraCentered;

    /**
     * Id of the report whose detail was last opened, used to find that report again when a vote
     * comes back.
     */
    private String selectedReportId;

    /**
     * Set once a vote comes back from the detail screen and never cleared; read through isVoted.
     */
    private boolean hasVoted;

    /**
     * Starts as the argument list in onCreateView and is replaced on each loadReports call.
     */
    IssueList reports;

    BrandList brands;

    /**
     * Assigned in onStart; loadReports does nothing while it is null.
     */
    GoogleMap map;

    /**
     * Initializes fragment with given args
     */
    public static MapFragment newInstance(IssueList reports, BrandList brands, boolean isCalledFromDetail) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.obvara.android.munizapp.fragment.ARG_REPORTS", reports);
        args.putSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS", brands);
        args.putBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_DETAIL_VIEW", isCalledFromDetail);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows user status message on map view
     */
    private void showMessage(String msg) {
        userMessageView.setText(msg);
        userMessageHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Moves camera to the first report passed in arguments
     */
    final void moveCameraToReport() {
        IssueList list = (IssueList) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORTS");
        // Uses the first report of the argument list, not the current reports field, and zooms to
        // level 17 on it.
        Issue issue = list.getIssues().get(0);

        if (issue != null && issue.getLocation() != null) {
            LatLng coords = new LatLng(issue.getLocation().getLatitude(), issue.getLocation().getLongitude());

            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 17));
        }
    }

    /**
     * Enables "my location" button only if user location is known
     */
    protected void updateMyLocationButton(Location location) {
        if (location == null) {
            // disable location button
            getMap().getUiSettings().setMyLocationButtonEnabled(false);
        } else {
            // enable location button
            getMap().getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Focuses map camera to center of given municipality within given bounds
     */
    protected void moveCameraToBounds(GoogleMap map, Brand muni) {
        if (muni != null) {
            // A radius below 10 is raised to 10, so a radius of 3 frames the same area as 10; the
            // bounds then get 50 pixels of padding.
            double radius = muni.getLocation().getRadius();
            if (radius < 10) {
                radius = 10;
            }

            map.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(AppUtils.boundsAround(muni.getLocation(), radius), 50));
        }
    }

    /**
     * Renders markers on map
     */
    public void loadReports(final IssueList issues,
                            final Brand muni,
                            final boolean zoomTo) {
        // The field is updated even when the map is not ready, so later info window clicks search
        // this list.
        reports = issues;

        if (map != null) {
            final Handler handler = new Handler(Looper.getMainLooper());

            // attach info window click listener
            map.setOnInfoWindowClickListener(this);

            // Marker options are plain objects and are built off the main thread; adding them to
            // the map must happen on the main thread, so that step is posted back through the
            // handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

                    // create marker options for every report
                    for (Issue issue : issues.getIssues()) {
                        // A report without a location gets a marker at latitude 0, longitude 0.
                        double lat = issue.getLocation() != null ? issue.getLocation().getLatitude() : 0;
                        double lng = issue.getLocation() != null ? issue.getLocation().getLongitude() : 0;

                        // add marker option
                        markers.add(new MarkerOptions()
                                        .visible(true)
                                        .position(new LatLng(lat, lng))
                                        .title(issue.getCaption())
                        );
                    }


                    // render them on main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // check if markers are created before map is ready
                            if (!markers.isEmpty()) {

                                // When opened from a detail view, the camera goes to that report;
                                // otherwise it frames the whole municipality. An empty list moves
                                // no camera and adds no markers.
                                if (getArguments().getBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_DETAIL_VIEW")) {
                                    moveCameraToReport();
                                } else {
                                    moveCameraToBounds(getMap(), muni);
                                }

                                // render them on map
                                for (MarkerOptions option : markers) {
                                    // Each marker's title is the report caption, which
                                    // onInfoWindowClick later uses to find the report.
                                    getMap().addMarker(option);
                                }

                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Shows connectivity problems to user
     */
    public void showConnectionStatus(boolean isConnected) {
        // Hides the message holder when connected, which also hides any other message being shown.
        if (!isConnected) {
            showMessage(getString(R.string.err_check_data_connection));
        } else {
            userMessageHolder.setVisibility(View.GONE);
        }
    }

    public boolean isVoted() {
        return hasVoted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check if user has voted in ReportDetailActivity
        if (requestCode == requestCodeDetail && resultCode == Activity.RESULT_OK
                && data.getBooleanExtra("com.obvara.android.munizapp.activity.EXTRA_USER_HAS_VOTED", false)) {
            // Only an OK result from the detail screen that carries the voted flag counts. The
            // local report is then marked as voted and its count raised, for example from 4 to 5.
            // If no report with selectedReportId is in the list, only hasVoted changes.
            hasVoted = true;

            // increment vote in report for which user has voted
            Issue selectedIssue = reports.findIssueById(selectedReportId);

            if (selectedIssue != null) {
                selectedIssue.setUserVoted(true);

                selectedIssue.setVotes(selectedIssue.getVotes() + 1);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields across configuration changes, so cameraCentered stays
        // true and onStart attaches no new camera listener.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates the map view, which is added into map_container of this
        // fragment's own layout below.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_map, null);

        reports = (IssueList) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_REPORTS");
        brands = (BrandList) getArguments().getSerializable("com.obvara.android.munizapp.fragment.ARG_BRANDS");

        userMessageHolder = (RelativeLayout) root.findViewById(R.id.rlMapUserMessageHolder);
        userMessageView = (TextView) root.findViewById(R.id.tvMapUserMessage);

        // The connection message is shown at once when offline; showConnectionStatus can change it
        // afterwards.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            showMessage(getString(R.string.err_check_data_connection));
        } else {
            userMessageHolder.setVisibility(View.GONE);
        }

        LinearLayout mapContainer = (LinearLayout) root.findViewById(R.id.map_container);
        mapContainer.addView(mapView);

        return root;
    }

    /**
     * Opens report detail if user clicks on map marker info window
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        boolean isCalledFromDetail = getArguments().getBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_DETAIL_VIEW");

        // When opened from a report detail, tapping an info window just finishes the host
        // activity.
        if (isCalledFromDetail) {
            getActivity().finish();
        } else {
            Issue selectedIssue = null;

            // retrieve report with marker title (caption)
            for (Issue issue : reports.getIssues()) {
                // Matches by caption with no early exit, so when two reports share a caption, the
                // later one in the list is opened.
                if (TextUtils.equals(issue.getCaption(), marker.getTitle())) {
                    selectedIssue = issue;
                }
            }

            if (selectedIssue != null) {
                // Remembered so that the vote result in onActivityResult can be applied to this
                // report.
                selectedReportId = selectedIssue.getId();

                // open detail view for report
                Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_REPORT", selectedIssue);
                intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_BRANDS", brands);
                // The municipality name comes from the brand whose id matches the report's
                // municipality id.
                intent.putExtra("com.obvara.android.munizapp.fragment.EXTRA_MUNICIPALITY_NAME",
                        brands.findById(selectedIssue.getMunicipalityId()).getName());

                startActivityForResult(intent, requestCodeDetail);
            }
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            // The button is switched only when its state differs from whether a location is known.
            if (!getMap().getUiSettings().isMyLocationButtonEnabled()) {
                getMap().getUiSettings().setMyLocationButtonEnabled(true);
            }
        } else {
            if (getMap().getUiSettings().isMyLocationButtonEnabled()) {
                getMap().getUiSettings().setMyLocationButtonEnabled(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // When map is null, no location layer or camera listener is set, and loadReports does
        // nothing.
        map = getMap();

        if (map != null) {
            map.setMyLocationEnabled(true);

            // user location
            map.setOnMyLocationChangeListener(this);

            // update button for current user location
            updateMyLocationButton(map.getMyLocation());
        }

        // listen to first camera change event. Reports are shown only after
        // map finishes its initial load event
        if (!cameraCentered && map != null) {
            // Attached only until the first camera change sets cameraCentered, so a restart after
            // that does not load the markers again.
            map.setOnCameraChangeListener(new MapCameraChangeListener(this));
        }
    }
}
