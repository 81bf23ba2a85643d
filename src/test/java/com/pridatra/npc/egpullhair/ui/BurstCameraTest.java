/*
 * Tests the burst camera, MoreShotCamreaActivity. Each shutter press adds one saved path to
 * capturedPaths. After the last shot a ChooseDialog offers a GIF (first_button) or a video
 * (second_button). The GIF path hands a file to GifshowActivity. The video path goes through the
 * music picker, whose result is passed back to the camera, and ends with an MP4 played in
 * VideoViewActivity. Native graphics mode makes bitmaps really encode and decode, so file headers
 * and pixel widths can be checked. Two further tests cover two quick presses and leaving the
 * screen while a shot is still being saved.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageEntry;
import com.pridatra.npc.egpullhair.model.ImageGroup;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.view.ChooseDialog;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The burst-shot camera takes one shot per overlay and makes a GIF or a music video. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BurstCameraTest extends AppTest {

    /** Sticker set 3 of the seed, two overlays. */
    private static ImageItem twoOverlays() {
        // Builds sticker set 3 with two entries, so shootAll needs two presses.
        ImageItem set = new ImageItem();
        set.id = "3";
        set.imgName = new ImageGroup();
        set.imgName.arr = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            ImageEntry e = new ImageEntry();
            e.imgPath = "http://drawsvg.example/svga/3_" + i + ".svga";
            set.imgName.arr.add(e);
        }
        return set;
    }

    /** Opens the camera with the set and shoots until the choice of GIF or video shows. */
    private static MoreShotCamreaActivity shootAll(ImageItem set, int shots) {
        // The set is passed under the "name" extra, the key the camera reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreShotCamreaActivity.class).putExtra("name", set);
        MoreShotCamreaActivity camera = Robolectric.buildActivity(MoreShotCamreaActivity.class, intent).setup().get();
        for (int i = 1; i <= shots; i++) {
            // An effectively final copy of i for the lambda below.
            int done = i;
            camera.findViewById(R.id.btn_photo).performClick();
            // Each press must add exactly one path before the next press, so each shot is counted
            // separately.
            waitFor("shot " + done, () -> camera.capturedPaths.size() == done);
        }
        // The choice appears only after the last shot, and it must be the ChooseDialog and be
        // showing.
        waitFor("the choice", () -> ShadowDialog.getLatestDialog() instanceof ChooseDialog && ShadowDialog.getLatestDialog().isShowing());
        // The counter text switches to the finished label once all shots are taken.
        assertEquals("完成", ((TextView) camera.findViewById(R.id.count_text)).getText().toString());
        return camera;
    }

    private static void choose(int buttonId) {
        // getLatestDialog returns the dialog shown most recently, which is the choice here.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(buttonId).performClick();
    }

    @Test
    public void shotsMakeAGif() throws IOException {
        MoreShotCamreaActivity camera = shootAll(twoOverlays(), 2);
        assertTrue(new File(camera.capturedPaths.get(1)).isFile());
        choose(R.id.first_button);
        // StickerCameraTest.nextScreen yields the intent the camera started for GifshowActivity;
        // its path is under intentkey_value.
        Intent show = StickerCameraTest.nextScreen(camera, GifshowActivity.class);
        File gif = new File(show.getStringExtra("intentkey_value"));
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(gif)) {
            // read returns the number of bytes read, so 6 proves the whole signature was there.
            assertEquals(6, in.read(head));
        }
        // GIF89a is the standard six-byte GIF signature.
        assertEquals("GIF89a", new String(head, "US-ASCII"));

        GifshowActivity shown = Robolectric.buildActivity(GifshowActivity.class, show).setup().get();
        ImageView image = shown.findViewById(R.id.iv_image);
        // A drawable is set only once the GIF file has been decoded and shown.
        waitFor("the GIF shown", () -> image.getDrawable() != null);
    }

    @Test
    public void shotsAndMusicMakeAVideo() throws IOException {
        MoreShotCamreaActivity camera = shootAll(twoOverlays(), 2);
        choose(R.id.second_button);
        Intent pick = StickerCameraTest.nextScreen(camera, MusicResActivity.class);

        MusicResActivity music = Robolectric.buildActivity(MusicResActivity.class, pick).setup().get();
        ViewGroup list = music.findViewById(R.id.list);
        // firstTrack looks only at attached children, so it returns null until rows are laid out.
        waitFor("the music list", () -> firstTrack(list) != null);
        firstTrack(list).performClick();
        // The picker finishes once the tapped track has downloaded and been chosen.
        waitFor("the track downloaded and chosen", music::isFinishing);
        // Robolectric does not route results between activities built separately, so the picker's
        // code and intent are delivered to the camera by hand.
        shadowOf(camera).receiveResult(pick, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

        Intent play = StickerCameraTest.nextScreen(camera, VideoViewActivity.class);
        File mp4 = new File(play.getStringExtra("name"));
        // The video is written to the mp4 folder of the camera's external cache directory.
        assertEquals(new File(camera.getExternalCacheDir(), "mp4"), mp4.getParentFile());
        try (SeekableByteChannel in = NIOUtils.readableChannel(mp4)) {
            // jcodec parses the MP4 container, checking one video track and one audio track from
            // the chosen music.
            MP4Demuxer movie = MP4Demuxer.createMP4Demuxer(in);
            assertNotNull(movie.getVideoTrack());
            assertEquals("the music is in it", 1, movie.getAudioTracks().size());
        }

        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
        // The VideoView is found by searching the window's view tree.
        VideoView video = findVideo(player.getWindow().getDecorView());
        assertNotNull(video);
        assertEquals(mp4.getPath(), shadowOf(video).getVideoPath());
        assertTrue("playing", video.isPlaying());
    }

    @Test
    public void twoQuickShotsAreBothSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreShotCamreaActivity.class).putExtra("name", twoOverlays());
        MoreShotCamreaActivity camera = Robolectric.buildActivity(MoreShotCamreaActivity.class, intent).setup().get();
        // Two presses in a row with no wait, so the second comes while the first may still be
        // saving.
        camera.findViewById(R.id.btn_photo).performClick();
        camera.findViewById(R.id.btn_photo).performClick();
        waitFor("both shots", () -> camera.capturedPaths.size() == 2);
        for (String shot : camera.capturedPaths) {
            // Each saved shot decodes to a bitmap 480 pixels wide.
            assertEquals(480, BitmapFactory.decodeFile(shot).getWidth());
        }
        waitFor("the choice", () -> ShadowDialog.getLatestDialog() instanceof ChooseDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWhileAShotIsSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreShotCamreaActivity.class).putExtra("name", twoOverlays());
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MoreShotCamreaActivity> screen = Robolectric.buildActivity(MoreShotCamreaActivity.class, intent).setup();
        screen.get().findViewById(R.id.btn_photo).performClick();
        // Runs the first press's main-thread work before the back button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.back_btn).performClick();
        // The screen is torn down while the shot may still be saving.
        screen.pause().stop().destroy();
        File shots = new File(screen.get().getExternalCacheDir(), "img_cache");
        // The save still completes: img_cache holds exactly one non-empty file.
        waitFor("the shot saved", () -> shots.list() != null && shots.list().length == 1 && shots.listFiles()[0].length() > 0);
        // Keeps the test running 500 ms (500_000_000 ns) after the file appears, so work that
        // follows the save on the destroyed screen runs before the test ends.
        long settled = System.nanoTime() + 500_000_000L;
        waitFor("the screen gone quietly", () -> System.nanoTime() > settled);
    }

    /**
     * Returns the first attached child with id R_1, the track row, or null if none is laid out
     * yet.
     */
    private static View firstTrack(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() == R.id.R_1) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree; returns the first VideoView met, or null.
     */
    private static VideoView findVideo(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = findVideo(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
