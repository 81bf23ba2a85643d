/*
 * Drives the personal info screen under Robolectric, storing a signed-in OpenId in prefs before
 * each launch. The first test waits for the contacts to load, edits the QQ field and saves. It
 * then launches a second screen to see the saved value come back. The second test removes the
 * active network before clicking save and expects the offline toast.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit the contact fields of the personal info screen. */
public class PersonalInfoTest extends AppTest {

    /**
     * The OpenId has to be in prefs before setup(), because the screen reads it while being
     * created and loads that user's contacts; every launch here uses the same user.
     */
    private UserInfoActivity open() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", "wxo_10000003_mogu");
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    private static String text(UserInfoActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void savedContactsShowOnTheNextLoad() {
        UserInfoActivity screen = open();
        // The contacts load asynchronously, so the test polls until the WeChat field is filled
        // instead of asserting right after setup.
        waitFor("the contacts", () -> text(screen, R.id.wx_num).equals("mogu"));
        assertEquals("男", ((android.widget.TextView) screen.findViewById(R.id.sexView)).getText().toString());
        ((EditText) screen.findViewById(R.id.qq_num)).setText("123456");
        screen.findViewById(R.id.confrim_bt).performClick();
        // Saving shows a dialog; once it closes the save has finished, so the second screen reads
        // back what was stored.
        waitFor("the save", () -> !ShadowDialog.getLatestDialog().isShowing());

        UserInfoActivity again = open();
        waitFor("the saved contacts", () -> text(again, R.id.qq_num).equals("123456"));
        assertEquals("mogu", text(again, R.id.wx_num));
    }

    @Test
    public void saveWithoutNetworkSaysSo() {
        UserInfoActivity screen = open();
        // Waiting for the initial load's dialog to close keeps that load from running into the
        // later offline click.
        waitFor("the contacts", () -> !ShadowDialog.getLatestDialog().isShowing());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the screen sees itself offline, so the click is answered
        // with a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.confrim_bt).performClick();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
    }
}
