/*
 * Runs one GET or POST on a new thread and posts the reply body to the handler as a message whose
 * what is 0. request opens the connection, writes the optional JSON body for a POST, and reads the
 * normal stream below status 400 or the error stream from 400 up. It disconnects in its finally
 * block, and any IOException becomes a null obj.
 */
package network;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request off the main thread. The reply body (any status) reaches the handler as the
 * message's obj; obj is null when no reply came.
 */
public class RequestTask {

    public enum Method {
        GET,
        POST
    }

    private final Method method;
    private final Handler handler;

    public RequestTask(Method method, Handler handler) {
        this.method = method;
        this.handler = handler;
    }

    /**
     * params[0] is the URL; params[1], if given, the body a POST sends.
     */
    public void execute(final String... params) {
        // The message is sent from the worker thread, and the handler's looper decides which
        // thread handles it.
        new Thread(() -> handler.sendMessage(handler.obtainMessage(0, request(params)))).start();
    }

    private String request(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            // A body is written only for a POST that has a second param; a GET ignores params[1].
            if (method == Method.POST && params.length > 1) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params[1].getBytes(StandardCharsets.UTF_8));
                }
            }
            // For example, a 404 reads getErrorStream, which returns null when the server sent no
            // body, so obj is also null then.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            try (InputStream body = in) {
                return new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
