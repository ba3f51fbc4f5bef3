package com.eltanix.perfectum;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For the error paths the operator's data doesn't give: answers every request with the same body
 * (HTTP 200) and keeps the requested URLs. The app reaches it through the proxy setting.
 */
final class FixedAnswerServer implements AutoCloseable {
    final List<String> mRequests = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    FixedAnswerServer(String body) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        AppHost.useProxy(mServer.getAddress().getPort());
    }

    int count(String mod) {
        int count = 0;
        for (String request : mRequests) {
            if (request.contains("mod=" + mod + "&")) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
