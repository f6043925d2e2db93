/*
 * Runnable posted to a handler that passes a looked-up address, which may be null, to the task's
 * listener, skipping delivery when no listener is set.
 */
package com.obvara.android.munizapp.util;

import android.location.Address;

class AddressDelivery implements Runnable {
    final AddressLookupTask task;
    final Address address;

    AddressDelivery(AddressLookupTask task, Address address) {
        this.task = task;
        this.address = address;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onAddressFound(address);
        }
    }
}
