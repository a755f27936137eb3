package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the hospital's file server at https://files.example (documents the page has the app
 * download, e.g. for fileDownAndShare / fileDownAndSendFax): GET /<path> answers the file under the
 * root directory it serves, or 404.
 */
public class FileServer implements HttpHandler {

    private final Path root;

    public FileServer(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    /** Serves the files under root at https://files.example. */
    public static void start(Path root) {
        StubServer.handle("files.example", new FileServer(root));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            StubServer.respond(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = URLConnection.guessContentTypeFromName(file.toString());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
