package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the app's ad service (AppConstents.AdServiceURL), which can't be reached from
 * here: a small HTTP server on loopback. POST .../getRocketAds with the form field ad_type=N
 * answers {"status":1,"data":[the JSON array in DIR/N.json]}, or {"status":0} when there is no
 * such file. Start it with `java -cp target/classes adservice.AdService PORT DIR` and point the
 * app at it with -Drocket.adservice.url=http://127.0.0.1:PORT/rocket/mobile/getRocketAds.
 */
public class AdService {

    public static HttpServer start(int port, File dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/getRocketAds")) {
                reply(exchange, 404, "");
                return;
            }
            String type = "";
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("ad_type=")) {
                    type = URLDecoder.decode(field.substring("ad_type=".length()), "UTF-8");
                }
            }
            File ads = new File(dir, type + ".json");
            if (type.matches("\\d+") && ads.isFile()) {
                reply(exchange, 200, "{\"status\":1,\"data\":" + new String(Files.readAllBytes(ads.toPath()), StandardCharsets.UTF_8) + "}");
            } else {
                reply(exchange, 200, "{\"status\":0}");
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Ad service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/rocket/mobile/getRocketAds");
    }
}
