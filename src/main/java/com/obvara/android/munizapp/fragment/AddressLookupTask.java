package com.obvara.android.munizapp.fragment;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class AddressLookupTask extends AsyncTask<Void, Void, String> {

    final Marker marker;

    final LocationFragment host;

    final Geocoder geocoder;

    final double latitude, longitude;

    AddressLookupTask(LocationFragment host, Geocoder geocoder,
                      double latitude, double longitude,
                      Marker marker) {
        this.host = host;
        this.geocoder = geocoder;
        this.latitude = latitude;
        this.longitude = longitude;
        this.marker = marker;
    }

    /**
     * Runs on the background thread; a geocoder I/O failure is logged and yields an empty string
     * instead of an exception.
     */
    protected String lookupAddress(Void... params) {

        List<Address> addresses = new ArrayList<>();
        try {
            // Call the synchronous getFromLocation() method by passing in
            // the lat/long values.
            addresses = geocoder.getFromLocation(latitude, longitude, 2);
            // The geocoder returns null when it finds nothing.
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            host.log.debug("Retrieved total " + addresses.size() + " addresses");
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            host.log.exception("onMarkerDragEnd", ioException);
        }

        String addressText = "";
        if (!addresses.isEmpty()) {
            Address address = addresses.get(0);
            // Generate an address based on the first address found.
            StringBuilder addressFragments = new StringBuilder();
            // The upper bound is inclusive because getMaxAddressLineIndex returns the last valid
            // index, or -1 when there are no lines.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.append(address.getAddressLine(i)).append(", ");
            }
            // The country follows the joined lines, e.g. lines "Main St 1" and "Town" give "Main
            // St 1, Town, " plus the country name.
            if (address.getCountryName() != null) {
                addressFragments.append(address.getCountryName());
            }
            addressText = addressFragments.toString();
        }

        return addressText;
    }

    /**
     * Called on the main thread from onPostExecute, so the marker and callback are touched only
     * there; an empty text still clears the title and notifies the host.
     */
    protected void showAddress(String addressText) {
        // Show the address on the marker and pass it on to the host's callback.
        marker.setTitle(addressText);
        marker.showInfoWindow();
        host.listener.onResult(addressText);
    }

    //region methods overriding from AsyncTask
    @Override
    protected String doInBackground(Void... params) {
        return lookupAddress(params);
    }

    @Override
    protected void onPostExecute(String text) {
        // An empty result string is passed through unchanged.
        showAddress(text);
    }
    //endregion
}
