/*
 * Stand-in for the download host of the update APK: the download_url that /version/getNewVersion.json
 * hands out (GatewayEndpoints: /version/download/<version>.apk). ZlDownloadManager asks its size with HEAD
 * and ZlDownloadThread GETs it with "Range: bytes=<start>-<end>". It serves the bytes kept in
 * server.store under "file:<path>" (put there with publish()); a range is answered 206 with that slice
 * (its end clamped to the file's length), no range 200 with the whole file, an unknown path 404.
 */
package com.obvanix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;

public class FileDownloadEndpoint implements HttpHandler {

    public static final String PATH = "/version/download/";

    private final StubServer server;

    public FileDownloadEndpoint(StubServer server) {
        this.server = server;
    }

    /** Keeps bytes to be served at PATH + name and returns the path. */
    public static String publish(StubServer server, String name, byte[] bytes) {
        server.store.put("file:" + PATH + name, bytes);
        return PATH + name;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] file = (byte[]) server.store.get("file:" + exchange.getRequestURI().getPath());
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = file.length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring("bytes=".length()).split("-", 2);
            start = Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                end = Math.min(end, Integer.parseInt(parts[1].trim()));
            }
            code = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        int length = Math.max(0, end - start + 1);
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, length);
        }
    }
}
