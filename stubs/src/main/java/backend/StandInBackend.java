/*
 * Stand-in for the SDK's back end (the configuration and statistics server), which cannot be had
 * here. It serves the operator's configuration from a JSON file and keeps the statistics it is sent.
 * Listens on 127.0.0.1 only.
 *
 * Run: StandInBackend <port> <config.json> <stats-output-file>
 * Paths: POST /config (device JSON in, configuration out), POST /stats ({"items":[...],"id":{...}}).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class StandInBackend {
    private final HttpServer server;
    private final Path configFile;
    private final Path statsFile;
    private final List<JSONObject> configRequests = new ArrayList<>();

    private StandInBackend(int port, Path configFile, Path statsFile) throws IOException {
        this.configFile = configFile;
        this.statsFile = statsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/stats", this::stats);
        server.start();
    }

    /** Starts the server; port 0 picks a free one. */
    public static StandInBackend start(int port, Path configFile, Path statsFile) throws IOException {
        return new StandInBackend(port, configFile, statsFile);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The device JSON of every config request so far. */
    public synchronized List<JSONObject> configRequests() {
        return new ArrayList<>(configRequests);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StandInBackend <port> <config.json> <stats-output-file>");
            System.exit(2);
        }
        StandInBackend backend = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.out.println("stand-in back end: config " + backend.url("/config") + " stats " + backend.url("/stats"));
    }

    private void config(HttpExchange exchange) throws IOException {
        try {
            JSONObject device = new JSONObject(body(exchange));
            System.out.println("config request: " + device);
            synchronized (this) {
                configRequests.add(device);
            }
            JSONObject config = new JSONObject(Files.readString(configFile));
            config.getJSONObject("ads").put("server_date",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            reply(exchange, 200, config.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private void stats(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(body(exchange));
            JSONArray items = request.getJSONArray("items");
            request.getJSONObject("id");
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                lines.append(items.get(i)).append('\n');
            }
            System.out.print("stats items:\n" + lines);
            synchronized (this) {
                Files.writeString(statsFile, lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            reply(exchange, 200, new JSONObject().put("success", items.length()).toString());
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
