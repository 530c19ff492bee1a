package com.app.videoapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.VideoServer;

/** The stub server shared by all tests, and a wait for the app's network callbacks. */
public final class TestServer {
    static VideoServer server;

    /** Starts the server once; RetrofitFactory keeps the first address the app builds with. */
    public static VideoServer get() throws Exception {
        if (server == null) {
            String url = System.getProperty("videoapp.server");
            server = new VideoServer(url == null ? 0 : URI.create(url).getPort(), new File("stubs/videos.json"));
            System.setProperty("videoapp.server", server.url());
        }
        return server;
    }

    /** Runs body with the server stopped, then starts it again on the same address. */
    public static void whileDown(Runnable body) throws Exception {
        get().stop();
        server = null;
        try {
            body.run();
        } finally {
            get();
        }
    }

    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs body while every request on the server's address gets this status and reply text. */
    public static void whileAnswering(int code, String reply, Step body) throws Exception {
        whileAnswering(code, reply, new CountDownLatch(0), body);
    }

    /** The same, with each reply held back until hold is released. */
    public static void whileAnswering(int code, String reply, CountDownLatch hold, Step body) throws Exception {
        int port = URI.create(get().url()).getPort();
        whileDown(() -> {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                http.createContext("/", exchange -> {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                    exchange.getResponseBody().write(bytes);
                    exchange.close();
                });
                http.start();
                try {
                    body.run();
                } finally {
                    http.stop(0);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper, in real time as well, until done holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
