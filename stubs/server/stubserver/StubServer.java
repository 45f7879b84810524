/*
 * Replacement for the app's backend server, which can't be had here. A plain JDK HTTP server on
 * 127.0.0.1 that answers under /api with the envelope HttpRequestTask.parseResponse reads:
 * {success, errorCode, errorMsg, value, pageTotal?, pageNum?}, and outside /api serves the uploaded
 * files, placeholder pictures and the web pages (WebPages). It keeps its state in memory
 * (BackendState) and computes each answer from the request and that state.
 * Run alone: java -cp <test class path> stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    /** One request as the routes see it. */
    public static class Call {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final JsonElement body;
        /** The body as it came (a multipart upload is not JSON). */
        public final byte[] raw;
        private final BackendState state;

        Call(String path, String rawQuery, byte[] raw, JsonElement body, BackendState state) {
            this.path = path;
            this.state = state;
            this.raw = raw;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        public String token() {
            return headers.get("token");
        }

        /** The account of the token; without one the route goes no further and the request is answered sessionExpired. */
        public BackendState.Account account() {
            BackendState.Account account = state.accountOf(token());
            if (account == null) {
                throw new SessionExpired();
            }
            return account;
        }

        /** A path on this server as a whole URL under the address the request came to; other URLs as they are. */
        public String url(String path) {
            return path.startsWith("/") ? "http://" + headers.get("host") + path : path;
        }

        /** A field of the JSON body, or of the query when the body has none. */
        public String param(String name) {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(name)
                    && !body.getAsJsonObject().get(name).isJsonNull()) {
                JsonElement e = body.getAsJsonObject().get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** An answer: the envelope's fields. */
    public static class Reply {
        final boolean success;
        final String errorCode;
        final String errorMsg;
        final Object value;
        Integer pageTotal;
        Integer pageNum;
        /** A body sent as it is, without the envelope (the cloud services the server passes on). */
        Object body;

        private Reply(boolean success, String errorCode, String errorMsg, Object value) {
            this.success = success;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            this.value = value;
        }

        public static Reply ok(Object value) {
            return ok(value, "操作成功");
        }

        /** A success with the message the app shows for it. */
        public static Reply ok(Object value, String message) {
            return new Reply(true, "", message, value);
        }

        public static Reply error(String errorCode, String errorMsg) {
            return new Reply(false, errorCode, errorMsg, "");
        }

        /** A failure that carries a value the app reads. */
        public static Reply error(String errorCode, String errorMsg, Object value) {
            return new Reply(false, errorCode, errorMsg, value);
        }

        /** The answer to a token the server does not know: the app goes back to login. */
        public static Reply sessionExpired() {
            return error("112", "登录已失效，请重新登录");
        }

        /** The value as the whole body, as a service outside the app's API answers. */
        public static Reply bare(Object body) {
            Reply reply = new Reply(true, "", "", "");
            reply.body = body;
            return reply;
        }

        public Reply page(int pageNum, int pageTotal) {
            this.pageNum = pageNum;
            this.pageTotal = pageTotal;
            return this;
        }
    }

    /** Thrown by Call.account() for a token the server does not know. */
    private static final class SessionExpired extends RuntimeException {
        SessionExpired() {
            super(null, null, false, false);
        }
    }

    public interface Route {
        Reply answer(Call call);
    }

    private static final Gson GSON = new Gson();

    public final BackendState state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer server;

    private StubServer(int port, BackendState state) throws IOException {
        this.state = state;
        Routes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "{}");
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port, new BackendState());
        stub.server.start();
        return stub;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The base URL the app is pointed at (its requests go to base + /api/...). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = readAll(exchange.getRequestBody());
        if (!path.startsWith("/api/")) {
            serveFile(exchange, path, new Call(path, exchange.getRequestURI().getRawQuery(), raw, null, state));
            return;
        }
        Route route = routes.get(path.substring(4));
        if (route == null) {
            System.out.println("stub server: no route " + path);
            send(exchange, 404, "{\"error\":\"no route " + path + "\"}");
            return;
        }
        String text = new String(raw, StandardCharsets.UTF_8);
        JsonElement body = null;
        try {
            body = text.isEmpty() ? null : new JsonParser().parse(text);
        } catch (RuntimeException notJson) {
            body = null;
        }
        Call call = new Call(path.substring(4), exchange.getRequestURI().getRawQuery(), raw, body, state);
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        Reply reply;
        synchronized (state) {
            try {
                reply = route.answer(call);
            } catch (SessionExpired e) {
                reply = Reply.sessionExpired();
            }
        }
        if (reply.body != null) {
            send(exchange, 200, GSON.toJson(reply.body));
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", reply.success);
        envelope.addProperty("errorCode", reply.errorCode);
        envelope.addProperty("errorMsg", reply.errorMsg);
        envelope.addProperty("value", reply.value instanceof String ? (String) reply.value : GSON.toJson(reply.value));
        if (reply.pageTotal != null) {
            envelope.addProperty("pageTotal", String.valueOf(reply.pageTotal));
            envelope.addProperty("pageNum", String.valueOf(reply.pageNum));
        }
        send(exchange, 200, envelope.toString());
    }

    /**
     * What the server holds outside /api: the files uploaded to it, the study items' files, a plain
     * placeholder picture for each image its state names, and the pages of the app's web site.
     */
    private void serveFile(HttpExchange exchange, String path, Call call) throws IOException {
        byte[] bytes;
        String page;
        synchronized (state) {
            bytes = state.uploads.get(path);
            if (bytes == null) {
                bytes = StudyRoutes.file(state, path);
            }
            if (bytes == null && state.namesImage(path)) {
                bytes = placeholderPng(path);
            }
            page = bytes == null ? WebPages.page(state, path, call.query) : null;
        }
        if (page != null) {
            send(exchange, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else if (bytes != null) {
            String name = path.toLowerCase();
            send(exchange, 200, bytes, name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf"
                    : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        } else {
            System.out.println("stub server: nothing at " + path);
            send(exchange, 404, "not found: " + path);
        }
    }

    /** One solid rectangle, its colour taken from the path, so that different pictures look different. */
    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 256f, 0.45f, 0.85f));
        g.fillRect(0, 0, 200, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + stub.url());
    }
}
