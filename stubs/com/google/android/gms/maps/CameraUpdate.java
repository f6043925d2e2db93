/*
 * Stand-in for Google Maps for Android v2 (not served by any registry). A renderer is not rebuilt:
 * see GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
