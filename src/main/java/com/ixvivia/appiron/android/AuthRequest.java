/*
 * Carries an endpoint URL, one timeout and optional trust managers; sendRequest posts a
 * URL-encoded form body to that URL and returns the response text. When the URL is HTTPS and trust
 * managers are given, the connection gets its own SSL socket factory and a hostname verifier that
 * logs and defers to the platform default. Instances are only built through create, and nothing in
 * the class changes them afterwards.
 */
package com.ixvivia.appiron.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

/**
 * Sends an authentication request to an endpoint, optionally with custom trust managers.
 */
public class AuthRequest {
    public static final String REQUEST_PARAMETER = "";
    private String url;
    private int timeout;
    /**
     * Null keeps the connection's default SSL setup.
     */
    private TrustManager[] trustManagers;
    private static final String emptyLabel = "";

    private AuthRequest(final String url, int timeout, TrustManager[] trustManagers) {
        this.url = url;
        this.timeout = timeout;
        this.trustManagers = trustManagers;
    }

    public static AuthRequest create(final String url, int timeout, TrustManager[] trustManagers) {
        return new AuthRequest(url, timeout, trustManagers);
    }

    public String sendRequest(final String request) throws IOException {
        // The raw request is URL-encoded before it is placed into the form payload after the
        // parameter label.
        String encodedBody = URLEncoder.encode(request, AppIronResult.decodeString(""));
        String payload = String.format(AppIronResult.decodeString(""), emptyLabel, encodedBody);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // Logs the target URL and timeout before opening the connection.
            Log.i(emptyLabel, new StringBuilder().insert(0, AppIronResult.decodeString("")).append(url).append(AppIronResult.decodeString("")).append(timeout).append(AppIronResult.decodeString("")).toString());

            connection = (HttpURLConnection) new URL(url).openConnection();

            // The same timeout bounds both connecting and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

            connection.setRequestMethod(AppIronResult.decodeString(""));
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream can write the body.
            connection.setDoOutput(true);
            connection.setRequestProperty(AppIronResult.decodeString(""), AppIronResult.decodeString(""));
            connection.setRequestProperty(AppIronResult.decodeString(""), AppIronResult.decodeString(""));

            // Custom trust applies only to HTTPS connections with trust managers set; plain HTTP
            // ignores them.
            if (connection instanceof HttpsURLConnection && trustManagers != null) {
                SSLContext sc = SSLContext.getInstance(AppIronResult.decodeString(""));
                // No key managers and a default random source, so only server trust changes and no
                // client certificate is offered.
                sc.init(null, trustManagers, null);

                ((HttpsURLConnection)connection).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection)connection).setHostnameVerifier(createHostnameVerifier());
            }

            StringBuffer query = new StringBuffer();
            query.append(payload);

            // Getting the output stream opens the connection, so the explicit connect further down
            // has no further effect.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, AppIronResult.decodeString("")));
            writer.write(query.toString());
            writer.flush();
            writer.close();
            os.close();

            connection.connect();

            final int statusCode = connection.getResponseCode();
            // Any status but 200 is logged and thrown as an IOException carrying the status code
            // and response message; it propagates after the finally block releases resources.
            if (statusCode != HttpsURLConnection.HTTP_OK) {
                Log.e(emptyLabel, new StringBuilder().insert(0, AppIronResult.decodeString("")).append(statusCode).toString());
                Log.e(emptyLabel, connection.getResponseMessage());
                throw new IOException(new StringBuilder().insert(0, AppIronResult.decodeString("")).append(statusCode).append(AppIronResult.decodeString("")).append(connection.getResponseMessage()).append(AppIronResult.decodeString("")).toString());
            }

            inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, AppIronResult.decodeString("")));

            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine drops line endings, so a multi-line response comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, closing the reader and stream first and then releasing the
            // connection with disconnect.
            if (reader != null) {
                reader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                Log.i(emptyLabel, new StringBuilder().insert(0, AppIronResult.decodeString("")).append(hostname).append(AppIronResult.decodeString("")).toString());
                // Only adds logging; whether the hostname matches is decided by the platform
                // default verifier.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    // Decodes from the end, XOR-ing characters with two alternating keys
    public static String decodeText(Object encoded) {
        String text = ((String) encoded);
        int length = text.length();
        char[] chars = new char[length];
        int index = (length - 1);
        while (index >= 0) {
            char current = text.charAt(index);
            int previous = (index - 1);
            // Same backward walk as AppIronResult.decodeString, but with key 7 for the last
            // character and 42 for the one before. For length 3, indexes 2, 1, 0 use 7, 42, 7.
            chars[index] = ((char) (current ^ 7));
            if (previous < 0) {
                break;
            }
            index = (previous - 1);
            chars[previous] = ((char) (text.charAt(previous) ^ 42));
        }
        return new String(chars);
    }
}
