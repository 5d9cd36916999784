// Stand-in for the app's server (not in this repository): POST /addwallet adds points to a
// device's wallet; POST /notification answers {"result":[...]} from a tab-separated data file.
// Start: java stubs/server/standin/Server.java [port, default 8080] [data file]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Server {
    public final Map<String, Integer> wallets = new ConcurrentHashMap<>();
    private final Path notifications;
    private final HttpServer http;

    public Server(int port, Path notifications) throws IOException {
        this.notifications = notifications;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/addwallet", this::addWallet);
        http.createContext("/notification", this::notification);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void addWallet(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        int points = Integer.parseInt(form.get("points"));
        answer(exchange, String.valueOf(wallets.merge(form.get("deviceID"), points, Integer::sum)));
    }

    private void notification(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"result\":[");
        for (String line : Files.readAllLines(notifications, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f.length < 4) {
                continue;
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{")
                    .append("\"Title\":").append(quote(f[0]))
                    .append(",\"Description\":").append(quote(f[1]))
                    .append(",\"Date\":").append(quote(f[2]))
                    .append(",\"Time\":").append(quote(f[3])).append('}');
        }
        answer(exchange, json.append("]}").toString());
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/notifications.tsv");
        Server server = new Server(port, data);
        System.out.println("Server stand-in on port " + server.port());
    }
}
