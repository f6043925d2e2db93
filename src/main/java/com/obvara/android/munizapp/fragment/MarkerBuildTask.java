/*
 * Turns every issue in an IssueList into map marker options, then posts the list through the given
 * Handler as a MarkerPostTask, which applies it to the owner's map on that handler's thread. The
 * build step never touches the map itself. useFilter and filter are only carried along for the
 * post step.
 */
package com.obvara.android.munizapp.fragment;

import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvara.android.munizapp.model.Brand;
import com.obvara.android.munizapp.model.Issue;
import com.obvara.android.munizapp.model.IssueList;

import java.util.ArrayList;

class MarkerBuildTask implements Runnable {
    final IssueList places;
    final MapFragment owner;
    final Handler handler;
    final boolean useFilter;
    final Brand filter;

    MarkerBuildTask(MapFragment owner, IssueList places, Handler handler, boolean useFilter, Brand filter) {
        this.places = places;
        this.owner = owner;
        this.handler = handler;
        this.useFilter = useFilter;
        this.filter = filter;
    }

    @Override
    public void run() {
        // Both the Java thread priority and the Android process priority are lowered, so building
        // markers yields to the UI thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ArrayList<MarkerOptions> result = new ArrayList<>();
        // A null IssueList yields an empty list that is still posted.
        if (places != null) {
            for (Issue place : places.getIssues()) {
                LatLng location = new LatLng(place.getLocation().getLatitude(), place.getLocation().getLongitude());
                result.add(new MarkerOptions()
                        .position(location)
                        .title(place.getCaption())
                        .snippet(place.getDescription()));
            }
        }
        handler.post(new MarkerPostTask(this, result));
    }
}
