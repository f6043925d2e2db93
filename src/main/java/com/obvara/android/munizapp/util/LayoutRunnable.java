/*
 * Requests a layout of its owner's layout; DelayedLayoutRunnable posts it to that layout's
 * handler.
 */
package com.obvara.android.munizapp.util;

class LayoutRunnable implements Runnable {

	final DelayedLayoutRunnable owner;

	LayoutRunnable(DelayedLayoutRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.layout.requestLayout();
	}

}
