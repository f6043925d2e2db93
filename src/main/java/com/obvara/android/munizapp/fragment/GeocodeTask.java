/*
 * Turns a latitude and longitude into one readable address on a background thread, then writes it
 * into CreateReportFragment's location field and text on the UI thread. positions holds the
 * latitude at index 0 and the longitude at index 1.
 */
package com.obvara.android.munizapp.fragment;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class GeocodeTask extends AsyncTask<Void, Float, String> {
    final float[] positions;
    final CreateReportFragment fragment;

    GeocodeTask(CreateReportFragment fragment, float[] positions) {
        this.fragment = fragment;
        this.positions = positions;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return reverseGeocode(voids);
    }

    protected String reverseGeocode(Void... voids) {
        StringBuilder addressToDisplay = new StringBuilder();
        try {
            List<Address> addresses = new ArrayList<>();
            Geocoder geocoder = new Geocoder(fragment.getActivity());

            // Asks for at most one match; a failure throws IOException, which leaves the builder
            // empty.
            addresses = geocoder.getFromLocation(positions[0], positions[1], 1);

            Address address = (addresses == null || addresses.isEmpty()) ? null : addresses.get(0);

            if (address != null) {
                fragment.log.debug("Retrieved address: " + addresses.get(0));

                // Lines run from 0 up to and including getMaxAddressLineIndex.
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    // Lines are joined with commas. getMaxAddressLineIndex is -1 when there are
                    // none, so the loop is then skipped. Lines "Main St 1" and "Town" with country
                    // "Xland" give "Main St 1, Town, Xland".
                    if (i == 0) {
                        // no comma before
                        addressToDisplay.append(address.getAddressLine(i));
                    } else {
                        // add comma before
                        addressToDisplay.append(", ").append(address.getAddressLine(i));
                    }
                }

                // add country name
                if (!TextUtils.isEmpty(address.getCountryName())) {
                    // A comma is added only when address lines came first, so a country on its own
                    // has no leading separator.
                    if (addressToDisplay.length() != 0) {
                        addressToDisplay.append(", " + address.getCountryName());
                    } else {
                        addressToDisplay.append(address.getCountryName());
                    }
                }
            }
        } catch (IOException e) {
            fragment.log.logException("retrieveGeoTag", e);
        }

        return addressToDisplay.toString();
    }

    @Override
    protected void onPostExecute(String address) {
        showAddress(address);
    }

    protected void showAddress(String address) {
        // An empty result leaves the previous address and text unchanged.
        if (!TextUtils.isEmpty(address)) {
            fragment.locationAddress = address;
            fragment.locationText.setText(address);
        }
    }
}
