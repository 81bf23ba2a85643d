package com.pridatra.npc.egpullhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StandIns;

/**
 * Base of the job tests: the app runs against the stand-in servers, reached through the JVM's proxy settings
 * alone, and every test fails if a request tried to leave the machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    private int strays;

    @Before
    public void startStandIns() throws Exception {
        server = StandIns.start();
        strays = server.strayRequests().size();
    }

    @After
    public void noRequestLeftTheMachine() {
        List<String> all = server.strayRequests();
        assertEquals("requests that would have left the machine", "[]", all.subList(strays, all.size()).toString());
    }

    /** Runs the main looper (and so the app's callbacks) until the condition holds, for up to 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
