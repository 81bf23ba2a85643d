/*
 * Drives the home shell's made tab by clicking its two entries and checking which activity each
 * click starts. It also hosts the subject strip fragment on its own and checks that its list is
 * empty. MadeMedia.nextStarted skips permission-request intents, so each check sees the screen the
 * click opened.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;

import org.junit.Test;

/** The home shell's made tab (MadeFragment); the subject strip (MadeEmojeFragment) has no host and is hosted by name. */
public class MadeTabTest extends AppTest {

    @Test
    public void madeTabOpensThePackBrowserAndMyVideos() {
        HomeActivity home = Screens.home(R.id.tab_made);
        home.findViewById(R.id.ll_Emoji).performClick();
        // Each nextStarted call takes the intent it returns off the queue, so the second check
        // reads only what the second click started.
        assertEquals(HomeEmojeActivity.class.getName(), MadeMedia.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.ll_MyVideo).performClick();
        assertEquals(MyVideoActivity.class.getName(), MadeMedia.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void subjectStripShowsNoSubjectWhenNoneIsChosen() {
        AppCompatActivity host = Screens.host(new MadeEmojeFragment());
        assertEquals(0, ((AdapterView<?>) host.findViewById(R.id.emojlist)).getAdapter().getCount());
    }
}
