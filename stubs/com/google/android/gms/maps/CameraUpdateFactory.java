/*
 * Stand-in for Google Maps for Android v2 (not served by any registry). A renderer is not rebuilt:
 * see GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition(target, zoom));
    }

    /** Centres the bounds, at the zoom whose 256-pixel world shows their larger span. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double latitudeSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double span = Math.max(Math.max(latitudeSpan, longitudeSpan), 1e-6);
        LatLng center = new LatLng(bounds.southwest.latitude + latitudeSpan / 2,
                bounds.southwest.longitude + longitudeSpan / 2);
        return new CameraUpdate(new CameraPosition(center, (float) (Math.log(360 / span) / Math.log(2))));
    }
}
