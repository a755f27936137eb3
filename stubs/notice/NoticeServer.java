package notice;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Stand-in for the hospital notice server (https://notice.example/): GET /hospitals answers which
 * hospitals have a notice posted, {"hospitalAll": boolean, "hospitals": [hospital code, ...]}.
 * Nothing is posted until post() is called.
 */
public final class NoticeServer {

    private static volatile boolean all;
    private static final List<String> hospitals = new CopyOnWriteArrayList<>();

    private NoticeServer() {
    }

    public static void start() {
        StubServer.handle("notice.example", NoticeServer::handle);
    }

    /**
     * Posts a notice for every hospital, or for the given hospital codes.
     */
    public static void post(boolean forAll, String... hospitalCodes) {
        all = forAll;
        hospitals.clear();
        hospitals.addAll(List.of(hospitalCodes));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"/hospitals".equals(exchange.getRequestURI().getPath())) {
            StubServer.respond(exchange, 404, "{}");
            return;
        }
        try {
            StubServer.respond(exchange, 200, new JSONObject().put("hospitalAll", all)
                    .put("hospitals", new JSONArray(hospitals)).toString());
        } catch (org.json.JSONException e) {
            StubServer.respond(exchange, 500, "{}");
        }
    }
}
