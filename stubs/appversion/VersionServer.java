package appversion;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Stand-in for the UI server's app-version service (https://ui.example/mobile-ui/app/version?package=
 * ...): answers the latest released version code and where to get it,
 * {"versionCode": n, "marketUrl": "market://details?id=<package>"}. The latest is version 1 (the
 * version of this build) until release() raises it.
 */
public final class VersionServer {

    private static volatile int latest = 1;

    private VersionServer() {
    }

    public static void start() {
        StubServer.handle("ui.example", VersionServer::handle);
    }

    public static void release(int versionCode) {
        latest = versionCode;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        if (!"/mobile-ui/app/version".equals(exchange.getRequestURI().getPath()) || !query.startsWith("package=")) {
            StubServer.respond(exchange, 404, "{}");
            return;
        }
        try {
            StubServer.respond(exchange, 200, new JSONObject().put("versionCode", latest)
                    .put("marketUrl", "market://details?id=" + query.substring("package=".length())).toString());
        } catch (org.json.JSONException e) {
            StubServer.respond(exchange, 500, "{}");
        }
    }
}
