/*
 * Switches the adview_tag preference on before each test, then checks that screens carry on when
 * no ad is delivered: the welcome screen goes on to HomeActivity with an empty splash container,
 * and GifshowActivity keeps an empty banner container and stays open after RewardAdManager
 * prepares an ad and loads a reward video. A last test checks RewardAdManager's naming helpers.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** With ads switched on, every ad load gets "no ad" from the ad SDK and the screens go on. */
public class AdsTest extends AppTest {

    @Before
    public void adsSwitchedOn() {
        // Set before any activity is built, so the screens see ads as switched on when they are
        // created.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("adview_tag", true);
    }

    @Test
    public void aSplashWithNoAdGoesHome() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        waitFor("home to start", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((ViewGroup) welcome.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void nativeAndRewardLoadsWithNoAdLeaveTheScreenAsItWas() {
        GifshowActivity screen = Robolectric.buildActivity(GifshowActivity.class).setup().get();
        RewardAdManager.getInstance().prepareAd(screen);
        RewardAdManager.getInstance().initRewardVideo(screen, RewardAdManager.rewardCodeId);
        // idle() runs only the tasks already due, without moving the looper's clock forward.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.banner_container)).getChildCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rewardBookkeepingNamesMusicAndVideoFiles() {
        // Gives what follows the last slash; a trailing slash is dropped first, so "a/b/" gives
        // "b", and an empty string stays empty.
        assertEquals("b.mp3", RewardAdManager.getLastSegment("http://media.example/music/a/b.mp3"));
        assertEquals("b", RewardAdManager.getLastSegment("a/b/"));
        assertEquals("", RewardAdManager.getLastSegment(""));
        // A null name still yields a usable name made of digits only.
        assertTrue(RewardAdManager.sanitizeName(null).matches("\\d+"));
    }
}
