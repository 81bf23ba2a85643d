/*
 * Starts ScaleImageActivity as a post would: a list of ImagePath entries goes under "name", "from"
 * is set to 1, and open builds two remote pictures by default plus any extra paths. Tests save the
 * current page and read the path from the message dialog, or tap share buttons and read the
 * started intents. shared waits with peek, which leaves the intent queued, then takes it with
 * getNextStartedActivity.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImagePath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The image viewer as a post's picture opens it: swipe, save, share. */
public class ImageViewerTest extends AppTest {

    private static final String FIRST = "http://media.example/post/3_1.jpg";

    /**
     * Extra paths are appended after the two default pictures, so the first extra becomes page 2.
     */
    private static ScaleImageActivity open(String... more) {
        ArrayList<ImagePath> images = new ArrayList<>();
        List<String> paths = new ArrayList<>(Arrays.asList(FIRST, "http://media.example/post/3_2.jpg"));
        paths.addAll(Arrays.asList(more));
        for (String path : paths) {
            ImagePath image = new ImagePath();
            image.path = path;
            images.add(image);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaleImageActivity.class)
                .putExtra("name", images).putExtra("from", 1);
        return Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
    }

    private Intent shared(ScaleImageActivity screen, int button) {
        screen.findViewById(button).performClick();
        // The peek leaves the intent queued and the following call removes it, so the next shared
        // call sees only its own share.
        waitFor("the share", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * The screen starts a permission request during setup; taking it off the started queue keeps
     * later shared calls from reading it as a share.
     */
    private static ScaleImageActivity openPastPermissions() {
        ScaleImageActivity screen = open();
        Intent permissions = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissions.getAction());
        return screen;
    }

    @Test
    public void swipeAndSaveACopyToTheGallery() throws Exception {
        ScaleImageActivity screen = open();
        ViewPager pager = screen.findViewById(R.id.viewpager_detail);
        assertEquals(2, pager.getAdapter().getCount());
        // With two pages the viewer opens on index 1, so switching to 0 makes the save act on the
        // first picture.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        screen.findViewById(R.id.save_button).performClick();
        waitFor("the saved message", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog saved = ShadowDialog.getLatestDialog();
        // The dialog's message text is the path of the saved file.
        String path = ((TextView) saved.findViewById(android.R.id.message)).getText().toString();
        try (InputStream in = new URL(FIRST).openStream()) {
            // The saved file must equal the fetched picture byte for byte, so the copy is the
            // downloaded bytes rather than a re-encoded bitmap.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(path)));
        }
    }

    @Test
    public void aPictureThatCannotBeFetchedIsNotSavedAsTheOneBefore() {
        ScaleImageActivity screen = open("http://media.example/post/3_4.tif");
        ViewPager pager = screen.findViewById(R.id.viewpager_detail);
        // The first save, on the opening page, produces a saved message that is then dismissed, so
        // a stale dialog cannot satisfy the final check.
        screen.findViewById(R.id.save_button).performClick();
        waitFor("the saved message", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Page 2 is the extra .tif path, the picture that cannot be fetched.
        pager.setCurrentItem(2);
        screen.findViewById(R.id.save_button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the failed download", () -> !loading.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog is still the latest one, so no saved message followed the failed
        // download.
        assertEquals("nothing saved", loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareToWeChatAndMomentsThroughWeChatsShareScreens() {
        ScaleImageActivity screen = openPastPermissions();
        Intent friend = shared(screen, R.id.share_wx_button);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, friend.getAction());
        // The shared stream is a content Uri from the app's file provider, not a plain file path.
        assertEquals("com.pridatra.npc.egpullhair.fileprovider", ((Uri) friend.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        Intent moments = shared(screen, R.id.share_pyq_button);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
    }

    @Test
    public void shareToQqReportsBack() {
        ScaleImageActivity screen = open();
        screen.findViewById(R.id.share_qq_button).performClick();
        // The test passes once an AlertDialog appears after the QQ share, which is the screen's
        // report of the outcome.
        waitFor("QQ's answer", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }
}
