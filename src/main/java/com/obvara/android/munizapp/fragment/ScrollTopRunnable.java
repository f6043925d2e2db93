/*
 * Scrolls CreateReportFragment's scroll view fully to the top when run, for posting to a handler
 * or a view.
 */
package com.obvara.android.munizapp.fragment;

import android.view.View;

class ScrollTopRunnable implements Runnable {
    final CreateReportFragment fragment;

    ScrollTopRunnable(CreateReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // scroll to top
        fragment.scrollView.fullScroll(View.FOCUS_UP);
    }
}
