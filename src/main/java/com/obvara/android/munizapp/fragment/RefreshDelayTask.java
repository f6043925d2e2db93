/*
 * Background runnable that waits 50 ms and then posts a completion task to the given handler, so
 * the fragment's failure callback runs on that handler's thread.
 */
package com.obvara.android.munizapp.fragment;

import android.os.Handler;

class RefreshDelayTask implements Runnable {
    final ReportsListFragment owner;
    final Handler handler;


    RefreshDelayTask(final ReportsListFragment fragment, final Handler handler) {
        owner = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            owner.log.error("onStartToRefresh", e);
        }
        handler.post(new RefreshCompleteTask(this));
    }
}
