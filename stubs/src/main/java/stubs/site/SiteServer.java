package stubs.site;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the site server, which can't be had here: a small HTTP server on 127.0.0.1 that answers the app's
 * requests (member API, pages, player info, media, LMS reports, DRM checks) from one plain data file
 * (site-data.json) and the state it keeps in memory. Each area registers its routes in the constructor.
 * Every base URL the app names is pointed at it through the system property {@value #PROPERTY}.
 */
public class SiteServer {

    public static final String PROPERTY = "ssamplus.site";

    /** One answer of a route. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    /** A request as a route sees it: query and form parameters together. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String cookie(String name) {
            String all = header("cookie");
            if (all == null) return null;
            for (String part : all.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) return part.substring(eq + 1).trim();
            }
            return null;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object value) throws IOException {
            return new Response(200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(value));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final Map<String, Route> routes = new TreeMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    /** The data file, changed in memory as requests come in. */
    public final ObjectNode data;

    private SiteServer(int port) throws IOException {
        try (InputStream in = SiteServer.class.getResourceAsStream("/site-data.json")) {
            data = (ObjectNode) MAPPER.readTree(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        // routes of each area
        NetRoutes.register(this);
        PlayerRoutes.register(this);
        LectureRoutes.register(this);
        DownloadRoutes.register(this);
    }

    /** Starts on a free port of 127.0.0.1 and points the app's base URLs at it. */
    public static SiteServer start() throws IOException {
        return start(0);
    }

    public static SiteServer start(int port) throws IOException {
        SiteServer site = new SiteServer(port);
        site.server.start();
        System.setProperty(PROPERTY, site.url());
        return site;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A route for one path, or, for a path that ends in a slash, for every path under it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : received()) if (r.path.equals(path)) list.add(r);
        return list;
    }

    private Route find(String path) {
        Route exact = routes.get(path);
        if (exact != null) return exact;
        Route best = null;
        int bestLength = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("/") && path.startsWith(key) && key.length() > bestLength) {
                best = e.getValue();
                bestLength = key.length();
            }
        }
        return best;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            received.add(request);
            Route route = find(request.path);
            response = route == null ? Response.text(404, "not found: " + request.path) : route.handle(request);
        } catch (Exception e) {
            response = Response.text(500, "server error: " + e);
        }
        if (response.type != null) exchange.getResponseHeaders().set("Content-Type", response.type);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(response.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            body = buffer.toByteArray();
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
        Map<String, String> params = new LinkedHashMap<>();
        Charset charset = charsetOf(headers.get("content-type"));
        parse(exchange.getRequestURI().getRawQuery(), params, charset);
        String type = headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.ISO_8859_1), params, charset);
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, headers, body);
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            int at = contentType.toLowerCase().indexOf("charset=");
            if (at >= 0) {
                try {
                    return Charset.forName(contentType.substring(at + 8).replace("\"", "").trim());
                } catch (IllegalArgumentException ignored) {
                    // an unknown charset name: UTF-8 as below
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static void parse(String raw, Map<String, String> into, Charset charset) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
        }
    }

    /** Runs the server on the given port (default 8090) until stopped. */
    public static void main(String[] args) throws Exception {
        SiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("site server on " + site.url());
        Thread.currentThread().join();
    }
}
