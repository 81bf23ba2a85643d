/*
 * Starts SdCardVideoFileActivity against two videos installed through DeviceVideos and makes the
 * first one too large to submit. It checks that the picker previews the first video, refuses it,
 * and hands back the second once that one is tapped. It also checks that every media-store cursor
 * the scan opened ends closed.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.RandomAccessFile;

/** The local video picker (started by name: nothing in the app starts it). */
public class LocalVideoPickerTest extends AppTest {

    @Test
    public void previewsTheChosenVideoAndHandsItBackUnlessTooLarge() throws Exception {
        DeviceVideos store = DeviceVideos.install("DCIM/a.mp4", "Movies/b.mp4");
        // Column 2 of each row is the video's file path; setLength grows the file to 101 MiB
        // (105,906,176 bytes) without writing data, enough to be refused below.
        try (RandomAccessFile big = new RandomAccessFile((String) store.rows.get(0)[2], "rw")) {
            big.setLength(101L * 1024 * 1024);
        }
        SdCardVideoFileActivity picker = Robolectric.buildActivity(SdCardVideoFileActivity.class).setup().get();
        RecyclerView videos = picker.findViewById(R.id.recycler_view_video_list);
        VideoView preview = picker.findViewById(R.id.videoview_video_preview);
        waitFor("the videos", () -> videos.getAdapter().getItemCount() == 2);
        for (android.database.Cursor c : store.cursors) {
            assertTrue("the scan closes each media-store cursor", c.isClosed());
        }
        // The first video is previewed before any tap.
        assertEquals(store.rows.get(0)[2], shadowOf(preview).getVideoPath());

        shadowOf(picker).clickMenuItem(R.id.action_select_file_submit);
        assertEquals("请选择小于100M的视频文件", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Tapping row 1 must switch the preview to b.mp4.
        Screens.tap(videos, 1, 0);
        assertEquals(store.rows.get(1)[2], shadowOf(preview).getVideoPath());
        shadowOf(picker).clickMenuItem(R.id.action_select_file_submit);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The returned ImageFolder's filename is the file name without its extension.
        assertEquals("b", ((ImageFolder) shadowOf(picker).getResultIntent().getSerializableExtra("name")).filename);
    }
}
