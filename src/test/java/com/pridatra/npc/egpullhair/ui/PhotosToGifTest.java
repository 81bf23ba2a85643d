/*
 * Runs the made tab of the home screen end to end with native graphics, so real photos decode and
 * a real GIF is written. It first makes a save fail by putting a plain file where the output
 * folder must go, and checks that the loading dialog still closes. It then removes that file and
 * goes through the real picker with three photos to reach the GIF screen. The GIF found there is
 * checked on disk and then in the works grid. The last steps check where settings and the mine
 * link lead, before and after an OpenId is stored.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.pridatra.npc.egpullhair.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The made tab turns picked photos into a GIF, and its "my works" lists it, and its settings and sign-in links open their screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosToGifTest extends AppTest {

    @Test
    public void pickedPhotosBecomeGifAndLinksOpen() throws Exception {
        HomeActivity host = Screens.home(R.id.tab_made);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // A file now holds the GifMaker name, so the folder cannot be created there and the save
        // fails; the assert makes sure the file really was created.
        File blocker = new File(Environment.getExternalStorageDirectory(), "GifMaker"); // a file where the GIF folder goes
        assertTrue(blocker.createNewFile());
        host.findViewById(R.id.ll_Photo).performClick();
        ArrayList<Image> one = new ArrayList<>();
        one.add(new Image(MadeMedia.photo(dir, "p0.jpg").getPath(), "p0.jpg", 0, null));
        // The picker is skipped: a one-photo list under select_result goes straight back as the
        // result of the intent the click started.
        shadowOf(host).receiveResult(MadeMedia.nextStarted(host), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", one));
        // Idling the main looper runs the result handling, so the loading dialog exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(LoadingDialog.class, wait.getClass());
        // The failing save must still close its dialog; only after that is the blocker removed, so
        // the next save can create the folder.
        waitFor("the failed save's wait to end", () -> !wait.isShowing());
        assertTrue(blocker.delete());

        host.findViewById(R.id.ll_Photo).performClick();
        Intent toPicker = MadeMedia.nextStarted(host);
        assertEquals(MultiImageSelectorActivity.class.getName(), toPicker.getComponent().getClassName());
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, toPicker).setup().get();
        for (String name : new String[]{"p1.jpg", "p2.jpg", "p3.jpg"}) {
            picker.onImageSelected(new Image(MadeMedia.photo(dir, name).getPath(), name, 0, null));
        }
        picker.findViewById(R.id.commit).performClick();
        // The picker's own result code and intent are handed back, so this path checks what the
        // picker really returns.
        shadowOf(host).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        waitFor("the GIF screen", () -> (next[0] = MadeMedia.nextStarted(host)) != null);
        assertEquals(GifshowActivity.class.getName(), next[0].getComponent().getClassName());
        File gif = new File(next[0].getStringExtra("intentkey_value"));
        // The GIF is written into the GifMaker folder that was blocked earlier and that the save
        // now creates.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GifMaker"), gif.getParentFile());
        // Three photos were picked for this GIF, matching the 3 passed here.
        MadeMedia.assertGif(gif, 3, 240, 400);

        // "my works" lists the new GIF
        host.findViewById(R.id.ll_MyWorks).performClick();
        GridViewActivity works = Robolectric.buildActivity(GridViewActivity.class, MadeMedia.nextStarted(host)).setup().get();
        android.widget.GridView grid = works.findViewById(R.id.gv_list);
        waitFor("my works", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The grid's only item is an ImageFolder whose path must be the same GIF file.
        assertEquals(gif.getPath(), ((com.pridatra.npc.egpullhair.model.ImageFolder) grid.getAdapter().getItem(0)).path);

        host.findViewById(R.id.ll_Setting).performClick();
        assertEquals(SettingActivity.class.getName(), MadeMedia.nextStarted(host).getComponent().getClassName());
        // With no OpenId stored the mine link opens sign-in; once one is stored below, it opens
        // the user screen instead.
        host.findViewById(R.id.ll_mine).performClick();
        assertEquals(LoginActivity.class.getName(), MadeMedia.nextStarted(host).getComponent().getClassName());
        com.solmelix.uitl.PrefsHelper.getInstance(host).put("OpenId", "wxo_10000001_xiaolu");
        host.findViewById(R.id.ll_mine).performClick();
        assertEquals(UserInfosActivity.class.getName(), MadeMedia.nextStarted(host).getComponent().getClassName());
    }
}
