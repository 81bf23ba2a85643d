/*
 * Runs the two-face maker from its opening dialogs, through the image picker, to its outputs. The
 * success test picks two decodable photos and waits for the GIF screen to start and for the
 * maker's static outputPath to be set, then checks both files. The failure test makes the second
 * picked file plain text and expects the build-error toast, a closed progress dialog and no next
 * screen. In both tests the picker's result is replayed into the maker by hand, since each
 * activity runs under its own Robolectric controller.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The two-face maker takes two photos from the picker and makes a GIF and a silent MP4. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwoFaceMakerTest extends AppTest {

    @Test
    public void twoPickedPhotosMakeGifAndMp4() throws Exception {
        // outputPath is static and outlives a test, so it is cleared first; otherwise the later
        // wait could pass on a path left from an earlier run.
        MadeEmojeActivity.outputPath = null;
        // With mp4_face true, an MP4 is expected as well as the GIF; the failure test sets it to
        // false.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("mp4_face", true);
        Intent start = new Intent().putExtra("intentkey_value", MadeMedia.template("5", 5, true));
        Made2FaceEmojeActivity maker = Robolectric.buildActivity(Made2FaceEmojeActivity.class, start).setup().get();
        // Answers the maker's two start dialogs with their negative buttons, matched by label:
        // first 不添加, then 相册, after which the picker is the next activity started.
        FaceSwapMakerTest.clickDialog(DialogInterface.BUTTON_NEGATIVE, "不添加");
        FaceSwapMakerTest.clickDialog(DialogInterface.BUTTON_NEGATIVE, "相册");

        // the picker, as the maker starts it: two photos picked, then "done"
        Intent toPicker = MadeMedia.nextStarted(maker);
        assertEquals(MultiImageSelectorActivity.class.getName(), toPicker.getComponent().getClassName());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, toPicker).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            picker.onImageSelected(new Image(MadeMedia.photo(dir, name).getPath(), name, 0, null));
        }
        picker.findViewById(R.id.commit).performClick();
        // The picker's result goes back to the maker together with the intent the picker was
        // started with, as the platform would deliver it.
        shadowOf(maker).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent[] next = new Intent[1];
        // next is a one-slot array, so the lambda can store the intent it found while waiting.
        waitFor("the GIF screen", () -> (next[0] = MadeMedia.nextStarted(maker)) != null);
        assertEquals(GifshowActivity.class.getName(), next[0].getComponent().getClassName());
        // The GIF's path arrives in the GifshowActivity intent under intentkey_value and is
        // checked with MadeMedia.assertGif.
        MadeMedia.assertGif(new File(next[0].getStringExtra("intentkey_value")), 5, 240, 240);

        // The MP4 counts as finished once the static outputPath is non-null.
        waitFor("the MP4", () -> MadeEmojeActivity.outputPath != null);
        // 5 frames at 8 fps, written at 5 fps; no music chosen, so no sound track
        assertEquals(0, MadeMedia.assertMp4(new File(MadeEmojeActivity.outputPath), 4, 240, 240));
    }

    @Test
    public void photoThatCannotBeDecodedEndsWithTheBuildError() throws Exception {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("mp4_face", false);
        Intent start = new Intent().putExtra("intentkey_value", MadeMedia.template("5", 5, true));
        Made2FaceEmojeActivity maker = Robolectric.buildActivity(Made2FaceEmojeActivity.class, start).setup().get();
        // In this run only the 相册 button is clicked before the picker starts.
        FaceSwapMakerTest.clickDialog(DialogInterface.BUTTON_NEGATIVE, "相册");

        Intent toPicker = MadeMedia.nextStarted(maker);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, toPicker).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // the second file is no picture the decoder reads
        File unreadable = new File(dir, "b.jpg");
        picker.onImageSelected(new Image(MadeMedia.photo(dir, "a.jpg").getPath(), "a.jpg", 0, null));
        // Text bytes are written to b.jpg after a.jpg is made and before b.jpg is selected, so the
        // picker gets a path to a file that exists but holds no image.
        Files.write(unreadable.toPath(), "not a picture".getBytes("US-ASCII"));
        picker.onImageSelected(new Image(unreadable.getPath(), "b.jpg", 0, null));
        picker.findViewById(R.id.commit).performClick();
        shadowOf(maker).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The wait ends when the latest toast equals the msg_build_error string; after that, the
        // progress dialog must be closed and no further activity may have been started.
        waitFor("the build error", () -> maker.getString(R.string.msg_build_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(maker.progressDialog.isShowing());
        assertNull(MadeMedia.nextStarted(maker));
    }
}
