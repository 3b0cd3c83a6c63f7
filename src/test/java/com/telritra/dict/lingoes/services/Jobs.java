/*
 * Helpers shared by the service tests: a one-route local HTTP server that answers every path with
 * a fixed status and body, a URL builder for it, and a wait that polls a condition while letting
 * the Robolectric main looper run posted work.
 */
package com.telritra.dict.lingoes.services;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** Test helpers: a local file server and waiting on background work. */
final class Jobs {
    /**
     * Writes the response body; only called for status 200.
     */
    interface Body {
        void write(HttpExchange exchange, OutputStream out) throws Exception;
    }

    private Jobs() {
    }

    static HttpServer serve(int status, long length, Body body) throws IOException {
        // Port 0 lets the system choose a free port, which url reads back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // For 200 the content length is announced; -1 tells the server no body follows, so
            // body may be null for error statuses.
            exchange.sendResponseHeaders(status, status == 200 ? length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // Any failure while writing, such as the client closing early, is swallowed so the
                // handler never throws.
                if (status == 200) body.write(exchange, out);
            } catch (Exception e) {
                // client went away
            }
        });
        server.start();
        return server;
    }

    static HttpServer serve(byte[] data) throws IOException {
        return serve(200, data.length, (exchange, out) -> out.write(data));
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls for up to 20 seconds, failing with an AssertionError after that. Each round idles the
     * main looper so callbacks and broadcasts posted by background work get delivered, then sleeps
     * 20 ms before checking again.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
