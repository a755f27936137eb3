package appid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

/**
 * Stand-in for a FIDO server's AppID URL (https://appid.example/...): answers a GET on a path with
 * the trusted facets list (FIDO AppID and Facet spec, version 1.0) published there, 404 otherwise.
 */
public final class AppIdServer implements HttpHandler {

    public static final String HOST = "appid.example";
    private final Map<String, String> lists = new ConcurrentHashMap<>();

    /** Starts serving the host and returns the server. */
    public static AppIdServer start() {
        AppIdServer server = new AppIdServer();
        StubServer.handle(HOST, server);
        return server;
    }

    /** Publishes the facet ids at the path and returns the AppID URL. */
    public String publish(String path, List<String> ids) {
        StringBuilder json = new StringBuilder("{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[");
        for (int i = 0; i < ids.size(); i++) {
            json.append(i == 0 ? "" : ",").append('"').append(ids.get(i)).append('"');
        }
        lists.put(path, json.append("]}]}").toString());
        return "https://" + HOST + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String list = lists.get(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || list == null) {
            StubServer.respond(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/fido.trusted-apps+json");
        StubServer.respond(exchange, 200, list);
    }
}
