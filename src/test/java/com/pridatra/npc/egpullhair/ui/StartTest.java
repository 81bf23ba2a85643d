package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pridatra.npc.egpullhair.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 9, job 1: the launcher screen opens the home shell. */
public class StartTest extends AppTest {

    @Test
    public void welcomeOpensHome() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        waitFor("home to start", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
