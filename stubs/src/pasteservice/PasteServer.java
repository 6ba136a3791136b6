/*
 * Stand-in for the paste service (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 that keeps pastes in memory. The app's client, org.zenrovex.pastebin.Pastebin, talks
 * to it when the system property pastebin.url is http://127.0.0.1:<port>.
 * Start it alone with: java stubs/src/pasteservice/PasteServer.java <port>
 */
package pasteservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PasteServer {
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final Map<String, String> pastes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private PasteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/api_post.php", this::post);
        server.createContext("/raw/", this::raw);
        server.start();
    }

    /** Starts a server; port 0 takes a free one. */
    public static PasteServer start(int port) throws IOException {
        return new PasteServer(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void post(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "Method not allowed");
        } else if (form.getOrDefault("api_dev_key", "").isEmpty()) {
            answer(exchange, 200, "Bad API request, invalid api_dev_key");
        } else if (!"paste".equals(form.get("api_option"))) {
            answer(exchange, 200, "Bad API request, invalid api_option");
        } else {
            String key = newKey();
            // Pastes live only in this map, so they are lost when the server stops or the process
            // ends, unlike on the real service; other form fields, such as a paste name or expiry,
            // are ignored.
            pastes.put(key, form.getOrDefault("api_paste_code", ""));
            answer(exchange, 200, getBaseUrl() + "/" + key);
        }
    }

    private void raw(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/raw/".length());
        String text = pastes.get(key);
        if (text == null)
            answer(exchange, 404, "Not Found");
        else
            answer(exchange, 200, text);
    }

    private String newKey() {
        StringBuilder key = new StringBuilder();
        do {
            key.setLength(0);
            for (int i = 0; i < 8; i++)
                key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        } while (pastes.containsKey(key.toString()));
        return key.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PasteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Paste service stand-in on " + server.getBaseUrl());
    }
}
