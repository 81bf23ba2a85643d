/*
 * Drives the template maker through two hand-offs in one test. First, the template-list button
 * starts the list screen, and that screen's first data row starts a maker for the picked template.
 * Then the mosaic editor is run on a photo, and its saved result is fed back into the first maker.
 * The native graphics mode lets real bitmaps be decoded and measured.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The maker's template list opens another template's maker; the mosaic editor hands its picture back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateListAndMosaicTest extends AppTest {

    @Test
    public void templateListOpensMakerAndMosaicReturnsPicture() throws Exception {
        // The preference is written before setup, so it is already in place when the maker starts.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("mp4_face", false);
        MadeEmojeActivity maker = Robolectric.buildActivity(MadeEmojeActivity.class,
                new Intent().putExtra("intentkey_value", MadeMedia.template("1", 4, false))).setup().get();

        maker.findViewById(R.id.btn_emoji_list).performClick();
        Intent toList = MadeMedia.nextStarted(maker);
        assertEquals(EmojeListActivity.class.getName(), toList.getComponent().getClassName());
        EmojeListActivity templates = Robolectric.buildActivity(EmojeListActivity.class, toList).setup().get();
        ListView list = templates.findViewById(R.id.lv_children);
        // The list counts as loaded only once the adapter holds more entries than its header and
        // footer views, that is, at least one data row; that first row sits at index
        // getHeaderViewsCount().
        waitFor("templates", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Builds the first data row's view and clicks it, as a tap on that row would.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent toMaker = shadowOf(templates).getNextStartedActivity();
        ContentItem picked = (ContentItem) toMaker.getSerializableExtra("intentkey_value");
        // The picked template decides the target: faceType "2" goes to the two-face maker, and any
        // other value goes to the one-face maker.
        assertEquals("2".equals(picked.faceType) ? Made2FaceEmojeActivity.class.getName() : MadeEmojeActivity.class.getName(),
                toMaker.getComponent().getClassName());
        assertNotNull(picked.body_path_tag);

        // the mosaic editor, given a picture as the maker passes it, pixelates a stroke and returns the result
        File photo = MadeMedia.photo(new File(Environment.getExternalStorageDirectory(), "NPCPanda"), "snap.jpg");
        MosaicViewActivity mosaic = Robolectric.buildActivity(MosaicViewActivity.class,
                new Intent().putExtra("intentkey_value", photo.getPath())).setup().get();
        // Drags a stroke over the image view with HandwritingPracticeTest.stroke, so the save has
        // an edit to write.
        HandwritingPracticeTest.stroke(mosaic.findViewById(R.id.mosaic_view_image), 10, 10, 60, 60);
        mosaic.findViewById(R.id.mosaic_view_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mosaic).getResultCode());
        // The result carries the edited file's path under intentkey_mark; decoding that file
        // checks that a real image was written.
        String edited = shadowOf(mosaic).getResultIntent().getStringExtra("intentkey_mark");
        Bitmap out = BitmapFactory.decodeFile(edited);
        assertEquals(121, out.getWidth());
        // Replays the mosaic result into the maker under request code 10087; the preview must then
        // match the decoded file's width and height, which shows the maker loaded the edited
        // picture.
        maker.onActivityResult(10087, shadowOf(mosaic).getResultCode(), shadowOf(mosaic).getResultIntent());
        Bitmap preview = ((BitmapDrawable) ((ImageView) maker.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertTrue(preview.getWidth() == out.getWidth() && preview.getHeight() == out.getHeight());
    }
}
