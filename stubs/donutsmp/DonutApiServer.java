package donutsmp;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Donut SMP web API: a loopback HTTP server serving GET /v1/stats/{name} and
 * GET /v1/leaderboards/money/{page} from a balances file (one "name amount" a line), for the key it was started with.
 */
public final class DonutApiServer {
    private static final int PAGE_SIZE = 100;
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String key;
    /** name, amount text; highest amount first. */
    private final List<String[]> balances = new ArrayList<>();
    /** The paths asked for, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private DonutApiServer(String key, Path balancesFile) throws IOException {
        this.key = key;
        for (String line : Files.readAllLines(balancesFile)) {
            if (!line.isBlank()) balances.add(line.trim().split("\\s+", 2));
        }
        balances.sort(Comparator.comparingDouble((String[] b) -> Double.parseDouble(b[1])).reversed());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DonutApiServer start(String key, Path balancesFile) throws IOException {
        return new DonutApiServer(key, balancesFile);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (!("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, Map.of("status", 401, "error", "Invalid API key"));
        } else if (path.startsWith("/v1/stats/")) {
            String name = path.substring("/v1/stats/".length());
            String[] found = balances.stream().filter(b -> b[0].equalsIgnoreCase(name)).findFirst().orElse(null);
            if (found == null) send(exchange, 404, Map.of("status", 404, "error", "Player not found"));
            else send(exchange, 200, Map.of("status", 200, "result", Map.of("money", found[1])));
        } else if (path.startsWith("/v1/leaderboards/money/")) {
            int page = Integer.parseInt(path.substring("/v1/leaderboards/money/".length()));
            List<Map<String, String>> result = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, balances.size()); i++) {
                result.add(Map.of("username", balances.get(i)[0], "value", balances.get(i)[1]));
            }
            send(exchange, 200, Map.of("status", 200, "result", result));
        } else {
            send(exchange, 404, Map.of("status", 404, "error", "Not found"));
        }
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
