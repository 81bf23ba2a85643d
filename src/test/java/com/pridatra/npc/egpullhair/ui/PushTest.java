/*
 * Checks two push effects under Robolectric. Launching the welcome screen leaves the push SDK
 * holding a token for the application. A QQ sign-in, driven through Screens.qqAnswers, ends with
 * the push library's "tpush_local" prefs holding the same account that sign-in stored as OpenId.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.PrefsHelper;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The welcome screen registers for push, and signing in binds the push account. */
public class PushTest extends AppTest {

    @Test
    public void welcomeRegistersThisDeviceForPush() {
        Robolectric.buildActivity(WelComeActivity.class).setup();
        assertNotNull(XGPushConfig.getToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void signingInBindsThePushAccountToTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_my_orders_li_qq).performClick();
        Screens.qqAnswers(login);
        // The sign-in result arrives after the tap, and the activity finishing is the sign that
        // the account values have been written.
        waitFor("sign-in to finish", login::isFinishing);
        String openId = PrefsHelper.getInstance(app).getString("OpenId");
        // OpenId is read back rather than hard-coded, so the push account is compared with
        // whatever id sign-in actually saved.
        assertEquals(openId, app.getSharedPreferences("tpush_local", 0).getString("account", null));
        // Without this check, a missing id on both sides would pass the equality above; a null
        // OpenId makes this line throw instead of passing.
        assertTrue(openId, !openId.isEmpty());
    }
}
