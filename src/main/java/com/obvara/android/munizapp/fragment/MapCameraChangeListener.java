/*
 * Waits for the map's first camera change, then loads the report markers for the stored
 * municipality and unbinds itself so it runs once. It also sets cameraCentered, which stops
 * MapFragment.onStart from attaching another listener.
 */
package com.obvara.android.munizapp.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.obvara.android.munizapp.util.PreferencesHelper;

class MapCameraChangeListener implements GoogleMap.OnCameraChangeListener {
    final MapFragment fragment;

    MapCameraChangeListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        boolean isCalledFromDetailView = fragment.getArguments().getBoolean("com.obvara.android.munizapp.fragment.ARG_IS_CALLED_FROM_DETAIL_VIEW");

        // load report markers only after first camera change, when map is already initialized
        if (isCalledFromDetailView) {
            // The stored municipality id must be a numeric string, because Integer.valueOf throws
            // otherwise; zoomTo is false when the map was opened from a report detail.
            fragment.loadReports(fragment.reports,
                    fragment.brands.findById(Integer.valueOf(PreferencesHelper.getMunicipalityId(fragment.getActivity()))), false);
        } else {
            fragment.loadReports(fragment.reports,
                    fragment.brands.findById(Integer.valueOf(PreferencesHelper.getMunicipalityId(fragment.getActivity()))), true);
        }

        // unbind listener
        fragment.map.setOnCameraChangeListener(null);

        // set status
        fragment.cameraCentered = true;
    }
}
