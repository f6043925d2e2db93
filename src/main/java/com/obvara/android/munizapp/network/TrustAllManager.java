package com.obvara.android.munizapp.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * A TrustManager that "trusts" all certificates
 */
class TrustAllManager implements X509TrustManager {

    /**
     * Given parent factory object
     */
    final TrustAllSocketFactory factory;

    /**
     * Sole constructor for a TrustAllManager
     *
     * @param factory the owning {@link TrustAllSocketFactory}.
     */
    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
		/* Accept everything */
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
		/* Accept everything */
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
