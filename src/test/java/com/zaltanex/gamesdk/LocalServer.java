/*
 * Serves HTTP on the loopback address for tests. Every request is logged as "METHOD URI BODY" into
 * requests, which tests poll, and is answered from replies by path, with 404 and "{}" when no
 * reply is set. Tests fill replies before any traffic and call stop afterwards.
 */
package com.zaltanex.gamesdk;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/** A server on 127.0.0.1 for the tests: answers each path as set in replies and keeps the requests. */
public class LocalServer {
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url and port read back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // a reply is "<code> <body>"
            String reply = replies.getOrDefault(exchange.getRequestURI().getPath(), "404 {}");
            // With "500 {}", the first three characters give code 500 and everything from index 4
            // gives the body "{}", so a reply needs a three-digit code and exactly one space.
            byte[] bytes = reply.substring(4).getBytes(StandardCharsets.UTF_8);
            // The length is counted in encoded bytes, not characters, so non-ASCII bodies are sent
            // whole.
            exchange.sendResponseHeaders(Integer.parseInt(reply.substring(0, 3)), bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
