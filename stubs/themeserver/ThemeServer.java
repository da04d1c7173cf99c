/*
 * Stand-in for the app's theme server (not part of this build): a small HTTP server on this
 * machine. /get_themes answers with the catalogue in themes.json beside this file, with "{base}"
 * replaced by this server's own address, and /images/NAME serves the theme images from images/.
 * Run: java -cp target/classes themeserver.ThemeServer [port]   (from the project folder)
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ThemeServer {

    public static HttpServer start(int port) throws IOException {
        final File dir = new File(System.getProperty("theme.server.dir", "stubs/themeserver"));
        final String base = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/get_themes", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = new String(Files.readAllBytes(new File(dir, "themes.json").toPath()), StandardCharsets.UTF_8);
                send(exchange, json.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File image = new File(dir, exchange.getRequestURI().getPath());
                if (image.isFile()) {
                    send(exchange, Files.readAllBytes(image.toPath()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Theme server on port " + (args.length > 0 ? args[0] : "8089"));
    }
}
