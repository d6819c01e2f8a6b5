// Stand-in for the bundled SDK's own servers (config, ads, video files, event reports, landing
// pages): a small HTTP server on this machine (JDK com.sun.net.httpserver) that answers from the
// files it ships under files/ and records every request it gets.
package fenreria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Answers a request for /a/b with a route registered for that path, else with the file files/a/b,
 * else files/a/b.json, else 404 (any method). In text files "{{host}}" becomes this server's
 * host:port, so shipped files can point at it. Files answer with Last-Modified and a 304 to a
 * matching If-Modified-Since.
 */
public class SdkServer {
    private final HttpServer server;
    private final File root;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    /**
     * Starts on the loopback address and a free port, serving stubs/fenreria/server/files (run from
     * the project root).
     */
    public static SdkServer start() throws IOException {
        return new SdkServer(new File("stubs/fenreria/server/files"));
    }

    private SdkServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * host:port to give the SDK's HostConfig.
     */
    public String getHost() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /**
     * Every request so far, oldest first.
     */
    public List<Request> requests() {
        return requests;
    }

    public List<Request> requests(String path) {
        return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Request req;
        try (InputStream in = ex.getRequestBody()) {
            req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), new String(readAll(in), StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("If-Modified-Since"));
        }
        requests.add(req);
        Answer answer;
        try {
            Route route = routes.get(req.path);
            answer = route != null ? route.answer(req) : file(req);
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        answer.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().add("Content-Type", answer.type);
        boolean empty = answer.body.length == 0 || answer.code == 304;
        ex.sendResponseHeaders(answer.code, empty ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!empty) {
                out.write(answer.body);
            }
        }
    }

    private Answer file(Request req) throws IOException {
        File f = new File(root, req.path);
        if (!f.isFile()) {
            f = new File(root, req.path + ".json");
        }
        if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            return new Answer(404, "text/plain", ("no " + req.path).getBytes(StandardCharsets.UTF_8));
        }
        String modified = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified() / 1000 * 1000),
                        java.time.ZoneOffset.UTC));
        String type = type(f.getName());
        boolean notModified = modified.equals(req.ifModifiedSince);
        byte[] body = notModified ? new byte[0] : Files.readAllBytes(f.toPath());
        if (type.startsWith("text/") || type.contains("json") || type.contains("javascript")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{host}}", getHost()).getBytes(StandardCharsets.UTF_8);
        }
        Answer answer = new Answer(notModified ? 304 : 200, type, body);
        answer.headers.put("Last-Modified", modified);
        return answer;
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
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

    /**
     * A request as received: method, path, raw query, body text.
     */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        final String ifModifiedSince;

        Request(String method, String path, String query, String body, String ifModifiedSince) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.ifModifiedSince = ifModifiedSince;
        }
    }

    public static class Answer {
        public final int code;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new ConcurrentHashMap<>();

        public Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * The answer for one path, for what files alone cannot answer.
     */
    public interface Route {
        Answer answer(Request request) throws IOException;
    }
}
