// Part of the API server stand-in (stubs/server; the app's backend can't be had here): the HTTP server and its routing.
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server (the real one cannot be had here). It answers
 * POST /api/v0.1/&lt;endpoint&gt; with form fields in and JSON out, computing each reply from the
 * in-memory {@link Store}, which starts from stubs/server/seed.json. Endpoints are added per area
 * by the *Endpoints classes registered in the constructor.
 */
public final class ApiServer {

    static final String PREFIX = "/api/v0.1/";
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    private ApiServer(Store store) {
        this.store = store;
        AccountEndpoints.register(this, store);
        ProfileEndpoints.register(this, store);
        EventScreensEndpoints.register(this, store);
        LogbookAnalyticsEndpoints.register(this, store);
        CreateEventEndpoints.register(this, store);
        MailEndpoints.register(this, store);
        EventEndpoints.register(this, store);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one) with the seed at stubs/server/seed.json (relative to the working directory). */
    public static ApiServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static ApiServer start(int port, String seedPath) throws IOException {
        ApiServer server = new ApiServer(Store.load(seedPath));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    /** Usage: ApiServer [port [seed.json]]; port 0 or none = a free port. Prints the address it listens on. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("API server stand-in listening on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The state, for tests that check what an endpoint stored. */
    public Store store() {
        return store;
    }

    /** Adds an endpoint under its name, the last path segment of the app's URL. */
    void add(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject reply;
            int code = 200;
            if (!path.startsWith(PREFIX)) {
                code = 404;
                reply = Reply.refusal("Not found " + path);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                reply = Reply.refusal("Use POST for " + path);
            } else {
                String name = path.substring(PREFIX.length());
                Endpoint endpoint = endpoints.get(name);
                if (endpoint == null) {
                    reply = Reply.refusal("Unknown endpoint " + name);
                } else {
                    byte[] body = readAll(exchange.getRequestBody());
                    synchronized (store) {
                        Map<String, String> params = Forms.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body, store);
                        reply = endpoint.call(params);
                    }
                }
            }
            send(exchange, code, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, Reply.refusal("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
