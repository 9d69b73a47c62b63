/*
 * Sets up each test with a backend fed from a temporary JSON file, its printed reports captured in
 * memory, and adapi.host pointed at it. It resets the static state that tests change. Its helpers
 * read the messages sent to the game from the Unity log tag, and poll the main looper until a
 * condition holds.
 */
package com.jaltalor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jaltalor.ad.AdApi;
import com.jaltalor.ad.AdBase;
import com.jaltalor.ad.AdResp;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import gameapi.AdBackend;

/**
 * The ad backend stand-in on a free port of 127.0.0.1, with AdApi pointed at it and AdApi's and
 * AdBase's static state as at a fresh start.
 */
public class TestBackend implements AutoCloseable {
    /**
     * Collects every report line the backend prints, for reports() to read.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final HttpServer server;

    /**
     * Serves this application's package with v01, v02, v07, v08 as given, no v09 and v10 = 60000.
     */
    public TestBackend(int v01, int v02, int v07, int v08) throws IOException {
        // The JSON is keyed by the package name the tests run under, so the app finds its own
        // entry.
        this(String.format("{\"com.zn.cubecraft\":{\"v01\":%d,\"v02\":%d,\"v07\":%d,\"v08\":%d,\"v09\":0,\"v10\":60000}}", v01, v02, v07, v08));
    }

    public TestBackend(String settings) throws IOException {
        Path file = Files.createTempFile("ad_config", ".json");
        Files.writeString(file, settings);
        // Autoflush is on, so each printed report is readable through reports() at once.
        server = AdBackend.start(0, file, new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setProperty("adapi.host", "http://127.0.0.1:" + server.getAddress().getPort());
        // Static values would otherwise carry over from an earlier test in the same process.
        AdApi.adResp = new AdResp();
        AdApi.userId = null;
        // 30 s, the value a test expects to remain when no valid config arrives.
        AdBase.coolTime = 30 * 1000;
        AdBase.bannerLastCloseTime = 0;
        AdBase.intersLastCloseTime = 0;
        AdBase.nativeLastCloseTime = 0;
    }

    /** The reports printed by the backend so far. */
    public String reports() {
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Fetches the config as SplashActivity does after consent and waits for its answer. */
    public void fetchConfig() {
        // Counts the SetCfg messages before the request and waits for one more, so an answer from
        // an earlier fetch cannot satisfy the wait. With none yet, split gives 1 part, and after
        // the answer it gives 2.
        int answers = unity().split("SetCfg").length;
        AdApi.getAdData();
        await(() -> unity().split("SetCfg").length > answers);
    }

    /** The messages sent to the game. */
    public static String unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /** Runs the main looper until the condition holds, for 5 s at most. */
    public static void await(BooleanSupplier condition) {
        // At most 500 rounds of about 10 ms, so roughly 5 s. Idling the looper each round lets
        // main-thread callbacks run while the network answer arrives on another thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
