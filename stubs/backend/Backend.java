/*
 * Stand-in for the app's backend server, which can't be had here: JDK only, on 127.0.0.1.
 * Run: java stubs/backend/Backend.java [port]   (the default is the port of backend_base_url)
 *
 * POST /devices, /conversations or /client_version keeps the JSON body given.
 * GET /devices lists the device registrations, GET /conversations?count=N answers the latest N
 * conversations (newest first) and GET /client_version the version last given (404 before one).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    private static final Map<String, List<String>> kept = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : new String[]{"/devices", "/conversations", "/client_version"}) {
            kept.put(path, Collections.synchronizedList(new ArrayList<>()));
            server.createContext(path, Backend::handle);
        }
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        List<String> list = kept.get(exchange.getHttpContext().getPath());
        if (exchange.getRequestMethod().equals("POST")) {
            list.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        List<String> answer;
        synchronized (list) {
            answer = new ArrayList<>(list);
        }
        Collections.reverse(answer);
        String body;
        if (exchange.getHttpContext().getPath().equals("/client_version")) {
            body = answer.isEmpty() ? null : answer.get(0);
        } else {
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.startsWith("count=")) {
                answer = answer.subList(0, Math.min(answer.size(), Integer.parseInt(query.substring(6))));
            }
            body = "[" + String.join(",", answer) + "]";
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
