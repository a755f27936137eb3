package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the relying party's FIDO server (https://auth.example/auth-server/rp/): it issues
 * a one-time authorization code for a user it knows (users/oauth/issue), which the UMA server
 * stand-in redeems at registration, and it tells the user of an ID token the UMA server issued
 * (users/oauth/validate). The status codes go out as JSON strings, as the app reads them.
 */
public final class RpServer implements HttpHandler {

    public static final String HOST = "auth.example";

    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final Map<String, String> authorizationCodes = new ConcurrentHashMap<>();
    private final Map<String, String> idTokens = new ConcurrentHashMap<>();

    /** Makes a user known (by the user id the app sends). */
    public void addUser(String userId) {
        users.add(userId);
    }

    /** The user the code was issued to, or null; a code is good once. */
    String redeemAuthorizationCode(String code) {
        return code == null ? null : authorizationCodes.remove(code);
    }

    String issueIdToken(String userId) {
        String token = UUID.randomUUID().toString();
        idTokens.put(token, userId);
        return token;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        JsonObject reply = new JsonObject();
        if (path.endsWith("/users/oauth/issue")) {
            String userId = query.get("userId");
            if (userId != null && users.contains(userId)) {
                String code = UUID.randomUUID().toString();
                authorizationCodes.put(code, userId);
                reply.addProperty("umaStatusCode", "102200");
                reply.addProperty("authorizationCode", code);
            } else {
                reply.addProperty("umaStatusCode", "151001");
            }
        } else if (path.endsWith("/users/oauth/validate")) {
            String userId = idTokens.get(String.valueOf(query.get("authToken")));
            reply.addProperty("umaStatusCode", userId == null ? "113004" : "102200");
            reply.addProperty("userId", userId);
        } else {
            StubServer.respond(exchange, 404, "");
            return;
        }
        StubServer.respond(exchange, 200, reply.toString());
    }
}
