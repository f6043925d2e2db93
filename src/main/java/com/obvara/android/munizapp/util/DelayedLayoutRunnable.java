package com.obvara.android.munizapp.util;

/** Requests a layout of the layout after a short delay, via its handler */
class DelayedLayoutRunnable implements Runnable {

	final ExpandingLinearLayout layout;

	DelayedLayoutRunnable(ExpandingLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(10);
			layout.handler.post(new LayoutRunnable(this));
		} catch (InterruptedException e) {
			layout.logger.error("onLayout", e);
		}
	}

}
