/*
 * Checks GifshowActivity against files made by the app's own writers: GifSaver for a two-frame GIF
 * and Mp4Encoder for a three-frame MP4 whose path is placed in MadeEmojeActivity.outputPath. The
 * screen gets the GIF path as its intentkey_value extra, and its video publish button is expected
 * visible while that static path is set and gone when it is null. The first test presses each
 * share row and checks the started activity or a new dialog, the publish intent's ImageFolder and
 * the close button; the second clears outputPath and expects no publish button.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.util.GifSaver;
import com.pridatra.npc.egpullhair.util.Mp4Encoder;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** The GIF result screen shows the GIF and each of its buttons works. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifResultTest extends AppTest {

    /** A GIF and an MP4 as the makers leave them; the MP4 is announced through MadeEmojeActivity.outputPath. */
    static String[] madeGifAndVideo(File dir) throws Exception {
        // Two flat 64 by 48 frames, red then green, so the GIF has two distinct frames.
        Bitmap a = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
        a.eraseColor(Color.RED);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.RGB_565);
        b.eraseColor(Color.GREEN);
        // nanoTime makes the name unique per call; the saver picks the folder and returns the path
        // used by the screen.
        String gif = GifSaver.saveBitmapsAsGif("made" + System.nanoTime(), Arrays.asList(a, b), 1);
        dir.mkdirs();
        // The MP4 goes into the caller's folder, which mkdirs has just created.
        File mp4 = new File(dir, "made" + System.nanoTime() + ".mp4");
        Mp4Encoder encoder = new Mp4Encoder(mp4);
        for (int i = 0; i < 3; i++) {
            encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        }
        // finish closes the file once the three blank RGB pictures are encoded.
        encoder.finish();
        // Set as the makers set it; the result screen reads this static field to learn that a
        // video exists.
        MadeEmojeActivity.outputPath = mp4.getPath();
        return new String[]{gif, mp4.getPath()};
    }

    @Test
    public void showsGifAndEachButtonWorks() throws Exception {
        String[] made = madeGifAndVideo(new File(android.os.Environment.getExternalStorageDirectory(), "AppMedia/output"));
        GifshowActivity screen = Robolectric.buildActivity(GifshowActivity.class,
                new Intent().putExtra("intentkey_value", made[0])).setup().get();
        ImageView gif = screen.findViewById(R.id.iv_image);
        waitFor("the GIF shown", () -> gif.getDrawable() != null);
        View publish = screen.findViewById(R.id.iv_share_video);
        // The publish button shows only after the screen has checked for the video, hence the
        // wait.
        waitFor("the video offered", () -> publish.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.ll_wx).performClick();
        // Each of these two rows starts an explicit component of an external app, checked by its
        // class name.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ll_wxqz).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The other two share rows show a dialog instead of starting an activity; each press must
        // add one dialog to the shown list.
        int before = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.ll_qq).performClick();
        waitFor("QQ share answered", () -> ShadowDialog.getShownDialogs().size() > before);
        screen.findViewById(R.id.ll_qzone).performClick();
        waitFor("QZone share answered", () -> ShadowDialog.getShownDialogs().size() > before + 1);

        publish.performClick();
        Intent toPublish = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), toPublish.getComponent().getClassName());
        // The ImageFolder under the name extra carries the MP4 in path and the GIF in imagepath.
        ImageFolder video = (ImageFolder) toPublish.getSerializableExtra("name");
        assertEquals(made[1], video.path);
        assertEquals(made[0], video.imagepath);

        screen.findViewById(R.id.iv_close_win).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noVideoMadeNoPublishButton() throws Exception {
        String gif = madeGifAndVideo(new File(android.os.Environment.getExternalStorageDirectory(), "AppMedia/output"))[0];
        // Cleared after making, so the MP4 exists on disk but the screen is told no video was
        // made.
        MadeEmojeActivity.outputPath = null;
        GifshowActivity screen = Robolectric.buildActivity(GifshowActivity.class,
                new Intent().putExtra("intentkey_value", gif)).setup().get();
        // Idles two seconds so any delayed visibility change has run before the button is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_share_video).getVisibility());
    }
}
