/*
 * Tests the mine tab: openMine stores a sign-in and nickname in preferences, builds HomeActivity
 * and switches to the mine tab. text reads a TextView, click clicks a view and returns the next
 * started Intent, and confirm presses the positive button of the latest dialog. The tests cover
 * the account header and the screen each row opens, clearing the cache and logging out, and that
 * rows check the sign-in when clicked.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.HomeActivity;
import com.pridatra.npc.egpullhair.ui.LoginActivity;
import com.pridatra.npc.egpullhair.ui.ResDownActivity;
import com.pridatra.npc.egpullhair.ui.SettingActivity;
import com.pridatra.npc.egpullhair.ui.UserFollowActivity;
import com.pridatra.npc.egpullhair.ui.UserInfoActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;
import com.pridatra.npc.egpullhair.ui.VersionActivity;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

/** The mine tab. */
public class MineTabTest extends AppTest {

    private final PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
    private HomeActivity home;

    private void openMine(String openId) {
        prefs.putInt("APP_LOAD_MARK", 1);
        prefs.putString("OpenId", openId);
        prefs.putString("nickname", "小鹿");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Gives null when the click started no activity, so a row that opens nothing fails at the
     * caller's first use of the Intent.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAccountAndEachRowOpensItsScreen() throws Exception {
        openMine("wxo_10000001_xiaolu");
        assertEquals("小鹿", text(R.id.My_UserName));
        // The ID label shows a prefix of the OpenId: "wxo_10000001_xiaolu" cut to its first nine
        // characters gives "wxo_10000".
        assertEquals("ID: wxo_10000", text(R.id.My_UserID));
        View label = home.findViewById(R.id.CheckUpdate_label);
        assertTrue("the update row's text keeps off its label", home.findViewById(R.id.Version).getLeft() >= label.getRight());
        // The expected counts come from the same user-info request, read whole by a Scanner with
        // the start-of-input delimiter, then taken from J_data.user.
        JSONObject user = JSON.parseObject(new Scanner(new URL("http://app.backend.example/egpull/getUserInfo.php?openId="
                + "wxo_10000001_xiaolu").openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("J_data").getJSONObject("user");
        waitFor("the user info", () -> text(R.id.My_Fans_size).equals("我的粉丝(" + user.getString("fans") + "个)"));
        assertEquals("我的关注(" + user.getString("follow") + "个)", text(R.id.My_Listener_size));
        // Loading the user info is expected to leave 120 in the User_Monye preference.
        assertEquals(120, prefs.getInt("User_Monye"));

        Intent fans = click(R.id.My_Fans);
        assertEquals(UserFollowActivity.class.getName(), fans.getComponent().getClassName());
        // Fans open the follow screen with key 1; follows, from either of two rows, use key 0.
        assertEquals("fans", 1, fans.getIntExtra("INTENTKEY_key", -1));
        assertEquals("wxo_10000001_xiaolu", fans.getStringExtra("OpenId"));
        assertEquals("follows", 0, click(R.id.My_Follow).getIntExtra("INTENTKEY_key", -1));
        assertEquals("follows", 0, click(R.id.My_Listener).getIntExtra("INTENTKEY_key", -1));
        assertEquals(UserWorksActivity.class.getName(), click(R.id.My_Listener_Work).getComponent().getClassName());
        assertEquals(UserInfoActivity.class.getName(), click(R.id.Clouds).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(R.id.Setting).getComponent().getClassName());
        assertEquals(ResDownActivity.class.getName(), click(R.id.My_Download).getComponent().getClassName());
        Intent about = click(R.id.About);
        assertEquals(VersionActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://app.backend.example/web/about_egpull_us.html", about.getStringExtra("intenturlkey"));
    }

    @Test
    public void clearsTheCacheAndLogsOut() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
        File junk = new File(cache, "NPCPanda/cache/junk.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 3 * 1024 = 3072 bytes, which the row shows as 3072 / 1024 = "(3.0KB)".
            out.write(new byte[3 * 1024]);
        }
        openMine("wxo_10000001_xiaolu");
        assertEquals("(3.0KB)", text(R.id.ClearCache_size));
        home.findViewById(R.id.ClearCache).performClick();
        confirm();
        assertFalse(junk.exists());
        // Clearing deletes the files but keeps the cache directory itself.
        assertTrue(cache.isDirectory());
        assertEquals("(0.0KB)", text(R.id.ClearCache_size));

        home.findViewById(R.id.LoginOff).performClick();
        confirm();
        // Logging out empties the stored sign-in and nickname and finishes the home screen.
        assertEquals("", prefs.getString("OpenId"));
        assertEquals("", prefs.getString("nickname"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void signedOutRowsAskToSignIn() {
        openMine("wxo_10000001_xiaolu");
        // OpenId is cleared after the tab is built, so the fans row must read the sign-in at click
        // time and send the user to LoginActivity.
        prefs.putString("OpenId", "");
        assertEquals(LoginActivity.class.getName(), click(R.id.My_Fans).getComponent().getClassName());
    }
}
