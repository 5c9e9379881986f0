package com.pelmelix.m2appinsight.server;

import com.pelmelix.m2appinsight.sdk.messages.AppErrorReportMessage;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationDataLogMessage;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationDataLogResponseMessage;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationInfoMessage;
import com.squareup.wire.Wire;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the M2AppInsight data server (the real one cannot be had). Listens on 127.0.0.1:
 * - POST /application_data_logs (needs an X-Api-Key): an int count of ApplicationInfoMessages, then length-prefixed
 *   (int) ApplicationInfoMessages and ApplicationDataLogMessages. A log is accepted when it has a date and its id is
 *   one of the applications sent with it; the answer is an ApplicationDataLogResponseMessage with the accepted count.
 * - POST /error_reports: one AppErrorReportMessage, kept.
 * - POST /monitoring_stats: the SDK's event counts as text, "hourKey event count" a line; the lines are kept.
 * Run alone with: java ... com.pelmelix.m2appinsight.server.DataServer PORT
 */
public class DataServer {

    private final HttpServer server;
    private final Wire wire = new Wire();
    private final List<ApplicationInfoMessage> applications = new ArrayList<>();
    private final List<ApplicationDataLogMessage> acceptedLogs = new ArrayList<>();
    private final List<AppErrorReportMessage> errorReports = new ArrayList<>();
    private final List<String> monitoringStats = new ArrayList<>();

    /** Starts the server on the port (0: a free one). */
    public DataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/application_data_logs", this::handleDataLogs);
        server.createContext("/error_reports", this::handleErrorReport);
        server.createContext("/monitoring_stats", this::handleMonitoringStats);
        server.start();
    }

    public String getApiRoot() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<ApplicationInfoMessage> getApplications() {
        return new ArrayList<>(applications);
    }

    public synchronized List<ApplicationDataLogMessage> getAcceptedLogs() {
        return new ArrayList<>(acceptedLogs);
    }

    public synchronized List<AppErrorReportMessage> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    public synchronized List<String> getMonitoringStats() {
        return new ArrayList<>(monitoringStats);
    }

    public void stop() {
        server.stop(0);
    }

    private void handleDataLogs(HttpExchange exchange) throws IOException {
        String apiKey = exchange.getRequestHeaders().getFirst("X-Api-Key");
        if (!"POST".equals(exchange.getRequestMethod()) || apiKey == null || apiKey.isEmpty()) {
            reply(exchange, 401, new byte[0]);
            return;
        }
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        Set<Integer> ids = new HashSet<>();
        int accepted = 0;
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                ApplicationInfoMessage app = wire.parseFrom(readMessage(in), ApplicationInfoMessage.class);
                ids.add(app.id);
                synchronized (this) {
                    applications.add(app);
                }
            }
            while (true) {
                byte[] bytes;
                try {
                    bytes = readMessage(in);
                } catch (EOFException end) {
                    break;
                }
                ApplicationDataLogMessage log = wire.parseFrom(bytes, ApplicationDataLogMessage.class);
                if (log.date != null && log.date > 0 && ids.contains(log.id)) {
                    accepted++;
                    synchronized (this) {
                        acceptedLogs.add(log);
                    }
                }
            }
        } catch (IOException e) {
            reply(exchange, 400, new byte[0]);
            return;
        }
        reply(exchange, 200, new ApplicationDataLogResponseMessage.Builder().application_data_logs_accepted(accepted).build().toByteArray());
    }

    private void handleErrorReport(HttpExchange exchange) throws IOException {
        AppErrorReportMessage report = wire.parseFrom(readBody(exchange), AppErrorReportMessage.class);
        synchronized (this) {
            errorReports.add(report);
        }
        reply(exchange, 200, new byte[0]);
    }

    /** Keeps each well-formed line: a 10-digit hour key, an event name and a count. */
    private void handleMonitoringStats(HttpExchange exchange) throws IOException {
        for (String line : new String(readBody(exchange), StandardCharsets.UTF_8).split("\n")) {
            if (!line.matches("\\d{10} \\w+ \\d+")) continue;
            synchronized (this) {
                monitoringStats.add(line);
            }
        }
        reply(exchange, 200, new byte[0]);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    private static byte[] readMessage(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("M2AppInsight data server stand-in at " + server.getApiRoot());
    }
}
