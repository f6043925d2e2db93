/*
 * Replaces everything on the owner's map with the markers that MarkerBuildTask built, and reaches
 * the map, the camera helpers and the filter through the parent task.
 */
package com.obvara.android.munizapp.fragment;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

class MarkerPostTask implements Runnable {
    final MarkerBuildTask parent;
    final ArrayList<MarkerOptions> markers;

    MarkerPostTask(MarkerBuildTask parent, ArrayList<MarkerOptions> markers) {
        this.parent = parent;
        this.markers = markers;
    }

    @Override
    public void run() {
        parent.owner.map.clear();
        // With an active filter, the camera fits the filter's bounds and all markers are added.
        // Otherwise the camera moves to the report, and only the first marker is added, with its
        // info window open.
        if (parent.useFilter && parent.filter != null) {
            parent.owner.moveCameraToBounds(parent.owner.map, parent.filter);
            if (markers != null) {
                for (MarkerOptions markerOptions : markers) {
                    parent.owner.map.addMarker(markerOptions);
                }
            }
        } else {
            parent.owner.moveCameraToReport();
            if (markers != null && !markers.isEmpty()) {
                parent.owner.map.addMarker(markers.get(0)).showInfoWindow();
            }
        }
    }
}
