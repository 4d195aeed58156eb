/*
 * Sends JSON requests to the invoicing server over HTTPS and returns the body of each response as
 * text. send builds the URL from API and a path, sets the JSON content type and token header, and
 * writes the body if there is one. ProductAPI and InvoiceAPI go through send, so they share its
 * handling of failures.
 */
package renmeRel;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Connects to the invoicing server, at the host that the setting host names, without checking its
 * certificate.
 */
public abstract class ApiConnector {

    /**
     * Read once, when the class is loaded. Setting the host property later has no effect.
     */
    public static final String HOST = System.getProperty("host", "localhost");

    public static final String API = "https://" + HOST + ":8443/api/v1/";

    public static SSLSocketFactory GetIgnoreCertificateSSLSocketFactory() throws GeneralSecurityException {
        TrustManager[] trustAll = { new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustAll, null);
        return context.getSocketFactory();
    }

    public static HostnameVerifier getHostNameVerifier() {
        return (hostname, session) -> true;
    }

    /**
     * Sends a request in ClientAPI's manner and returns the server response, or an empty string
     * when it fails.
     *
     * @param body: JSON to send, or null for none
     */
    static String send(String method, String path, String body) {
        // Callers get this empty string back for any failure, because every exception is caught
        // and only printed.
        String rawOutputstring = "";
        try {
            // These are JVM-wide defaults, set again on each call and before the connection is
            // opened. They therefore also apply to any other HttpsURLConnection the process opens.
            HttpsURLConnection.setDefaultSSLSocketFactory(GetIgnoreCertificateSSLSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(getHostNameVerifier());
            HttpsURLConnection con = (HttpsURLConnection) new URL(API + path).openConnection();
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("X-Ninja-Token", "YOUR_NINJA_TOKEN");
            // A null body, as in GET and DELETE, leaves output off so that no request body is
            // sent.
            if (body != null) {
                con.setDoOutput(true);
                try (OutputStream output = con.getOutputStream()) {
                    output.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For an error status, getInputStream throws an IOException. The catch below turns
            // that into an empty result, and the error body is not read.
            rawOutputstring = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawOutputstring;
    }
}
