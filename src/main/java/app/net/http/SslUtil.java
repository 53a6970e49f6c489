package app.net.http;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class provides an SSL socket factory that checks server certificates against the platform trust store
 * ----------------------------------------------------------------
 */

public class SslUtil {
    /**
     * builds an SSL socket factory that uses the platform's default trust managers
     * */
    public static SSLSocketFactory createDefaultSocketFactory() throws Exception {
        // "TLS" lets the provider negotiate the protocol version.
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers mean no client certificate and the platform's default trust
        // store.
        sslContext.init(null, null, new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
