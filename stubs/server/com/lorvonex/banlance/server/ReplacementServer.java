/*
 * Replacement for the app's own server, which cannot be had: a small HTTP server (JDK httpserver + Gson)
 * on this machine, state in memory. It serves the API under /balance-app (ApiUrls.BASE_URL), the pages
 * under /pages (AppConstants.SERVER_HOST) and the files that the COS stand-in stores under /cos
 * (AppConstants.COS_HOST). Every API answer is {code, msg, result}, code 1 for success.
 */
package com.lorvonex.banlance.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer {
    private static ReplacementServer instance;

    /**
     * An API endpoint: form params and the AccessToken header in, the envelope out. The map is sent as
     * it is, so the one raw answer the app reads (/appCos/getCredential's STS JSON) is a map of its own.
     */
    public interface Endpoint {
        Map<String, Object> handle(Map<String, String> params, String token);
    }

    public final ServerState state = new ServerState();
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    /** API paths that answer HTTP 503 for now, as during an outage (a test switches them; cleared before each test). */
    public final Set<String> outage = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private String host;

    /** Starts the server once per JVM and points the app's hosts at it (the settings ApiUrls and AppConstants read). */
    public static synchronized ReplacementServer start() throws IOException {
        if (instance == null) {
            instance = new ReplacementServer();
            instance.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            instance.http.createContext("/", instance::serve);
            UserEndpoints.register(instance, instance.state);
            MainEndpoints.register(instance, instance.state);
            ShopEndpoints.register(instance, instance.state);
            PlanEndpoints.register(instance, instance.state);
            UploadEndpoints.register(instance, instance.state);
            instance.http.start();
            instance.host = "http://127.0.0.1:" + instance.http.getAddress().getPort();
            System.setProperty("banlance.baseUrl", instance.host + "/balance-app");
            System.setProperty("banlance.serverHost", instance.host);
            System.setProperty("banlance.cosHost", instance.host + "/cos");
            System.out.println("replacement server at " + instance.host);
        }
        return instance;
    }

    public String getHost() {
        return host;
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** A page under SERVER_HOST: the body's HTML. Paths not registered answer 404. */
    public void page(String path, String bodyHtml) {
        pages.put(path, bodyHtml);
    }

    public static Map<String, Object> ok(Object result) {
        return envelope(1, "成功", result);
    }

    public static Map<String, Object> fail(String msg) {
        return envelope(0, msg, null);
    }

    private static Map<String, Object> envelope(int code, String msg, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("result", result);
        return m;
    }

    /** A stored file, as the COS stand-in put it (key = cosPath). */
    public byte[] file(String key) {
        return files.get(key);
    }

    /** Stores a file under COS_HOST + key, as an upload would (server-made files, such as share codes). */
    public void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/cos/")) {
                String key = path.substring(4);
                if ("PUT".equals(ex.getRequestMethod())) {
                    files.put(key, body);
                    // An upload is answered with an empty 200 and no ETag header, while COS sends
                    // the object's ETag after a PUT.
                    send(ex, 200, "text/plain", new byte[0]);
                } else if (files.containsKey(key)) {
                    // Every stored file is sent back as image/png, whatever was uploaded. COS
                    // instead answers with the Content-Type that was given when the object was
                    // put.
                    send(ex, 200, "image/png", files.get(key));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (pages.containsKey(path)) {
                String page = "<html><head><meta charset=\"utf-8\"></head><body>" + pages.get(path) + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/balance-app/") && outage.contains(path.substring(12))) {
                send(ex, 503, "text/plain", new byte[0]);
            } else if (path.startsWith("/balance-app/") && endpoints.containsKey(path.substring(12))) {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                String token = ex.getRequestHeaders().getFirst("AccessToken");
                Object answer;
                synchronized (state) {
                    answer = endpoints.get(path.substring(12)).handle(params, token == null ? "" : token);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
