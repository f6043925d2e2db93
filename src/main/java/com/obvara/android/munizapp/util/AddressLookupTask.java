/*
 * Resolves one coordinate to an address on a worker thread, then posts the result through the
 * stored handler as an AddressDelivery. The listener is therefore called on the handler's thread,
 * not the lookup thread.
 */
package com.obvara.android.munizapp.util;

import android.content.Context;
import android.location.Address;
import android.os.Handler;

final class AddressLookupTask implements Runnable {
    final Context context;

    final double latitude;
    final double longitude;

    final Handler handler;
    final AddressListener listener;

    AddressLookupTask(Context context, double latitude, double longitude, Handler handler, AddressListener listener) {
        this.context = context;

        this.latitude = latitude;
        this.longitude = longitude;

        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        Address address = LocationWatcher.getAddressForLocation(context, latitude, longitude);

        // Posting rather than calling the listener directly keeps the callback off this worker
        // thread.
        handler.post(new AddressDelivery(this, address));
    }
}
