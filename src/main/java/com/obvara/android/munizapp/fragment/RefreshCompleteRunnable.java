/*
 * Ends the pull-to-refresh animation of ClosestReportFragment's list; requestReports posts it to
 * the main thread.
 */
package com.obvara.android.munizapp.fragment;

class RefreshCompleteRunnable implements Runnable {
    final ClosestReportFragment fragment;

    RefreshCompleteRunnable(ClosestReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // hide list loader
        fragment.listView.onRefreshComplete();
    }
}
