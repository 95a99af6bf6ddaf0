/*
 * Supplies TLS sockets to Apache HttpClient through an SSL context that trusts the CA certificates
 * listed in certificateResIds, read from the app's raw resources. The context and the id array are
 * set on the singleton; the first socket request then builds a TLSv1.2 context and caches it, and
 * every createSocket overload delegates to that context's socket factory. Setup failures surface
 * as HttpClientError rather than as a checked exception.
 */
package com.alsabex.api.http.transport;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/*
 * Custom HTTPS socket provider that can handle custom CA certificates
 */
public class HttpsSocketFactory implements SecureProtocolSocketFactory {
    /**
     * Raw resource ids, each holding one X.509 CA certificate; set these together with context
     * before the first socket is made, because changes are ignored once the SSL context is cached.
     */
    public int[] certificateResIds;
    public Context context;
    private SSLContext sslContext = null;
    private TrustManager trustAllManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate xcs[], String str) {

        }

        @Override
        public void checkServerTrusted(X509Certificate xcs[], String str) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    private HttpsSocketFactory() {

    }

    public static HttpsSocketFactory getInstance() {
        return SocketFactoryHolder.instance;
    }

    /*
     * Creates trust managers for the CA certificates stored in the given raw resources.
     */
    private static TrustManager[] createTrustManagers(Context context, int[] certificateResIds) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        // Loading with a null stream and password creates an empty key store to be filled with the
        // certificates.
        keyStore.load(null, null);

        for (int i = 0; i < certificateResIds.length; ++i) {
            InputStream input = new BufferedInputStream(context.getResources().openRawResource(certificateResIds[i]));
            try {
                Certificate cert = factory.generateCertificate(input);
                Log.d("SSLSocketFactory", "ca=" + ((X509Certificate) cert).getSubjectX500Principal());
                // Aliases are "ca0", "ca1" and so on in array order, so each resource gets its own
                // entry; an empty array leaves the store with no CAs.
                keyStore.setCertificateEntry("ca" + i, cert);
            } finally {
                input.close();
            }
        }

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory factoryTrustManager = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers built from this store accept server chains that lead to one of the stored
        // certificates.
        factoryTrustManager.init(keyStore);
        return factoryTrustManager.getTrustManagers();
    }

    private SSLContext createSslContext() {
        try {
            // Null key managers mean no client certificate is offered; a null SecureRandom uses
            // the platform default.
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, createTrustManagers(this.context, this.certificateResIds), null);
            return context;
        } catch (Exception ex) {
            // Any setup failure, such as an unreadable resource, becomes an unchecked
            // HttpClientError; the field then stays null, so the next socket request tries to
            // build the context again.
            throw new HttpClientError(ex.toString());
        }
    }

    private SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return this.sslContext;
    }

    @Override
    public Socket createSocket(
            final String host,
            final int port,
            final InetAddress clientHost,
            final int clientPort
    ) throws IOException, UnknownHostException {
        return getSslContext().getSocketFactory().createSocket(
                host,
                port,
                clientHost,
                clientPort
        );
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }
        // A missing timeout parameter counts as 0, which means connecting without a limit.
        int timeout = params.getIntParameter("http.connection.timeout", 0);
        SocketFactory factory = getSslContext().getSocketFactory();
        if (timeout == 0) {
            // Both branches bind to an ephemeral local port (0), so the localPort argument is not
            // used.
            return factory.createSocket(host, port, localAddress, 0);
        } else {
            // With a timeout, the socket is created unconnected, bound to localAddress and then
            // connected with the limit, so a slow host ends in a timeout instead of a blocked
            // call.
            Socket s = factory.createSocket();
            InetSocketAddress localaddr = new InetSocketAddress(localAddress, 0);
            InetSocketAddress remoteaddr = new InetSocketAddress(host, port);

            s.bind(localaddr);
            s.connect(remoteaddr, timeout);
            return s;
        }
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return getSslContext().getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean equals(Object obj) {
        // Any instance of exactly this class equals any other; subclasses do not.
        return ((obj != null) && obj.getClass().equals(HttpsSocketFactory.class));
    }

    /**
     * All instances of this class are equal.
     */
    @Override
    public int hashCode() {
        return HttpsSocketFactory.class.hashCode();
    }

    static final class SocketFactoryHolder {
        private static final HttpsSocketFactory instance = new HttpsSocketFactory();
    }
}
