/*
 * Publishes a made video through the share video screen, with native graphics so the makers'
 * output is real. madeVideo stores the OpenId and builds the ImageFolder the screen expects, with
 * the video in path and the cover in imagepath. The tests read the server back through get and
 * fetch. One checks that title and text are both required, then that the file is uploaded under
 * the OpenId plus the file name and is listed. Another removes the cover and expects a failure
 * toast with nothing listed. The last sends the same video twice and expects a single insert
 * request.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A made video is published (title and text required), uploaded and listed among the user's videos. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishVideoTest extends AppTest {

    /**
     * Any status other than 200 gives null instead of an exception, so a file not yet uploaded
     * reads as null.
     */
    static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Rethrows checked failures unchecked, so it can be called inside a lambda.
     */
    static byte[] fetch(String url) {
        try {
            return get(url);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String OPEN_ID = "wxo_10000002_panda";

    /** A video and its cover as the makers write them, with OPEN_ID signed in. */
    private static ImageFolder madeVideo() throws Exception {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).put("OpenId", OPEN_ID);
        String[] made = GifResultTest.madeGifAndVideo(new File(android.os.Environment.getExternalStorageDirectory(), "AppMedia/output"));
        ImageFolder video = new ImageFolder();
        video.path = made[1];
        video.imagepath = made[0];
        return video;
    }

    @Test
    public void publishedVideoIsUploadedAndListed() throws Exception {
        ImageFolder video = madeVideo();
        ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, new Intent().putExtra("name", video)).setup().get();

        // without a title (then without a text) nothing is sent
        screen.findViewById(R.id.rightBtn).performClick();
        ((EditText) screen.findViewById(R.id.title)).setText("我的熊猫头");
        // The first click had no title and this one has no text; neither may finish the screen or
        // reach the publish endpoint.
        screen.findViewById(R.id.rightBtn).performClick();
        assertFalse(screen.isFinishing());
        // The served requests are searched for the publish endpoint's name to show that no request
        // went out.
        assertFalse(server.servedRequests().toString().contains("videos_isPublish"));

        ((EditText) screen.findViewById(R.id.content)).setText("第一次做的视频");
        screen.findViewById(R.id.rightBtn).performClick();
        waitFor("published", screen::isFinishing);
        // The upload key is the OpenId followed directly by the video's file name; for example
        // OPEN_ID plus out.mp4 gives wxo_10000002_pandaout.mp4.
        String key = OPEN_ID + new File(video.path).getName();
        byte[] file = Files.readAllBytes(new File(video.path).toPath());
        // The upload finishes later, so the test polls until the bytes served under the key equal
        // the local file; fetch gives null until then.
        waitFor("the video uploaded", () -> java.util.Arrays.equals(file, fetch("http://media.example/" + key)));
        // The user's own video list must contain both the title and the key.
        String mine = new String(get("http://server.example//OldCode/video_getselfvideo.php?openId=" + OPEN_ID + "&page=0"), StandardCharsets.UTF_8);
        assertTrue(mine, mine.contains("我的熊猫头") && mine.contains(key));
    }

    @Test
    public void videoWhoseCoverIsGoneIsNotPosted() throws Exception {
        ImageFolder video = madeVideo();
        // Deleting the cover file makes its upload fail before anything is posted.
        new File(video.imagepath).delete();
        ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, new Intent().putExtra("name", video)).setup().get();
        ((EditText) screen.findViewById(R.id.title)).setText("没有封面");
        ((EditText) screen.findViewById(R.id.content)).setText("封面被清掉了");
        screen.findViewById(R.id.rightBtn).performClick();
        waitFor("the failed upload told", () -> "视频上传失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse("the user can try again", screen.isFinishing());
        String mine = new String(get("http://server.example//OldCode/video_getselfvideo.php?openId=" + OPEN_ID + "&page=0"), StandardCharsets.UTF_8);
        assertFalse("nothing listed without its files", mine.contains("没有封面"));
    }

    @Test
    public void videoAlreadyOnTheServerIsNotPostedAgain() throws Exception {
        ImageFolder video = madeVideo();
        // Insert requests made before this test are counted so that only the two rounds below are
        // measured.
        long before = server.servedRequests().stream().filter(r -> r.contains("videos_inserVideoinfo")).count();
        // Two rounds on one video: the first inserts it, and the second finds it already on the
        // server and only shows a toast, so the count rises by exactly one.
        for (int round = 0; round < 2; round++) {
            ShareVideoActivity screen = Robolectric.buildActivity(ShareVideoActivity.class, new Intent().putExtra("name", video)).setup().get();
            ((EditText) screen.findViewById(R.id.title)).setText("同一个视频");
            ((EditText) screen.findViewById(R.id.content)).setText("再发一次");
            screen.findViewById(R.id.rightBtn).performClick();
            waitFor("answered", screen::isFinishing);
        }
        assertEquals("当前视频已经在服务器上", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        long posts = server.servedRequests().stream().filter(r -> r.contains("videos_inserVideoinfo")).count();
        assertEquals(before + 1, posts);

        ShareVideoActivity cancelled = Robolectric.buildActivity(ShareVideoActivity.class, new Intent().putExtra("name", video)).setup().get();
        // The left button finishes the screen without sending anything.
        cancelled.findViewById(R.id.leftBtn).performClick();
        assertTrue(cancelled.isFinishing());
    }
}
