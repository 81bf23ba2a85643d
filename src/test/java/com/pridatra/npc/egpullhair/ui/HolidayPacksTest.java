/*
 * Starts the holiday pack screen directly with a ContentItem carrying the holiday's title and list
 * address. It then checks the result code the screen reports on back: 1 after a pack was opened, 0
 * when none was.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A holiday's packs (started by name: nothing in the app starts it). */
public class HolidayPacksTest extends AppTest {

    @Test
    public void listsTheHolidaysPacksAndReportsWhetherOneWasTaken() {
        ContentItem holiday = new ContentItem();
        holiday.title = "金馆长节";
        holiday.url = "http://app.backend.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=0&size=20&type='金馆长'";
        // The screen reads its holiday from the "intentkey_mark" extra, so the title set here is
        // what the action bar must show.
        Intent start = new Intent().putExtra("intentkey_mark", holiday);
        SpecialHoliDayActivity screen = Robolectric.buildActivity(SpecialHoliDayActivity.class, start).setup().get();
        assertEquals("金馆长节", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.listView);
        // The row count comes from EmojiPackBrowserTest.rows, so both tests count list rows the
        // same way.
        waitFor("the packs", () -> EmojiPackBrowserTest.rows(list) == 5);

        // Skipping the header views makes this the first pack row; clicking it must start the
        // maker.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        assertEquals(MadeEmojeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back is delivered as a key-down event through onKeyDown; the result code checked next is
        // what the screen set while finishing.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void backWithoutTakingAPackReportsNothing() {
        ContentItem holiday = new ContentItem();
        holiday.title = "空";
        holiday.url = "http://app.backend.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=0&size=20&type='无'";
        Activity screen = Robolectric.buildActivity(SpecialHoliDayActivity.class, new Intent().putExtra("intentkey_mark", holiday)).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Zero is Activity.RESULT_CANCELED, against the 1 reported in the test above after a pack
        // was opened.
        assertEquals(0, shadowOf(screen).getResultCode());
    }
}
