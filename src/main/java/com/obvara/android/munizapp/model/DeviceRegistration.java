/*
 * Holds a token and locale with fixed device and subscribe values; every field is private with no
 * accessors.
 */
package com.obvara.android.munizapp.model;

public class DeviceRegistration {
    private String token, device, subscribe;

    private String localeId;

    public DeviceRegistration(String token, String localeId) {
        this.token = token;
        this.localeId = localeId;
        this.device = "Android";
        this.subscribe = "true";
    }
}
