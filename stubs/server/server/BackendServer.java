// Stand-in for the app's backend: one in-memory HTTP server (JDK HttpServer + Gson) answering every
// endpoint the app calls by path, plus the S3 upload route and the files it stores.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private final HttpServer http;
    private final ExecutorService pool;
    final Api api = new Api();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            // S3 addresses the app stores (https://<s3 host>/<bucket>/<key>) reach here as GET /<bucket>/<key>.
            if (method.equals("GET") && api.blobs.containsKey("s3" + path)) path = "/s3" + path;
            if (path.startsWith("/files/") || path.startsWith("/s3/")) {
                String key = path.substring(1);
                // Any method other than GET stores the request body under the key and answers 200,
                // so a HEAD or DELETE here overwrites the object with the empty body, unlike S3,
                // where HEAD only reads metadata and DELETE removes the object.
                if (!method.equals("GET") && path.startsWith("/s3/")) {
                    api.blobs.put(key, body);
                    send(ex, 200, new byte[0], "text/plain");
                    return;
                }
                byte[] data = api.blobs.get(key);
                if (data == null) { send(ex, 404, new byte[0], "text/plain"); return; }
                // For an S3 object the type is guessed from the bytes and then the key's name,
                // unlike S3, which returns the Content-Type stored with the object at upload.
                String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                if (type == null) type = URLConnection.guessContentTypeFromName(key);
                send(ex, 200, data, type == null ? "application/octet-stream" : type);
                return;
            }
            Api.Reply r;
            synchronized (api) {
                r = api.call(method, path, ex.getRequestHeaders().getFirst("Authorization"),
                        ex.getRequestHeaders().getFirst("Content-Type"), body, base, ex.getRequestURI().getRawQuery());
            }
            send(ex, r.status, r.body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = new JsonObject();
            o.addProperty("message", String.valueOf(e));
            send(ex, 500, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + s.baseUrl());
        System.out.println("Seeded logins (email / password / role):");
        for (JsonObject u : s.api.list("users"))
            System.out.println("  " + Api.s(u, "email") + " / " + Api.s(u, "password") + " / " + Api.s(u, "role_id"));
    }
}
