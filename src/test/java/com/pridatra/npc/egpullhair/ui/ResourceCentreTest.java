/*
 * Opens ResDownActivity and finds its MainFragment by tag, checking that it is visible inside
 * R.id.content. It waits for four category tabs, then checks that the ViewPager has four pages and
 * that clicking tab 2 selects page 2. The add button must start PublishResActivity for a result
 * with extra 1 and request code 0, and the home menu item must finish the screen.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The resource centre shows its category pages, and its buttons open the publish screen. */
public class ResourceCentreTest extends AppTest {

    @Test
    public void categoriesSwitchPagesAndButtonsOpenPublish() {
        ResDownActivity centre = Robolectric.buildActivity(ResDownActivity.class).setup().get();
        MainFragment main = (MainFragment) centre.getSupportFragmentManager().findFragmentByTag("MainFragment");
        assertTrue(main.isVisible());
        // The fragment root's parent is the container the fragment was added to, so its id shows
        // where the fragment was placed.
        assertEquals(R.id.content, ((View) main.getView().getParent()).getId());

        AdapterView<?> tabs = main.getView().findViewById(R.id.CategoryList);
        ViewPager pages = main.getView().findViewById(R.id.ViewPager);
        // Tabs are filled after setup, so the test waits for the AdapterView to have four children
        // before clicking one.
        waitFor("the tabs", () -> tabs.getChildCount() == 4);
        assertEquals(4, pages.getAdapter().getCount());
        // performItemClick takes the child view, its position and its id; position 2 is the third
        // tab, and the pager must follow it.
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        assertEquals(2, pages.getCurrentItem());

        centre.findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult publish = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(PublishResActivity.class.getName(), publish.intent.getComponent().getClassName());
        assertEquals(1, publish.intent.getIntExtra("INTENTKEY_key", 0));
        assertEquals(0, publish.requestCode);

        shadowOf(centre).clickMenuItem(android.R.id.home);
        assertTrue(centre.isFinishing());
    }
}
