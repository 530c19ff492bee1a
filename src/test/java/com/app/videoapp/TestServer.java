package com.app.videoapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.time.Duration;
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
