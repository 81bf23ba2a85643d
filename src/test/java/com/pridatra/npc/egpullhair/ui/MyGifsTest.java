/*
 * Seeds the GifMaker folder with two GIFs and a text file and opens GridViewActivity in GIF mode
 * (intentkey_mark 1). It checks that only the GIFs are listed. From a cell's context menu, each
 * share item either answers with a dialog or starts the share target with the file's URI, and
 * delete removes both the file and its cell. The online-video entry opens its screen.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** My saved GIFs: listed, shared, deleted. */
public class MyGifsTest extends AppTest {

    @Test
    public void listsTheSavedGifsSharesAndDeletesThem() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "GifMaker");
        dir.mkdirs();
        File a = new File(dir, "a.gif");
        a.createNewFile();
        new File(dir, "b.gif").createNewFile();
        // The .txt file must be left out, so the list counts 2.
        new File(dir, "notes.txt").createNewFile();
        GridViewActivity screen = Robolectric.buildActivity(GridViewActivity.class, new Intent().putExtra("intentkey_mark", 1)).setup().get();
        GridView gifs = screen.findViewById(R.id.gv_list);
        waitFor("the gifs", () -> gifs.getAdapter() != null && gifs.getAdapter().getCount() == 2);
        // The test does not fix the adapter's order, so a.gif's index is found first and its cell
        // is built at that index.
        int at = ((com.pridatra.npc.egpullhair.model.ImageFolder) gifs.getAdapter().getItem(0)).filename.equals("a.gif") ? 0 : 1;
        View cell = gifs.getAdapter().getView(at, null, gifs);

        screen.onContextItemSelected(Screens.contextItem(cell, R.id.qq));
        // This share item answers with a dialog rather than a started activity, so the test only
        // waits for a dialog to appear.
        waitFor("the QQ share's answer", () -> ShadowDialog.getLatestDialog() != null);
        screen.onContextItemSelected(Screens.contextItem(cell, R.id.wxfriend));
        Intent wechat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wechat.getComponent().getClassName());
        // The share intent carries a.gif's file URI as EXTRA_STREAM.
        assertEquals(Uri.fromFile(a), wechat.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.onContextItemSelected(Screens.contextItem(cell, R.id.delete));
        // Delete removes the file from disk and drops its cell, leaving b.gif alone in the list.
        assertFalse(a.exists());
        assertEquals(1, gifs.getAdapter().getCount());

        screen.findViewById(R.id.ll_to_onlinevideo).performClick();
        assertEquals(OnLineVideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
