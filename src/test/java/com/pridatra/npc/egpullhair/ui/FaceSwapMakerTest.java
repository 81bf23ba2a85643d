/*
 * Runs MadeEmojeActivity with native graphics on a four-frame template built by MadeMedia. It
 * answers the activity's dialogs by button text and hands back the results of the activities it
 * starts through receiveResult. The first test goes through the music list, the gallery pick and
 * the finished GIF and MP4, checking their folders, frame counts, size and audio track. The second
 * gives an undecodable picture and expects the build-error toast with the loading dialog closed.
 * The mp4_face preference is set true where an MP4 is expected and false where it is not.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The one-face maker composes a template's frames with a picked photo into a GIF and an MP4. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapMakerTest extends AppTest {

    /** Clicks the showing dialog's button `which` that reads `text`. */
    static void clickDialog(int which, String text) {
        // Idles the main looper after the click so the work the click posts runs before the caller
        // checks what followed.
        dialogButton(which, text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Turns dialogButton's AssertionError into false, for checks of whether a dialog button is
     * showing.
     */
    static boolean hasDialogButton(int which, String text) {
        try {
            dialogButton(which, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static View dialogButton(int which, String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards, so the dialog on top wins when dialogs
        // stack; dismissed dialogs stay in the shown list, hence the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Only support AlertDialogs count; getButton is null-checked for dialogs without that
            // button, and contentEquals compares its CharSequence text with the label.
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(which) != null
                    && text.contentEquals(((AlertDialog) d).getButton(which).getText())) {
                return ((AlertDialog) d).getButton(which);
            }
        }
        // Thrown instead of returning null, so a missing button fails with its label in the
        // message.
        throw new AssertionError("no dialog with " + text);
    }

    @Test
    public void photoFromGalleryMakesGifAndMp4WithMusic() throws Exception {
        // outputPath is static and outlives each activity; clearing it lets the later wait detect
        // this run's MP4.
        MadeEmojeActivity.outputPath = null;
        PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("mp4_face", true);
        // A template of 4 frames, matching the 4 frames the GIF check expects.
        Intent start = new Intent().putExtra("intentkey_value", MadeMedia.template("1", 4, false));
        MadeEmojeActivity maker = Robolectric.buildActivity(MadeEmojeActivity.class, start).setup().get();

        // the music dialog (on top): "去" opens the music list; a row there downloads the track and returns it
        clickDialog(DialogInterface.BUTTON_POSITIVE, "去");
        Intent toMusic = MadeMedia.nextStarted(maker);
        assertEquals(MusicResActivity.class.getName(), toMusic.getComponent().getClassName());
        // Built from the very intent the maker started, so the music screen gets the maker's
        // extras.
        MusicResActivity music = Robolectric.buildActivity(MusicResActivity.class, toMusic).setup().get();
        ListView list = music.findViewById(R.id.list);
        waitFor("music rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.R_1).performClick();
        waitFor("music picked", music::isFinishing);
        // Robolectric keeps activities apart, so the music screen's result code and intent are
        // delivered to the maker by hand, paired with the original request.
        shadowOf(maker).receiveResult(toMusic, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

        // the photo source dialog: "相册" asks the gallery
        clickDialog(DialogInterface.BUTTON_NEGATIVE, "相册");
        Intent pick = MadeMedia.nextStarted(maker);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // MadeMedia.photo puts me.jpg under DCIM for the maker to decode.
        File photo = MadeMedia.photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "me.jpg");
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // One-element array so the lambda can keep the intent it polled; getNextStartedActivity
        // takes it off the queue, so it cannot be read a second time.
        Intent[] next = new Intent[1];
        waitFor("the GIF screen", () -> (next[0] = MadeMedia.nextStarted(maker)) != null);
        Intent shown = next[0];
        assertEquals(GifshowActivity.class.getName(), shown.getComponent().getClassName());
        File gif = new File(shown.getStringExtra("intentkey_value"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GifMaker"), gif.getParentFile());
        // The GIF keeps the template's 4 frames at 240 by 240, and MadeMedia.assertPhotoAt checks
        // it at point (100, 100).
        MadeMedia.assertGif(gif, 4, 240, 240);
        MadeMedia.assertPhotoAt(gif, 100, 100);

        waitFor("the MP4", () -> MadeEmojeActivity.outputPath != null);
        File mp4 = new File(MadeEmojeActivity.outputPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AppMedia/output"), mp4.getParentFile());
        // 4 frames at step 4, padded to the 4 s track: 16 frame files at 4 fps, written at 5 fps
        int audioTracks = MadeMedia.assertMp4(mp4, 20, 240, 240);
        // assertMp4 returns the number of audio tracks; the picked music must give exactly one.
        assertEquals(1, audioTracks);
    }

    @Test
    public void photoThatCannotBeDecodedEndsWithTheBuildError() throws Exception {
        PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("mp4_face", false);
        Intent start = new Intent().putExtra("intentkey_value", MadeMedia.template("1", 4, false));
        MadeEmojeActivity maker = Robolectric.buildActivity(MadeEmojeActivity.class, start).setup().get();
        // No music dialog is answered here; the photo-source button is still found because
        // dialogButton searches every showing dialog, not only the top one.
        clickDialog(DialogInterface.BUTTON_NEGATIVE, "相册");
        Intent pick = MadeMedia.nextStarted(maker);
        // a gallery file that is no picture the decoder reads
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File unreadable = new File(dir, "me.jpg");
        Files.write(unreadable.toPath(), "not a picture".getBytes("US-ASCII"));
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(unreadable)));

        // The failure is shown as a toast; its text must equal the msg_build_error string.
        waitFor("the build error", () -> maker.getString(R.string.msg_build_error).equals(ShadowToast.getTextOfLatestToast()));
        // loadingDialog is read straight from the activity and must be closed after the failure.
        assertFalse(maker.loadingDialog.isShowing());
    }
}
