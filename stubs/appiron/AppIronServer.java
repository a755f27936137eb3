package appiron;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

/**
 * Stand-in for the AppIron attestation server (https://appiron.example/): it vouches, with a new
 * session and token, only for an app package and version registered with it, and refuses others.
 */
public final class AppIronServer {

    private static final Set<String> registered = ConcurrentHashMap.newKeySet();

    private AppIronServer() {
    }

    public static void start() {
        StubServer.handle("appiron.example", AppIronServer::handle);
    }

    public static void register(String packageName, String appVersion) {
        registered.add(packageName + "/" + appVersion);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = URLDecoder.decode(StubServer.body(exchange), StandardCharsets.UTF_8);
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(body.substring(Math.max(0, body.indexOf('{'))));
            if (registered.contains(request.getString("packageName") + "/" + request.getString("appVersion"))) {
                reply.put("sessionId", UUID.randomUUID().toString()).put("token", UUID.randomUUID().toString());
            } else {
                reply.put("message", "app not registered");
            }
        } catch (Exception e) {
            StubServer.respond(exchange, 400, "{\"message\":\"bad request\"}");
            return;
        }
        StubServer.respond(exchange, 200, reply.toString());
    }
}
