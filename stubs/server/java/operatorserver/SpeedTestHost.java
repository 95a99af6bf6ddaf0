/*
 * Replacement speed-test host: a stand-in for tester.example, which can't be had.
 */
package operatorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

/**
 * Plain HTTP on 127.0.0.1:7080. GET speedtest/download/file/10MB sends 10 MiB of zeros; a PUT or
 * POST to speedtest/upload/file is read to its end (or until the sender closes) and its size
 * logged. The latency test only opens connections to the port.
 */
final class SpeedTestHost {
    static final int PORT = 7080;
    private static final int FILE_BYTES = 10 * 1024 * 1024;

    private final HttpServer server;
    private final OperatorServer log;

    SpeedTestHost(OperatorServer log, ExecutorService executor) throws IOException {
        this.log = log;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        server.createContext("/speedtest/download/file/10MB", this::download);
        server.createContext("/speedtest/upload/file", this::upload);
        server.setExecutor(executor);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, FILE_BYTES);
        byte[] chunk = new byte[64 * 1024];
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < FILE_BYTES; sent += chunk.length) {
                out.write(chunk);
            }
        } catch (IOException e) {
            // the app stopped reading: its test time is up
        }
        log.log("speed test: download sent");
    }

    private void upload(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"PUT".equals(method) && !"POST".equals(method)) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        long received = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                received += n;
            }
            exchange.sendResponseHeaders(200, -1);
        } catch (IOException e) {
            // the sender closed before the length it announced
        }
        exchange.close();
        log.log("speed test: upload of " + received + " bytes received");
    }
}
