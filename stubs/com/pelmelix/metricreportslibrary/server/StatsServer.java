package com.pelmelix.metricreportslibrary.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the metrics stats server that GetCrowdSourceData asks (api.metrics-service.example, which can't be had).
 * Listens on 127.0.0.1 and answers POST /q/stats, a JSON body {"start_date","end_date","group","filter":{..},
 * "fields":["avg_x",..]}, with {"status":"200","data":[{group: value, "avg_x": mean of x, ..}, ..]}: the figures it
 * holds whose "date" lies in the range and that match every filter, grouped by the group field, each asked average
 * taken over the figures that have it. Without an X-Auth-Token the status is "401", a body it can't read gets "400".
 * Figures are rows such as {"date":"2026-01-05","device_type":"phone","m2_category":3,"battery":2.5}.
 * Run alone with: java ... com.pelmelix.metricreportslibrary.server.StatsServer PORT [FIGURES.json (an array of rows)]
 */
public class StatsServer {

    private final HttpServer server;
    private final List<JSONObject> figures = new ArrayList<>();

    /** Starts the server on the port (0: a free one). */
    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/q/stats", this::handleStats);
        server.start();
    }

    public String getStatsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/q/stats";
    }

    public synchronized void addFigures(JSONObject row) {
        figures.add(row);
    }

    public void stop() {
        server.stop(0);
    }

    private void handleStats(HttpExchange exchange) throws IOException {
        String answer;
        String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
        try {
            answer = token == null || token.isEmpty() ? "{\"status\":\"401\"}"
                    : "{\"status\":\"200\",\"data\":" + stats(new JSONObject(read(exchange.getRequestBody()))) + "}";
        } catch (JSONException e) {
            answer = "{\"status\":\"400\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONArray stats(JSONObject request) throws JSONException {
        String start = request.getString("start_date"), end = request.getString("end_date"), group = request.getString("group");
        JSONObject filter = request.optJSONObject("filter");
        JSONArray fields = request.getJSONArray("fields");
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject row : figures) {
            String date = row.optString("date");
            if (date.compareTo(start) < 0 || date.compareTo(end) > 0 || !row.has(group) || !matches(row, filter))
                continue;
            groups.computeIfAbsent(String.valueOf(row.get(group)), k -> new ArrayList<>()).add(row);
        }
        JSONArray data = new JSONArray();
        for (List<JSONObject> rows : groups.values()) {
            JSONObject out = new JSONObject().put(group, rows.get(0).get(group));
            for (int i = 0; i < fields.length(); i++) {
                String field = fields.getString(i), figure = field.startsWith("avg_") ? field.substring(4) : field;
                double sum = 0;
                int count = 0;
                for (JSONObject row : rows) {
                    if (row.has(figure)) {
                        sum += row.getDouble(figure);
                        count++;
                    }
                }
                if (count > 0)
                    out.put(field, sum / count);
            }
            data.put(out);
        }
        return data;
    }

    private static boolean matches(JSONObject row, JSONObject filter) {
        if (filter == null)
            return true;
        for (Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!String.valueOf(filter.opt(key)).equals(String.valueOf(row.opt(key))))
                return false;
        }
        return true;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        StatsServer server = new StatsServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            for (int i = 0; i < rows.length(); i++)
                server.addFigures(rows.getJSONObject(i));
        }
        System.out.println("Stats server at " + server.getStatsUrl());
    }
}
