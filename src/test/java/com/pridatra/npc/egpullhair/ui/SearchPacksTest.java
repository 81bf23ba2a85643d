/*
 * Tests keyword search in SreachEmojeActivity. The field must sit below the action bar, and an
 * empty keyword only shows a toast. A keyword with a space returns six packs whose names start
 * with that keyword without its space, and a keyword containing '&' returns none. The second test
 * starts with no network, so the search field is absent and the search menu item must leave the
 * screen open. Rows and the footer are read through EmojiPackBrowserTest's helpers.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching packs by keyword. */
public class SearchPacksTest extends AppTest {

    @Test
    public void keywordListsMatchesEmptyKeywordSaysSo() {
        SreachEmojeActivity search = Robolectric.buildActivity(SreachEmojeActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.searchEdit);
        ListView list = search.findViewById(R.id.listView);
        // getLocationInWindow fills {x, y}; a y at or past the action bar's height means the bar
        // does not cover the field.
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        assertTrue("the field is below the action bar", at[1] >= search.getSupportActionBar().getHeight());

        // The field is still empty here, so the search action produces the toast checked next.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索条件未输入", ShadowToast.getTextOfLatestToast());

        edit.setText("蘑菇 头");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for any rows, then requires exactly six, which is short enough that the footer
        // below is hidden.
        waitFor("the matches", () -> EmojiPackBrowserTest.rows(list) > 0);
        assertEquals(6, EmojiPackBrowserTest.rows(list));
        assertEquals("a short page ends paging", View.GONE, EmojiPackBrowserTest.footer(list).getVisibility());
        // getItemAtPosition counts header views, so the six results start after
        // getHeaderViewsCount().
        for (int i = 0; i < 6; i++) {
            assertTrue(((ContentItem) list.getItemAtPosition(list.getHeaderViewsCount() + i)).name.startsWith("蘑菇头"));
        }

        // the keyword reaches the server whole: no pack is named after both a cat and a dog
        edit.setText("猫&狗");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty result adds no rows to wait for, so the latest dialog closing is taken as the
        // moment the answer arrived.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, EmojiPackBrowserTest.rows(list));
    }

    @Test
    public void offlineWithoutACacheTheSearchButtonKeepsTheErrorPage() {
        ActivityController<SreachEmojeActivity> screen = Robolectric.buildActivity(SreachEmojeActivity.class);
        // The network is removed on the built but not yet created activity, so onCreate already
        // sees no connection.
        shadowOf((ConnectivityManager) screen.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SreachEmojeActivity search = screen.setup().get();
        // With no connection the screen is shown without the search field, so the id finds
        // nothing.
        assertNull(search.findViewById(R.id.searchEdit));
        shadowOf(search).clickMenuItem(R.id.menu_search);
        assertFalse(search.isFinishing());
    }
}
