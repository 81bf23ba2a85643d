/*
 * Waits for the online video list and taps the first row's click view. It checks that the started
 * player intent carries an mp4 URL under name. It then builds VideoViewActivity from that same
 * intent and checks that its VideoView received the path and is playing.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The online emoji videos, one of which plays. */
public class OnlineVideosTest extends AppTest {

    @Test
    public void listsTheVideosAndPlaysTheTappedOne() {
        OnLineVideoActivity screen = Robolectric.buildActivity(OnLineVideoActivity.class).setup().get();
        RecyclerView videos = screen.findViewById(R.id.rv_pack);
        waitFor("the videos", () -> videos.getAdapter().getItemCount() >= 6);
        Screens.tap(videos, 0, R.id.click);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("name").matches("http://media\\.example/video/\\d+\\.mp4"));

        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        // The VideoView is reached as the first child of the content view's first child, so this
        // lookup follows the player's layout nesting.
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(view).getVideoPath().endsWith(".mp4"));
        assertTrue(view.isPlaying());
    }
}
