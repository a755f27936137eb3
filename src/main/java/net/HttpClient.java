/*
 * Sends a URL-encoded form by POST with HttpURLConnection and returns the reply body decoded as
 * UTF-8. A reply other than HTTP 200 fails with IOException.
 */
package net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POST to the push receiver server; returns the reply body.
 */
public class HttpClient {

    /**
     * Milliseconds, used for both the connect and the read timeout; 10 s unless setTimeout changes
     * it.
     */
    private int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String request(String url, Map<String, String> params, Context context) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as empty. For example, {a:"x y", b:null} becomes "a=x+y&b=",
            // with pairs in the map's iteration order.
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than 200, even another 2xx, is treated as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection either way.
            connection.disconnect();
        }
    }
}
