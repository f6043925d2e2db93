/*
 * Scrolls CreateReportFragment's scroll view fully to the bottom when run; as a Runnable it can be
 * posted to a handler or a view.
 */
package com.obvara.android.munizapp.fragment;

import android.view.View;

class ScrollBottomRunnable implements Runnable {
    final CreateReportFragment fragment;

    ScrollBottomRunnable(CreateReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // scroll to bottom
        fragment.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
