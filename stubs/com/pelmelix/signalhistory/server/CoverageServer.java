package com.pelmelix.signalhistory.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crowd-source coverage server (the real one cannot be had). Listens on 127.0.0.1 and answers from
 * what it holds:
 * - GET /carriers?mcc=M&amp;mnc=N: {"carriers":[{"id","name","mcc","mnc"}]}, the carriers of that country code (MCC).
 * - GET /coverage?carrier=ID: {"cells":[{"lat","lng","size","dbm"}]}, the crowd-sourced signal of that carrier.
 * The app points MapViewUtility at it through the setting coverage_api_root (res/values/strings_signalmap.xml).
 * Run alone with: java ... com.pelmelix.signalhistory.server.CoverageServer PORT [holdings.json], where the file
 * holds {"carriers":[{"id","name","mcc","mnc"}], "cells":[{"carrier","lat","lng","size","dbm"}]}.
 */
public class CoverageServer {

    private final HttpServer server;
    private final JSONArray carriers = new JSONArray();
    private final JSONArray cells = new JSONArray();

    /** Starts the server on the port (0: a free one). */
    public CoverageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/carriers", this::handleCarriers);
        server.createContext("/coverage", this::handleCoverage);
        server.start();
    }

    public String getApiRoot() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void addCarrier(String id, String name, int mcc, int mnc) throws JSONException {
        carriers.put(new JSONObject().put("id", id).put("name", name).put("mcc", mcc).put("mnc", mnc));
    }

    /** A square cell of the carrier's coverage, centred on lat/lng, size degrees wide. */
    public synchronized void addCell(String carrier, double lat, double lng, double size, int dbm) throws JSONException {
        cells.put(new JSONObject().put("carrier", carrier).put("lat", lat).put("lng", lng).put("size", size).put("dbm", dbm));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handleCarriers(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JSONArray found = new JSONArray();
        for (int i = 0; i < carriers.length(); i++) {
            JSONObject carrier = carriers.optJSONObject(i);
            if (String.valueOf(carrier.optInt("mcc")).equals(query.get("mcc"))) {
                found.put(carrier);
            }
        }
        reply(exchange, "carriers", found);
    }

    private synchronized void handleCoverage(HttpExchange exchange) throws IOException {
        String carrier = query(exchange).get("carrier");
        JSONArray found = new JSONArray();
        for (int i = 0; i < cells.length(); i++) {
            JSONObject cell = cells.optJSONObject(i);
            if (cell.optString("carrier").equals(carrier)) {
                found.put(cell);
            }
        }
        reply(exchange, "cells", found);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String key, JSONArray items) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put(key, items).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        CoverageServer server = new CoverageServer(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
        if (args.length > 1) {
            JSONObject holdings = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            JSONArray carriers = holdings.optJSONArray("carriers");
            for (int i = 0; carriers != null && i < carriers.length(); i++) {
                JSONObject c = carriers.getJSONObject(i);
                server.addCarrier(c.getString("id"), c.getString("name"), c.getInt("mcc"), c.getInt("mnc"));
            }
            JSONArray cells = holdings.optJSONArray("cells");
            for (int i = 0; cells != null && i < cells.length(); i++) {
                JSONObject c = cells.getJSONObject(i);
                server.addCell(c.getString("carrier"), c.getDouble("lat"), c.getDouble("lng"), c.optDouble("size", 0.001), c.getInt("dbm"));
            }
        }
        System.out.println("Coverage server on " + server.getApiRoot());
    }
}
