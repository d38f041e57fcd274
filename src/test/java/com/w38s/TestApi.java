package com.w38s;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.kuotagrosir.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/**
 * Servers on the port of the api_url setting, and a wait for the answers to reach the screen.
 */
class TestApi {

    static int port() {
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
    }

    /** A data file for the API stand-in, holding the given lines. */
    static Path data(String lines) throws IOException {
        return Files.write(Files.createTempFile("api-data", ".tsv"), lines.getBytes(StandardCharsets.UTF_8));
    }

    /** The API stand-in, serving the data file; it reads the file anew for each request. */
    static HttpServer stub(Path data) throws IOException {
        return ApiServer.start(port(), data);
    }

    /** A server that answers each request with the next body, and HTTP 500 where it is null. */
    static HttpServer answering(String... bodies) throws IOException {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        server.createContext("/", exchange -> {
            String body = bodies[Math.min(requests.getAndIncrement(), bodies.length - 1)];
            ApiServer.send(exchange, body == null ? 500 : 200, body == null ? "" : body);
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
