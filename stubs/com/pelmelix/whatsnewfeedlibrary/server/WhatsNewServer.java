package com.pelmelix.whatsnewfeedlibrary.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the What's New server (the real one cannot be had). Listens on 127.0.0.1 at /whats-new:
 * - GET ?language=..&stage=.. answers {"success":1,"results":[..]} with the items it holds for that language
 *   and stage, in the order they were added;
 * - POST ?language=..&stage=.. with one item (a JSON object such as {"id":"1","title":"..","message":".."})
 *   adds it.
 * WhatsNewSettings.whatsNewUrl points the feed's service at it.
 * Run alone with: java ... com.pelmelix.whatsnewfeedlibrary.server.WhatsNewServer PORT
 */
public class WhatsNewServer
{
    private final HttpServer server;
    private final Map<String, List<String>> items = new HashMap<>();

    /** Starts the server on the port (0: a free one). */
    public WhatsNewServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/whats-new", this::handle);
        server.start();
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/whats-new";
    }

    /** Holds an item (a JSON object) for the language and stage. */
    public synchronized void add(String language, String stage, String itemJson)
    {
        items.computeIfAbsent(language + "|" + stage, k -> new ArrayList<>()).add(itemJson);
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String key = query.get("language") + "|" + query.get("stage");
        if ("POST".equals(exchange.getRequestMethod())) {
            add(query.get("language"), query.get("stage"), new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            reply(exchange, "{\"success\":1}");
            return;
        }
        List<String> held;
        synchronized (this) {
            held = new ArrayList<>(items.getOrDefault(key, new ArrayList<>()));
        }
        reply(exchange, "{\"success\":1,\"results\":[" + String.join(",", held) + "]}");
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        WhatsNewServer server = new WhatsNewServer(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
        System.out.println("What's New server at " + server.getUrl());
    }
}
