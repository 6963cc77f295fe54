/*
 * Stand-in for the store's update server, which can't be had here: serves the newest version name
 * as plain text on this machine at the address of string update_url (http://localhost:8089/version).
 * Start it with: java -cp target/classes update.UpdateServer 2.0
 */
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    public static final int PORT = 8089;

    /**
     * Serves the version name at /version until stopped
     */
    public static HttpServer start(final String newestVersion) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/version", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = newestVersion.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "2.0");
        System.out.println("Serving the newest version on http://localhost:" + PORT + "/version");
    }
}
