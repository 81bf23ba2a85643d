/*
 * Covers three rules of the makers, each built from a MadeMedia template passed under the
 * intentkey_value extra. A template with non-numeric points ends in the build-error toast and
 * starts no next screen. The back key finishes the maker only on its second press. Sticker and
 * text results add touch views to the picture container, and the clear button removes them
 * together. Native graphics mode lets the photo bitmap be compressed and decoded for real.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The makers' rules: a template that cannot be composed ends in the build-error toast; back needs a second press. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakerRulesTest extends AppTest {

    @Test
    public void badTemplateEndsInBuildErrorToast() throws Exception {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("mp4_face", false);
        ContentItem broken = MadeMedia.template("2", 5, false);
        // Non-numeric points replace the template's "100,80", so setup still completes and the
        // failure only comes once a photo arrives and composing starts.
        broken.points = "left,top";
        MadeEmojeActivity maker = Robolectric.buildActivity(MadeEmojeActivity.class,
                new Intent().putExtra("intentkey_value", broken)).setup().get();
        // The dialog's negative button starts a pick request, and nextStarted returns that intent
        // so the result can be delivered against it.
        FaceSwapMakerTest.clickDialog(DialogInterface.BUTTON_NEGATIVE, "相册");
        Intent pick = MadeMedia.nextStarted(maker);
        File photo = MadeMedia.photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "me.jpg");
        // Delivering the photo's file URI as the pick result is what sets off the build.
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        String error = maker.getString(R.string.msg_build_error);
        // The toast arrives asynchronously, so waitFor polls the latest toast text until it equals
        // the build-error string.
        waitFor("the build error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // A failed build starts no screen, so nextStarted finds nothing once permission requests
        // are skipped.
        assertNull(MadeMedia.nextStarted(maker));
    }

    @Test
    public void backClosesTheMakerOnlyOnSecondPress() {
        Made2FaceEmojeActivity maker = Robolectric.buildActivity(Made2FaceEmojeActivity.class,
                new Intent().putExtra("intentkey_value", MadeMedia.template("5", 5, true))).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (onKeyDown returns true), yet the activity keeps running.
        assertTrue(maker.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(maker.isFinishing());
        // Sending the same event again finishes the maker.
        maker.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(maker.isFinishing());
    }

    @Test
    public void stickersAndTextsGoOnThePictureAndAreClearedTogether() {
        MadeEmojeActivity maker = Robolectric.buildActivity(MadeEmojeActivity.class,
                new Intent().putExtra("intentkey_value", MadeMedia.template("3", 3, false))).setup().get();
        android.view.ViewGroup picture = maker.findViewById(R.id.abscontentview);
        // The layout may already hold children of its own, so the checks below count relative to
        // this starting number.
        int bare = picture.getChildCount();
        android.os.Bundle sticker = new android.os.Bundle();
        sticker.putParcelable("data", android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888));
        // Request code 11 with a Bitmap under "data" is the sticker result and adds an
        // ImageTouchView. Code 12 with a ColoredText under intentkey_value adds a TxtTouchView.
        maker.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtras(sticker));
        com.pridatra.npc.egpullhair.model.ColoredText text = new com.pridatra.npc.egpullhair.model.ColoredText();
        text.Txt = "你好";
        text.color = R.color.search_listview_textcolor;
        maker.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("intentkey_value", text));
        // Each result appends one child in arrival order, so the sticker sits at index bare and
        // the text right after it.
        assertEquals(bare + 2, picture.getChildCount());
        assertTrue(picture.getChildAt(bare) instanceof com.pridatra.npc.egpullhair.view.ImageTouchView);
        assertTrue(picture.getChildAt(bare + 1) instanceof com.pridatra.npc.egpullhair.view.TxtTouchView);

        // Clear removes both added views but keeps the layout's own children, so the count returns
        // to bare.
        maker.findViewById(R.id.btn_clear).performClick();
        assertEquals(bare, picture.getChildCount());
    }
}
