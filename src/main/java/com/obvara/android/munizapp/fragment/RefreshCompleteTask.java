/*
 * Runs on the handler's thread, reports a failed refresh to the owning list fragment, then logs
 * it.
 */
package com.obvara.android.munizapp.fragment;

class RefreshCompleteTask implements Runnable {
    final RefreshDelayTask parent;

    RefreshCompleteTask(final RefreshDelayTask task) {
        parent = task;
    }

    @Override
    public void run() {
        parent.owner.onIssuesFailed(null);
        parent.owner.log.debug("called onRefreshComplete()");
    }
}
