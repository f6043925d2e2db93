/*
 * Callback that receives the result of an address lookup.
 */
package com.obvara.android.munizapp.util;

import android.location.Address;

public interface AddressListener {
    void onAddressFound(Address foundAddress);
}
