/*
 * Drives the music picker screen, MusicResActivity, through Robolectric. The first test checks a
 * short first page and its hidden load-more footer. It then taps a row's play icon so the player
 * service starts on a downloaded WAV, and taps the row itself to return the track as the screen's
 * result. The second test opens the screen twice and compares the number of music-list requests
 * with the count taken before the test. The third serves 60 tracks in pages of 50 and fails the
 * first request for page 1, so paging must retry that page. Loads finish asynchronously, so every
 * check first polls with waitFor.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The music list loads a page, plays a track it downloads, and returns a track to the maker. */
public class BackgroundMusicTest extends AppTest {

    @Test
    public void listPlaysAndReturnsTrack() throws Exception {
        // A one-element array lets the listener lambda pass the created MediaPlayer out, because a
        // lambda can only capture effectively final locals.
        MediaPlayer[] player = new MediaPlayer[1];
        // Robolectric calls this listener for each MediaPlayer created, so player[0] ends up
        // holding the player the service builds.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        MusicResActivity screen = Robolectric.buildActivity(MusicResActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The adapter count includes header and footer views, so data has arrived only once the
        // count is larger than their sum.
        waitFor("the first page", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Data rows are the adapter count minus headers and footers: for example, 10 entries with
        // no headers and 2 footers give 8 tracks.
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(8, rows);
        // a page shorter than 50 is the last: the "more" footer goes
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Child 1 of the footer group is the load-more control that the test in this class clicks
        // when paging.
        assertEquals(View.GONE, footer.getChildAt(1).getVisibility());
        // The first data row sits right after the headers, so its position equals
        // getHeaderViewsCount().
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("欢快的早晨", ((TextView) row.findViewById(R.id.T_1)).getText().toString());
        assertEquals("时长：4''", ((TextView) row.findViewById(R.id.T_2)).getText().toString());

        // the play icon downloads the track to where the makers' muxer reads it, then plays it
        row.findViewById(R.id.play_btn).performClick();
        Intent[] play = new Intent[1];
        // getNextStartedService removes the intent from Robolectric's queue, so the condition
        // saves it the first time it appears.
        waitFor("the player started", () -> (play[0] = shadowOf(screen).getNextStartedService()) != null);
        File track = new File(screen.getExternalCacheDir(), "music/track_1.wav");
        assertEquals(track.getAbsolutePath(), play[0].getStringExtra("url"));
        // A WAV file begins with the ASCII bytes "RIFF", so this shows the download wrote real
        // audio data at that path.
        assertEquals("RIFF", new String(Files.readAllBytes(track.toPath()), 0, 4, "US-ASCII"));
        // ShadowMediaPlayer only prepares sources that have registered media info; here the
        // duration is 4000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Robolectric does not run started services by itself, so the service is built by hand
        // from the captured intent, with flags 0 and start id 1.
        Robolectric.buildService(PlayerService.class, play[0]).create().startCommand(0, 1);
        // Idling the main looper runs the queued prepare and start callbacks before isPlaying is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());

        // the row returns the (now cached) track to the maker, under result code 1
        row.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        ContentItem picked = (ContentItem) shadowOf(screen).getResultIntent().getSerializableExtra("name");
        // The result carries the track's remote URL, not the cached file path.
        assertEquals("http://app.musicres.example/music/track_1.wav", picked.musicpath);
        // Because the first page was short, no request for page 1 was ever served.
        assertFalse(server.servedRequests().toString().contains("page=1"));
    }

    /**
     * Count of music-list requests at the start of each test, so the cache test only counts its
     * own requests.
     */
    private long before;

    /**
     * Runs before every test in the class.
     */
    @org.junit.Before
    public void countMusicRequests() {
        before = server.servedRequests().stream().filter(r -> r.contains("getmusic_data")).count();
    }

    @Test
    public void listOpenedAgainWithinHalfAnHourComesFromTheCache() {
        // Two separate screen instances are created one after the other; the second must be filled
        // without a new request.
        for (int open = 0; open < 2; open++) {
            MusicResActivity screen = Robolectric.buildActivity(MusicResActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.list);
            waitFor("the tracks", () -> list.getAdapter().getCount() == 8 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        }
        long asked = server.servedRequests().stream().filter(r -> r.contains("getmusic_data")).count();
        // Across both opens, exactly one music-list request was served.
        assertEquals(1, asked - before);
    }

    @Test
    public void failedBottomLoadIsAskedAgainByTheNext() {
        // a list of 60 tracks whose second page fails once
        List<Integer> asked = Collections.synchronizedList(new ArrayList<>());
        // Handles requests for app.musicres.example during this test.
        server.register(request -> {
            // A request without a page parameter counts as page 0.
            int page = request.intParam("page", 0);
            asked.add(page);
            // The page was just added, so a frequency of 1 means this is the first request for
            // page 1; only that request gets the 502.
            if (page == 1 && Collections.frequency(asked, 1) == 1) {
                return StandInServer.Response.status(502, "Bad Gateway");
            }
            JSONArray tracks = new JSONArray();
            // Page p holds ids from p*50 to min(60, p*50+50)-1, so page 0 has ids 0..49 and page 1
            // has ids 50..59, a short page.
            for (int i = page * 50; i < Math.min(60, page * 50 + 50); i++) {
                tracks.add(new JSONObject().fluentPut("id", "" + i).fluentPut("name", "track " + i).fluentPut("time_size", "2")
                        .fluentPut("musicpath", "http://app.musicres.example/music/track_" + i + ".wav"));
            }
            // The body is JSON with J_return true and the tracks under J_data, the shape the
            // screen reads.
            return StandInServer.Response.text("application/json; charset=utf-8",
                    new JSONObject().fluentPut("J_return", true).fluentPut("J_data", tracks).toJSONString());
        }, "app.musicres.example");
        MusicResActivity screen = Robolectric.buildActivity(MusicResActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor("the first page", () -> list.getAdapter().getCount() == 50 + extra);
        // Child 1 of the last adapter entry, the footer, is the load-more control.
        View more = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(1);

        more.performClick();
        // The control is disabled while a load runs, so it being enabled again marks the failed
        // load as finished.
        waitFor("the failed load over", more::isEnabled);
        more.performClick();
        waitFor("the second page", () -> list.getAdapter().getCount() == 60 + extra);
        // Pages 0, 1, 1: the failed page was requested again instead of being skipped for page 2.
        assertEquals(Arrays.asList(0, 1, 1), asked);
        // Position headers + 50 is the 51st row, which holds track id 50.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 50, null, list);
        assertEquals("track 50", ((TextView) row.findViewById(R.id.T_1)).getText().toString());
    }
}
