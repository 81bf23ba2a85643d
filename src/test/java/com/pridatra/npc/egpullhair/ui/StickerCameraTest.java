/*
 * Runs StaticEmojeCamreaActivity with Robolectric's native graphics, so text layout and decoded
 * bitmaps are real. The test waits for the sticker list and its cached reply, selects the second
 * sticker, and switches camera twice while watching the flash button. It then shoots, follows the
 * preview intent to a PNG in img_cache, and waits for the use to be posted. Finally, two quick
 * shots must each give a preview of a full image. nextScreen is shared: it skips started intents
 * that have no component before returning the expected screen's intent.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The sticker camera from the share sheet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCameraTest extends AppTest {

    /**
     * The reply from this URL is what CacheUtil.hasCache must find after the list loads.
     */
    private static final String LIST_URL = "http://api.example/eqpull/getMoreEmojeSvgaRes.php";

    @Test
    public void chooseStickerSwitchCameraAndShoot() {
        StaticEmojeCamreaActivity camera = Robolectric.buildActivity(StaticEmojeCamreaActivity.class).setup().get();
        RecyclerView list = camera.findViewById(R.id.list_item);
        // At least 12 items and more than one laid-out child, because child 1 is read right after.
        waitFor("the sticker list", () -> list.getAdapter().getItemCount() >= 12 && list.getChildCount() > 1);
        assertTrue("the reply is cached", CacheUtil.hasCache(camera, LIST_URL));

        View second = list.getChildAt(1);
        TextView name = second.findViewById(R.id.title);
        // A title shorter than one line would mean the sticker name is clipped.
        assertTrue("the sticker name reads", name.getHeight() >= name.getLineHeight());
        second.findViewById(R.id.item).performClick();
        // The tapped item becomes camera.selectedRes, whose name must match the row's title.
        assertEquals(((TextView) second.findViewById(R.id.title)).getText().toString(), camera.selectedRes.name);

        View flash = camera.findViewById(R.id.flash_button);
        // One switch reaches the back camera, where the flash button shows; switching again hides
        // it.
        camera.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals("the back camera has a flash", View.VISIBLE, flash.getVisibility());
        flash.performClick();
        camera.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals(View.GONE, flash.getVisibility());

        // The request count before the shot limits the wait below to requests made after it.
        int served = server.servedRequests().size();
        camera.findViewById(R.id.btn_shot).performClick();
        Intent preview = nextScreen(camera, PreVeiwActivity.class);
        File png = new File(preview.getStringExtra("intentkey_value"));
        // The preview receives the file path, which must sit in img_cache under the external cache
        // dir.
        assertEquals(new File(camera.getExternalCacheDir(), "img_cache"), png.getParentFile());
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        assertNotNull("a PNG was written", shot);
        assertEquals(480, shot.getWidth());
        // Only requests served after the shot are searched, so an earlier report cannot satisfy
        // the wait.
        waitFor("the use reported", () -> server.servedRequests().subList(served, server.servedRequests().size())
                .contains("POST api.example/eqpull/addMoreEmojeSvgaRes.php"));

        // a second shot while the first is still being saved: each is saved whole and previewed
        camera.findViewById(R.id.btn_shot).performClick();
        // Idling between the taps runs the first shot's main-thread steps before the second tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        camera.findViewById(R.id.btn_shot).performClick();
        // Two previews are taken in order, and each must decode to a full 480-wide image.
        for (int i = 0; i < 2; i++) {
            Bitmap quick = BitmapFactory.decodeFile(nextScreen(camera, PreVeiwActivity.class).getStringExtra("intentkey_value"));
            assertNotNull("quick shot " + i + " was written", quick);
            assertEquals(480, quick.getWidth());
        }
    }

    /** The next activity the screen started, after its permission request. */
    static Intent nextScreen(Activity from, Class<?> expected) {
        // Polls the started activities and discards any that are not the screen being waited for.
        waitFor(expected.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // An intent without a component is taken as the permission request; it is consumed and
            // polling goes on.
            if (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Takes the intent that the poll only peeked at, so the next call sees later screens.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
