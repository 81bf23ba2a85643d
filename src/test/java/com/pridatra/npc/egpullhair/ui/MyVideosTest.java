/*
 * Fills the device media store through DeviceVideos with one video under the app's output folder
 * and one elsewhere, then opens MyVideoActivity. It checks that only the app's video is listed,
 * and only once even after a rescan. Through a cell's context menu it plays, shares through a
 * file-provider URI, deletes (file and store row) and publishes. Publishing first runs sign-in and
 * stores the account in preferences, and a second publish then starts the share screen.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** My videos: the app's own videos from the media store, played, shared, published, deleted. */
public class MyVideosTest extends AppTest {

    /**
     * The grid has no adapter until the first scan ends, so the wait checks both that the adapter
     * exists and that it holds the count.
     */
    static GridView open(MyVideoActivity screen, int count) {
        GridView grid = screen.findViewById(R.id.gridView);
        waitFor("the videos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    @Test
    public void listsOwnVideosPlaysSharesAndDeletes() throws Exception {
        // Of the two store rows, only the one under AppMedia/output belongs to the app, so one
        // item is expected.
        DeviceVideos store = DeviceVideos.install("AppMedia/output/mine.mp4", "DCIM/camera.mp4");
        MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        GridView grid = open(screen, 1);
        ImageFolder mine = (ImageFolder) grid.getAdapter().getItem(0);
        assertEquals("mine", mine.filename);
        // scanning again (a refresh) lists each video once
        screen.loadVideos(null);
        waitFor("the second scan", () -> !screen.loadingDialog.isShowing());
        assertEquals(1, grid.getAdapter().getCount());

        // Clicking item 0 starts the player with the video's path under the name extra.
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(mine.path, play.getStringExtra("name"));

        View cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view);
        screen.onContextItemSelected(Screens.contextItem(cell, R.id.action_wechat));
        Intent wechat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().getClassName());
        // The shared URI's authority is the app's file provider rather than a plain file URI.
        assertEquals("com.pridatra.npc.egpullhair.fileprovider", ((Uri) wechat.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        screen.onContextItemSelected(Screens.contextItem(cell, R.id.action_delete));
        // Delete removes the file and its store row but keeps the other video's row, so one row
        // remains. The empty tip then shows, and tapping it opens the pack browser.
        assertFalse(new File(mine.path).exists());
        assertEquals(1, store.rows.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_video_tip).getVisibility());
        screen.findViewById(R.id.no_video_tip).performClick();
        assertEquals(HomeEmojeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishingAsksToSignInWithQqFirst() throws Exception {
        DeviceVideos.install("AppMedia/output/mine.mp4");
        MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        GridView grid = open(screen, 1);
        View cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view);
        screen.onContextItemSelected(Screens.contextItem(cell, R.id.action_publish));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.qqAnswers(screen);
        // The account is stored after the served user_load request returns, so the test waits for
        // OpenId to become non-empty.
        waitFor("the signed-in account", () -> !PrefsHelper.getInstance(screen).getString("OpenId").isEmpty());
        assertEquals("local-openid", PrefsHelper.getInstance(screen).getString("OpenId"));
        assertEquals("local-user", PrefsHelper.getInstance(screen).getString("nickname"));
        assertTrue(server.servedRequests().contains("POST app.example/egpull/user_load.php"));

        // Once signed in, the same publish item starts ShareVideoActivity directly, with the
        // ImageFolder under name.
        screen.onContextItemSelected(Screens.contextItem(cell, R.id.action_publish));
        Intent publish = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("mine", ((ImageFolder) publish.getSerializableExtra("name")).filename);
    }
}
