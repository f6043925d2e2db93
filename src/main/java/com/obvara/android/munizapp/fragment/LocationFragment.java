/*
 * Map screen for choosing one location. A draggable marker starts at the GeoLocation passed in the
 * arguments, and every drag end writes the new position into that same GeoLocation object and
 * starts an AddressLookupTask for it. showAddress replaces the marker with a looked-up Address,
 * and getLocation exposes the updated GeoLocation. The camera is centered once, from the initial
 * location or from the first my-location fix. Marker title, info window visibility and
 * locationEnabled survive recreation through saved state.
 */
package com.obvara.android.munizapp.fragment;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvara.android.munizapp.model.GeoLocation;

public class LocationFragment extends BaseMapFragment implements GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMyLocationChangeListener {

    static final String ARG_LOCATION = "com.obvara.android.munizapp.fragment.ARG_LOCATION";
    static final String ARG_IS_LOCATION_ENABLED = "com.obvara.android.munizapp.fragment.ARG_IS_LOCATION_ENABLED";
    protected static final String STATE_INFO_WINDOW =
            "com.obvara.android.munizapp.fragment.STATE_INFO_WINDOW";
    protected static final String STATE_MARKER_TITLE =
            "com.obvara.android.munizapp.fragment.STATE_MARKER_TITLE";
    protected static final String STATE_IS_LOCATION_ENABLED =
            "com.obvara.android.munizapp.fragment.STATE_IS_LOCATION_ENABLED";
    /**
     * The single draggable marker. It is null until one is placed, and showAddress replaces it
     * rather than moving it.
     */
    private Marker marker;
    private GeoLocation location; //the location on which map will be centered initially
    /**
     * Set once the camera has been centered, so later my-location updates stop moving it.
     */
    private boolean cameraCentered;
    /**
     * Whether the initial location should be marked. It is read from the arguments, then
     * overridden by saved state.
     */
    private boolean locationEnabled;
    TextCallback listener;

    /**
     * The arguments are read back in onCreateView, and only when the location is non-null.
     */
    public static LocationFragment newInstance(GeoLocation location, boolean enabled) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOCATION, location);
        args.putBoolean(ARG_IS_LOCATION_ENABLED, enabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the marker position into location before the lookup starts, so getLocation reflects
     * the drag whatever the lookup's outcome. It requires location to be non-null.
     */
    private void geocodeMarker(Marker marker) {
        this.location.setLatitude(marker.getPosition().latitude);
        this.location.setLongitude(marker.getPosition().longitude);

        Geocoder geocoder = new Geocoder(getActivity());
        new AddressLookupTask(this, geocoder,
                marker.getPosition().latitude,
                marker.getPosition().longitude, marker).execute(null, null, null);
    }

    public GeoLocation getLocation() {
        return location;
    }

    /**
     * Removes the old marker instead of moving it, adds a new draggable one titled markerTitle at
     * zoom 17, and copies the coordinates into location, which must be non-null.
     */
    public void showAddress(Address address, String markerTitle) {
        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

        if (marker != null) {
            marker.remove();
        }
        marker = getMap().addMarker(new MarkerOptions()
                .position(latLng)
                .title(markerTitle)
                .draggable(true));
        marker.showInfoWindow();
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
    }

    protected void updateLocationButton(Location location) {
        getMap().getUiSettings().setMyLocationButtonEnabled(location != null);
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getMap() != null) {
            getMap().setMyLocationEnabled(true);
            getMap().setOnMyLocationChangeListener(this);
            // location could be null probably
            updateLocationButton(getMap().getMyLocation());

            // Worked cases: an initial location gives zoom 13 and a marker. A first launch without
            // one centers at zoom 3 on the device location or the fallback point. A restore
            // without one leaves point null and moves no camera.
            LatLng point = null;
            int zoomLevel = 5;

            if (locationEnabled && location != null) {
                zoomLevel = 13;
                point = new LatLng(location.getLatitude(), location.getLongitude());

                // A saved title means the address was already resolved, so the marker is restored
                // without geocoding again.
                if (savedInstanceState != null &&
                        savedInstanceState.containsKey(STATE_MARKER_TITLE)) {
                    marker = getMap().addMarker(new MarkerOptions()
                            .position(point)
                            .title(savedInstanceState.getString(STATE_MARKER_TITLE))
                            .draggable(true));
                } else {
                    marker = getMap().addMarker(new MarkerOptions()
                            .position(point)
                            .draggable(true));
                    geocodeMarker(marker);
                }
                cameraCentered = true;
            } else if (savedInstanceState == null) {
                zoomLevel = 3;
                Location myLocation = getMap().getMyLocation();
                if (myLocation != null) {
                    point = new LatLng(myLocation.getLatitude(),
                            myLocation.getLongitude());
                } else {
                    // default center when no location is known
                    point = new LatLng(54.775346, 20.917969);
                }
            }

            // On recreation the camera is not moved here; only the saved info window state is
            // reapplied.
            if (savedInstanceState == null) {
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, zoomLevel));
            } else {
                if (marker != null && savedInstanceState.containsKey(STATE_INFO_WINDOW) &&
                        savedInstanceState.getBoolean(STATE_INFO_WINDOW)) {
                    marker.showInfoWindow();
                }
            }

            getMap().setOnMarkerDragListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (TextCallback) activity;
        } catch (ClassCastException e) {
            log.error("onAttach", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // locationEnabled defaults to true when the flag is missing, but stays false if no
        // location argument was given.
        if (getArguments() != null && getArguments().getSerializable(ARG_LOCATION) != null) {
            location = (GeoLocation) getArguments().getSerializable(ARG_LOCATION);
            locationEnabled = getArguments().getBoolean(ARG_IS_LOCATION_ENABLED, true);
        }

        // Saved state wins over the arguments, so a restored fragment keeps its last
        // locationEnabled.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_IS_LOCATION_ENABLED)) {
            locationEnabled = savedInstanceState.getBoolean(STATE_IS_LOCATION_ENABLED, true);
        }

        return v;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // nop
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The info window is hidden while the address for the new position is looked up.
        marker.hideInfoWindow();
        geocodeMarker(marker);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        marker.hideInfoWindow();
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (!getMap().getUiSettings().isMyLocationButtonEnabled()) {
            updateLocationButton(location);
        }
        if (!cameraCentered) {
            // center camera on the current location once
            getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude())
                    , 13));
            cameraCentered = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Title and info window state are saved only when a marker exists. onActivityCreated uses
        // the presence of the title to skip geocoding.
        outState.putBoolean(STATE_IS_LOCATION_ENABLED, locationEnabled);
        if (marker != null) {
            outState.putBoolean(STATE_INFO_WINDOW, marker.isInfoWindowShown());
            outState.putString(STATE_MARKER_TITLE, marker.getTitle());
        }

        super.onSaveInstanceState(outState);
    }
}
