package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.fragment.MadeFragment;

import org.junit.Test;

/** Issue 13: the "Made" page (MadeFragment) and the subject strip (MadeEmojeFragment), reachable only by name. */
public class MadeTabTest extends AppTest {

    @Test
    public void madePageOpensThePackBrowserMyVideosAndMyGifs() {
        AppCompatActivity host = Screens.host(new MadeFragment());
        host.findViewById(R.id.ll_Emoji).performClick();
        assertEquals(HomeEmojeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.ll_MyVideo).performClick();
        assertEquals(MyVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.ll_MyWorks).performClick();
        Intent gifs = shadowOf(host).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), gifs.getComponent().getClassName());
        assertEquals(1, gifs.getIntExtra("intentkey_mark", 0));
    }

    @Test
    public void subjectStripShowsNoSubjectWhenNoneIsChosen() {
        AppCompatActivity host = Screens.host(new MadeEmojeFragment());
        assertEquals(0, ((AdapterView<?>) host.findViewById(R.id.emojlist)).getAdapter().getCount());
    }
}
