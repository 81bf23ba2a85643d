/*
 * Walks the picture post flow. A signed-in user opens the publish screen and picks three pictures
 * through the real picker, backed by a test media store. One picture is removed, text is written
 * and the post is sent, then the text is found among the user's works. A second test checks the
 * send button's guards: sign-in first, then at least one picture. findText is a recursive search
 * by contained text, also used by other tests.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

/** A post with pictures is chosen, written, uploaded and sent, and shows in the user's works. */
public class PublishPicturesTest extends AppTest {

    private static final String USER = "wxo_10000003_mogu";

    private static PublishResActivity openPublish() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishResActivity.class).putExtra("INTENTKEY_key", 1);
        return Robolectric.buildActivity(PublishResActivity.class, intent).setup().get();
    }

    @Test
    public void choosePicturesWriteAndPost() throws Exception {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", USER);
        // The picker reads pictures from the provider registered here under the media authority,
        // so three pictures are added to a Camera folder before it opens.
        Robolectric.setupContentProvider(ImagePickerTest.MediaStoreProvider.class, "media");
        for (int i = 1; i <= 3; i++) {
            ImagePickerTest.addPicture("Camera", "p" + i + ".png", i);
        }
        PublishResActivity publish = openPublish();
        GridView chosen = publish.findViewById(R.id.publish_res_grid);
        // With nothing chosen the grid holds only its add cell; each chosen picture adds a cell,
        // so 3 pictures give 4.
        assertEquals("only the add cell", 1, chosen.getAdapter().getCount());

        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        // The screen starts the picker for a result, with request code 12 and a limit of 9
        // pictures.
        assertEquals(12, pick.requestCode);
        assertEquals(9, pick.intent.getIntExtra("max_select_count", 0));
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        GridView pictures = ImagePickerTest.grid(picker);
        waitFor("the pictures", () -> pictures.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // performItemClick with a null view still runs the grid's item listener for each
            // position.
            pictures.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.commit).performClick();
        // The picker's real result goes back to the publish screen under the same intent.
        shadowOf(publish).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(4, chosen.getAdapter().getCount());
        // Layout and image loading finish later, so the test waits until each of the three picture
        // cells is taller than 80 pixels and has a drawable.
        waitFor("the three pictures in their cells", () -> chosen.getChildCount() == 4 && IntStream.range(0, 3).allMatch(i -> {
            ImageView image = chosen.getChildAt(i).findViewById(R.id.image);
            return image.getHeight() > 80 && image.getDrawable() != null;
        }));
        // Delete in a fresh cell for position 0 removes the first picture, leaving two pictures
        // and the add cell.
        chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.delete).performClick();
        assertEquals(3, chosen.getAdapter().getCount());

        ((EditText) publish.findViewById(R.id.publish_res_content)).setText("周末的猫");
        publish.findViewById(R.id.publish_res_send).performClick();
        // Sending uploads and posts in the background; the screen finishes once that is done, and
        // the result is checked next.
        waitFor("the post sent", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        Intent works = new Intent(RuntimeEnvironment.getApplication(), UserWorksActivity.class).putExtra("INTENTKEY_key", 1);
        UserWorksActivity mine = Robolectric.buildActivity(UserWorksActivity.class, works).setup().get();
        // The works list also loads asynchronously, so the test polls until the written text
        // appears anywhere in the screen.
        waitFor("the post in the works", () -> findText(mine.getWindow().getDecorView(), "周末的猫") != null);
    }

    @Test
    public void sendingNeedsSignInAndPictures() {
        PublishResActivity publish = openPublish();
        publish.findViewById(R.id.publish_res_send).performClick();
        // With no OpenId stored, send opens sign-in instead of sending.
        Intent login = shadowOf(publish).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        PrefsHelper.getInstance(publish).putString("OpenId", USER);
        publish.findViewById(R.id.publish_res_send).performClick();
        // Signed in but with no pictures, the screen only shows a toast and stays open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    /**
     * Depth-first search for the first text view whose text contains the string; null when none
     * does.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
