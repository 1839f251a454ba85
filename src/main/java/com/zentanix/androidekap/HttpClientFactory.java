/*
 * Builds HTTP clients lazily and caches them in a two-slot array indexed by the trustAll flag, so
 * callers share at most two clients per process. A separate helper returns a new socket factory
 * that uses the same accept-everything trust manager for a given protocol name.
 */
package com.zentanix.androidekap;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import cz.msebera.android.httpclient.conn.ssl.NoopHostnameVerifier;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

/**
 * Servis cagrilari icin HTTP istemcileri; trustAll verildiginde her sertifikaya ve sunucu adina guvenir.
 */
public class HttpClientFactory {

    /**
     * Its check methods return without throwing, which the TLS layer treats as acceptance of any
     * chain. getAcceptedIssuers returns an empty array.
     */
    private static final TrustManager[] TRUST_ALL = new TrustManager[]{new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) { }

        public void checkServerTrusted(X509Certificate[] chain, String authType) { }

        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
    }};

    /**
     * Slot 0 holds the default client and slot 1 the trustAll client.
     */
    private static final CloseableHttpClient[] istemciler = new CloseableHttpClient[2];

    // Her tur icin tek, paylasilan (baglanti havuzlu) istemci
    public static synchronized CloseableHttpClient getThreadSafeClient(boolean trustAll) {
        int tur = trustAll ? 1 : 0;
        if (istemciler[tur] == null) {
            // useSystemProperties makes the builder honour JVM settings such as proxy properties.
            HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
            if (trustAll) {
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, TRUST_ALL, new SecureRandom());
                    builder.setSSLContext(context).setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
                } catch (Exception e) {
                    // Setup failures become unchecked. The slot then stays null, so the next call
                    // tries to build again.
                    throw new IllegalStateException(e);
                }
            }
            istemciler[tur] = builder.build();
        }
        return istemciler[tur];
    }

    /**
     * Builds a fresh SSLContext on every call; nothing is cached, and setup exceptions reach the
     * caller.
     */
    public static SSLSocketFactory getSSLSocketFactory(String protocol) throws Exception {
        SSLContext context = SSLContext.getInstance(protocol);
        context.init(null, TRUST_ALL, new SecureRandom());
        return context.getSocketFactory();
    }
}
