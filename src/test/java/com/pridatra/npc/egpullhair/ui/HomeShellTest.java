/*
 * Opens HomeActivity before each test with the APP_LOAD_MARK preference set to 1, then walks the
 * bottom tabs and the create sheet. assertShown idles the main looper so pending fragment
 * transactions land. It then checks that exactly one of the six tab fragments, found by its simple
 * class name as tag, is visible, and that only its label uses the accent colour. pick opens the
 * sheet from the share tab, taps one entry and returns the intent that tap started.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.fragment.HotUserFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MadeFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MessageFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MineFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MoreFragment;
import com.pridatra.npc.egpullhair.ui.fragment.ResHomeFragment;
import com.pridatra.npc.egpullhair.view.ShareDialog;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home shell's six tabs and its create sheet. */
public class HomeShellTest extends AppTest {

    private HomeActivity home;

    @Before
    public void openHome() {
        // The preference is written before the activity is built, so setup already sees the value
        // 1.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("APP_LOAD_MARK", 1);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * type and label name the tab expected on screen; every other tab fragment must be absent or
     * hidden and every other label grey.
     */
    private void assertShown(Class<? extends Fragment> type, int label) {
        // Fragment transactions commit asynchronously on the main looper, so without idling the
        // check could still see the previous tab.
        shadowOf(Looper.getMainLooper()).idle();
        for (Class<?> tab : new Class<?>[]{ResHomeFragment.class, HotUserFragment.class, MessageFragment.class, MineFragment.class, MadeFragment.class, MoreFragment.class}) {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName());
            // A fragment not yet created counts as not shown, and the tab's simple name is the
            // failure message, so a mismatch names the tab at fault.
            assertEquals(tab.getSimpleName(), tab == type, f != null && !f.isHidden());
        }
        for (int id : new int[]{R.id.label_home, R.id.label_hot, R.id.label_message, R.id.label_mine, R.id.label_made, R.id.label_more}) {
            // After tapping tab_hot, for example, label_hot expects colorAccent and the other five
            // labels expect gray_1.
            int colour = ContextCompat.getColor(home, id == label ? R.color.colorAccent : R.color.gray_1);
            assertEquals(colour, home.<TextView>findViewById(id).getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchFragmentsAndHighlightTheirTab() {
        assertShown(ResHomeFragment.class, R.id.label_home);
        home.findViewById(R.id.tab_hot).performClick();
        assertShown(HotUserFragment.class, R.id.label_hot);
        // The icons follow the selection as well: the new tab's icon is selected and the previous
        // tab's icon is cleared.
        assertTrue(home.findViewById(R.id.icon_hot).isSelected());
        assertFalse(home.findViewById(R.id.icon_home).isSelected());
        home.findViewById(R.id.tab_message).performClick();
        assertShown(MessageFragment.class, R.id.label_message);
        home.findViewById(R.id.tab_mine).performClick();
        assertShown(MineFragment.class, R.id.label_mine);
        home.findViewById(R.id.tab_made).performClick();
        assertShown(MadeFragment.class, R.id.label_made);
        assertTrue(home.findViewById(R.id.icon_made).isSelected());
        assertFalse(home.findViewById(R.id.icon_mine).isSelected());
        home.findViewById(R.id.tab_more).performClick();
        assertShown(MoreFragment.class, R.id.label_more);
        assertTrue(home.findViewById(R.id.icon_more).isSelected());
        assertFalse(home.findViewById(R.id.icon_made).isSelected());
        home.findViewById(R.id.tab_home).performClick();
        assertShown(ResHomeFragment.class, R.id.label_home);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each pick sees only the activity
     * its own entry started.
     */
    private Intent pick(int entry) {
        home.findViewById(R.id.tab_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        sheet.findViewById(entry).performClick();
        // Each entry checked through pick must close the sheet when it starts its screen.
        assertFalse(sheet.isShowing());
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void shareSheetOpensTheMakersAndPublishing() {
        Intent burst = pick(R.id.first_button);
        assertEquals(DymicEmojeResImageActivity.class.getName(), burst.getComponent().getClassName());
        // The burst maker and publishing both expect INTENTKEY_key 1; a missing extra would read
        // as the default 0 and fail.
        assertEquals(1, burst.getIntExtra("INTENTKEY_key", 0));
        assertEquals(StaticEmojeCamreaActivity.class.getName(), pick(R.id.second_button).getComponent().getClassName());
        Intent publish = pick(R.id.cancel_button);
        assertEquals(PublishResActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(1, publish.getIntExtra("INTENTKEY_key", 0));

        home.findViewById(R.id.tab_share).performClick();
        // With no messenger app installed, this entry shows the toast checked next and leaves the
        // sheet open.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareMini).performClick();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
