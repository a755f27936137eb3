package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to. One HTTPS listener on 127.0.0.1:443 (or the loopback
 * address in the system property "stub.ip") hands each request
 * to the handler registered for its Host header. The hosts (build/stub-hosts) are mapped to this
 * machine and the certificate (target/stub.p12) is made and trusted by the build (build/prepare.sh,
 * the "stub.jvm" properties of pom.xml); nothing in the app's code changes for it.
 */
public final class StubServer {

    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /**
     * Serves a host with a handler, starting the listener if it isn't running.
     */
    public static synchronized void handle(String host, HttpHandler handler) {
        handlers.put(host, handler);
        if (server == null) {
            start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        handlers.clear();
    }

    private static void start() {
        try {
            String store = System.getProperty("javax.net.ssl.trustStore", "target/stub.p12");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);

            server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        HttpHandler handler = handlers.get(host);
        try {
            if (handler == null) {
                respond(exchange, 404, "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            respond(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * Reads the request body as UTF-8.
     */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends a UTF-8 body with the given status.
     */
    public static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
