/*
 * Callback told each time the watcher accepts a better location fix.
 */
package com.obvara.android.munizapp.util;

import android.location.Location;

public interface LocationUpdateListener {
	public abstract void onLocationUpdate(Location location);

}
