/*
 * Starts the app through WelComeActivity and checks that it hands over to HomeActivity.
 * launchToHome is shared by all tests: it builds the welcome screen, waits for its next started
 * activity, checks that it is HomeActivity, and checks that the welcome screen is finishing. The
 * tests cover the application's start-up effects, a store channel in the activity's meta-data that
 * turns on the stored ad switch, and the login button's permission request.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.pridatra.npc.egpullhair.App;
import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ad.TTAdHelper;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The app starts, the launcher screen opens the home shell. */
public class StartTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private WelComeActivity launchToHome() {
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // peek only looks, so the wait does not consume the intent that getNextStartedActivity
        // takes on the next line.
        waitFor("home to start", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    @Test
    public void welcomeOpensHome() {
        assertTrue(app instanceof App);
        assertNotNull("App.onCreate initialised the ad SDK", TTAdHelper.getAdManager());
        WelComeActivity welcome = launchToHome();
        // Start-up leaves a cache folder, a version label and non-empty push prefs behind.
        assertTrue(new File(welcome.getExternalCacheDir(), "NPCPanda/cache").isDirectory());
        assertEquals("1.0 for android", welcome.<android.widget.TextView>findViewById(R.id.tv_version).getText().toString());
        assertFalse(app.getSharedPreferences("tpush_local", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void adSwitchOfAStoreWithAdsTurnsOnTheSplashWhichWithoutAnAdStillGoesHome() throws Exception {
        // Edits the installed package's activity meta-data, so WelComeActivity reads "data_chinal"
        // as "huawei" when it starts.
        for (ActivityInfo info : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities) {
            if (info.name.equals(WelComeActivity.class.getName())) {
                info.metaData.putString("data_chinal", "huawei");
            }
        }
        launchToHome();
        // The switch is stored from a server reply, so the test polls for it after the first
        // launch.
        waitFor("the ad switch to be stored", () -> PrefsHelper.getInstance(app).getBoolean("adview_tag"));

        // The request count is taken before the second launch; an equal count after it means that
        // launch, with the switch already on, asked the server nothing.
        int requests = server.servedRequests().size();
        launchToHome();
        assertEquals("the splash launch asks no switch", requests, server.servedRequests().size());
    }

    @Test
    public void loginButtonAsksForThePermissionsThenGoesHome() {
        // With the switch already on, this launch takes the splash path, which launchToHome still
        // requires to reach home.
        PrefsHelper.getInstance(app).putBoolean("adview_tag", true);
        WelComeActivity welcome = launchToHome();
        welcome.findViewById(R.id.login_button).performClick();
        // Without granted permissions, the tap requests them with code 1001 instead of going on.
        assertEquals(1001, shadowOf(welcome).getLastRequestedPermission().requestCode);

        // Once App.PERMISSIONS are granted, the same tap stores "loadfrst" and starts home.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(App.PERMISSIONS);
        welcome.findViewById(R.id.login_button).performClick();
        assertTrue(PrefsHelper.getInstance(app).getBoolean("loadfrst"));
        assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
