package com.pelmelix.promotions.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the promotions server (the real one cannot be had). Listens on 127.0.0.1 and answers
 * GET /promotions with the promotions it holds, a JSON array of {id, title, message, url, expiryTime, displayLimit}.
 * The app points PromotionManager at it through the setting promotions_api_root.
 * Run alone with: java ... com.pelmelix.promotions.server.PromotionServer PORT promotions.json
 */
public class PromotionServer
{
    private final HttpServer server;
    private volatile String promotions = "[]";

    /** Starts the server on the port (0: a free one). */
    public PromotionServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/promotions", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body = promotions.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The promotions served from now on, as a JSON array. */
    public void setPromotions(String json)
    {
        promotions = json;
    }

    public String getApiRoot()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        PromotionServer server = new PromotionServer(Integer.parseInt(args[0]));
        server.setPromotions(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("Promotions at " + server.getApiRoot() + "/promotions");
    }
}
