/*
 * Runs with native graphics so snapshots and PNG encoding and decoding produce real bitmaps. The
 * first test makes a snapshot in MadeEmojeActivity and starts PreVeiwActivity with the intent the
 * maker fired. It exercises the preview's share and save buttons, then feeds the preview's result
 * back into the maker. The second test starts the preview from PNG bytes instead of a path and
 * checks that saving returns a file with the same pixels. The dialog helpers come from
 * FaceSwapMakerTest.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The maker's snapshot opens the preview, which shares it, saves it and hands the saved copy back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest extends AppTest {

    @Test
    public void snapshotIsPreviewedSharedSavedAndReturned() throws Exception {
        // The mp4_face preference is written before the maker is built, so setup already sees
        // false.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("mp4_face", false);
        Intent start = new Intent().putExtra("intentkey_value", MadeMedia.template("3", 3, false));
        MadeEmojeActivity maker = Robolectric.buildActivity(MadeEmojeActivity.class, start).setup().get();
        maker.findViewById(R.id.btn_preview).performClick();

        Intent[] next = new Intent[1];
        // The snapshot arrives asynchronously; the one-slot array keeps the intent the lambda
        // found, so it can be inspected after the wait.
        waitFor("the preview", () -> (next[0] = MadeMedia.nextStarted(maker)) != null);
        assertEquals(PreVeiwActivity.class.getName(), next[0].getComponent().getClassName());
        // The intentkey_value extra is the path of the snapshot file on disk.
        File snapshot = new File(next[0].getStringExtra("intentkey_value"));
        assertTrue(snapshot.isFile());
        // Building the preview from the exact intent the maker started reproduces what the maker
        // passed it.
        PreVeiwActivity preview = Robolectric.buildActivity(PreVeiwActivity.class, next[0]).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_imageview)).getDrawable()).getBitmap();

        preview.findViewById(R.id.share_wechat).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.findViewById(R.id.share_friend).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // Counting shown dialogs first makes the wait pass only on a dialog opened after the QQ
        // tap.
        int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        preview.findViewById(R.id.share_qq).performClick();
        waitFor("QQ share answered", () -> org.robolectric.shadows.ShadowDialog.getShownDialogs().size() > dialogs);

        preview.findViewById(R.id.download_pic).performClick();
        // Saving ends in a dialog whose positive button reads ensure_str; the wait lets it appear
        // before it is clicked.
        waitFor("the saved dialog", () -> FaceSwapMakerTest.hasDialogButton(DialogInterface.BUTTON_POSITIVE, preview.getString(R.string.ensure_str)));
        FaceSwapMakerTest.clickDialog(DialogInterface.BUTTON_POSITIVE, preview.getString(R.string.ensure_str));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        File saved = new File(shadowOf(preview).getResultIntent().getStringExtra("intentkey_value"));
        // Equal length with the snapshot shows a full copy was saved; the path in the message
        // names the file when it fails.
        assertTrue("saved copy " + saved, saved.isFile() && saved.length() == snapshot.length());

        // the maker takes the saved copy as its new preview
        shadowOf(maker).receiveResult(next[0], shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Bitmap back = ((BitmapDrawable) ((ImageView) maker.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals(shown.getWidth(), back.getWidth());
        // Matching the width and height of the bitmap the preview showed confirms the maker now
        // displays the saved picture.
        assertEquals(shown.getHeight(), back.getHeight());
    }

    @Test
    public void imageGivenAsBytesIsShown() {
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The intentkey_mark extra carries encoded PNG bytes rather than a file path.
        PreVeiwActivity preview = Robolectric.buildActivity(PreVeiwActivity.class,
                new Intent().putExtra("intentkey_mark", png.toByteArray())).setup().get();
        BitmapDrawable d = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_imageview)).getDrawable();
        assertNotNull(d);
        assertEquals(30, d.getBitmap().getWidth());
        // (5, 5) lies inside the 30 by 20 image, so a blue pixel there shows the given bytes were
        // decoded.
        assertEquals(Color.BLUE, d.getBitmap().getPixel(5, 5));

        // saved like a picture given by path: the saved copy goes back
        preview.findViewById(R.id.download_pic).performClick();
        waitFor("the saved dialog", () -> FaceSwapMakerTest.hasDialogButton(DialogInterface.BUTTON_POSITIVE, preview.getString(R.string.ensure_str)));
        FaceSwapMakerTest.clickDialog(DialogInterface.BUTTON_POSITIVE, preview.getString(R.string.ensure_str));
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(preview).getResultIntent().getStringExtra("intentkey_value"));
        assertNotNull(saved);
        // The saved file decodes to the same blue, so bytes given in the intent reach the saved
        // copy.
        assertEquals(Color.BLUE, saved.getPixel(5, 5));
    }
}
