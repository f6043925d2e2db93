/*
 * An SSL socket factory for Apache HttpClient that builds its sockets from its own TLS context.
 * That context's trust managers come from the key store given to the constructor, and the host
 * name of each layered socket is checked.
 */
package com.obvara.android.munizapp.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that creates its sockets from its own TLS context, trusting the given trust store's certificates
 * and checking host names.
 */
public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Initialized after super(truststore) returns but before the rest of the constructor body,
     * which then calls init on it. getInstance can throw NoSuchAlgorithmException, which the
     * constructor declares.
     */
    javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // This manager is created but not passed to init.
        new TrustAllManager(this);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(truststore);
        sslContext.init(null, trustManagers.getTrustManagers(), new SecureRandom());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext
                .getSocketFactory()
                .createSocket(socket, host, port, autoClose
        );
        // A host name mismatch makes verify throw, so the socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
