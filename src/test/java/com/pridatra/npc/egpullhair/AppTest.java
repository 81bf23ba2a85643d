package com.pridatra.npc.egpullhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StandIns;

/**
 * Base of the app's tests: the app runs against the stand-in servers, reached through the JVM's proxy settings
 * alone, and every test fails if a request tried to leave the machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    private int strays;

    @Before
    public void startStandIns() throws Exception {
        server = StandIns.reset();
        strays = server.strayRequests().size();
        // FileProvider keeps the storage roots of the first test; each test has folders of its own
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void noRequestLeftTheMachine() {
        List<String> all = server.strayRequests();
        assertEquals("requests that would have left the machine", "[]", all.subList(strays, all.size()).toString());
    }

    /** The stand-in for host answers as before, each text answer passed through edit, which also sees the request. */
    protected void edit(String host, BiFunction<StandInServer.Request, String, String> edit) {
        StandInServer.Handler standIn = server.handler(host);
        server.register(request -> {
            StandInServer.Response answer = standIn.handle(request);
            if (answer != null && (answer.contentType.startsWith("text/") || answer.contentType.contains("json"))) {
                answer.body = edit.apply(request, new String(answer.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            return answer;
        }, host);
    }

    /** Runs the main looper (and so the app's callbacks) until the condition holds, for up to 30 s of real time. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (System.nanoTime() < deadline) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
