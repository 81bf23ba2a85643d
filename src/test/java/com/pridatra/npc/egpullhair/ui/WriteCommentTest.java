/*
 * Covers the comment editor, which sends a comment on a post or a reply to a comment depending on
 * its extras: a post under INTENTKEY_key, or a Comment under name. The editor helper stores the
 * OpenId preference before building the activity, so each test picks its user. The success tests
 * wait for the editor to finish. The failure tests check the toast or the next activity shown, and
 * some also check that no add_reply request reached the server or that the editor stays open.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** Write a comment or a reply, with an optional picture. */
public class WriteCommentTest extends AppTest {

    private static EditComentActivity editor(Intent intent, String openId) {
        // The id is written before setup, so the editor sees it from its first lifecycle call.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", openId);
        return Robolectric.buildActivity(EditComentActivity.class, intent).setup().get();
    }

    private static Intent replyTo(Comment comment) {
        // A reply editor gets the Comment being answered as the name extra.
        return new Intent(RuntimeEnvironment.getApplication(), EditComentActivity.class).putExtra("name", comment);
    }

    private static void send(EditComentActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.etComment)).setText(text);
        // SEND is clicked after the text is set, so the editor reads the current EditText
        // contents.
        editor.findViewById(R.id.SEND).performClick();
    }

    @Test
    public void newCommentShowsInThePostsList() throws Exception {
        DymicInfoActivity post = PostDetailTest.open(Posts.post("2"), "wxo_10000005_laoba");
        waitFor("the comments", () -> !PostDetailTest.comments(post).isEmpty());
        // comment_count opens the editor for this post; its intent is kept so the result can be
        // replayed later.
        post.findViewById(R.id.comment_count).performClick();
        Intent write = shadowOf(post).getNextStartedActivity();
        EditComentActivity editor = editor(write, "wxo_10000005_laoba");
        send(editor, "老八来了");
        waitFor("the comment to be sent", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Replays RESULT_OK with no data to the post screen, after which the new comment is
        // expected at the top of its list.
        shadowOf(post).receiveResult(write, Activity.RESULT_OK, null);
        // Comment content comes back Base64-encoded, so it is decoded with Base64.DEFAULT before
        // comparing.
        waitFor("the new comment", () -> "老八来了".equals(new String(Base64.decode(PostDetailTest.comments(post).get(0).content, Base64.DEFAULT))));
    }

    @Test
    public void pictureReplyUploadsThePictureAndSendsItsKey() throws Exception {
        // Comment 1 of post 1 is the one answered; the reply is looked up later with
        // Posts.replies("1", "1").
        Comment comment = Posts.comments("1").stream().filter(c -> c.id.equals("1")).findFirst().get();
        EditComentActivity editor = editor(replyTo(comment), "wxo_10000005_laoba");
        // Tapping pic_iv starts the picker; the test then supplies the picker's result itself
        // instead of running it.
        editor.findViewById(R.id.pic_iv).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());

        File picture = new File(editor.getCacheDir(), "picked.png");
        // The picture's bytes are fetched from the test server first, so the later comparison has
        // a real image to match.
        try (InputStream in = new URL("http://media.example/picked_64x64.png").openStream()) {
            Files.write(picture.toPath(), in.readAllBytes());
        }
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(picture.getPath(), "picked.png", 0, Uri.fromFile(picture)));
        // A picked image under select_result starts the send with no SEND click; the wait on
        // isFinishing shows the reply went out.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        waitFor("the reply to be sent", editor::isFinishing);

        // contentType "1" marks the picture reply, whose content is the address of the uploaded
        // file.
        Comment reply = Posts.replies("1", "1").stream().filter(c -> "1".equals(c.contentType)).findFirst().get();
        assertEquals("wxo_10000005_laoba", reply.user.openId);
        byte[] expected = Files.readAllBytes(picture.toPath());
        // Polls until the uploaded file reads back byte for byte equal to the local picture; any
        // fetch error counts as not yet.
        waitFor("the upload", () -> {
            try (InputStream in = new URL(reply.content).openStream()) {
                return java.util.Arrays.equals(expected, in.readAllBytes());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void refusedCommentOrReplyKeepsTheEditorAndItsText() throws Exception {
        Intent toPost = new Intent(RuntimeEnvironment.getApplication(), EditComentActivity.class).putExtra("INTENTKEY_key", Posts.post("2"));
        // The same check runs for a comment on post 2 and for a reply to the first comment of post
        // 4.
        for (Intent intent : new Intent[]{toPost, replyTo(Posts.comments("4").get(0))}) {
            EditComentActivity editor = editor(intent, "wxo_10000005_laoba");
            // The toast history is reset on each pass, so the second pass cannot match a toast
            // left by the first.
            ShadowToast.reset();
            send(editor, "   "); // only spaces: the backend refuses it (code 0)
            waitFor("the answer", () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(editor.isFinishing());
            assertEquals("   ", ((EditText) editor.findViewById(R.id.etComment)).getText().toString());
        }
    }

    @Test
    public void pictureThatFailsToUploadSendsNoReply() throws Exception {
        // The two upload hosts registered here answer 503, so the picture upload fails.
        server.register(r -> standin.StandInServer.Response.status(503, "upload service down"), "upload.qiniup.com", "up.qiniup.com");
        EditComentActivity editor = editor(replyTo(Posts.comments("4").get(0)), "wxo_10000005_laoba");
        File picture = new File(editor.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(picture.getPath(), "picked.png", 0, Uri.fromFile(picture)));
        editor.findViewById(R.id.pic_iv).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        waitFor("the upload's failure", () -> "发布评论失败".equals(ShadowToast.getTextOfLatestToast()));
        // No request may contain add_reply, and the editor must stay open.
        assertFalse(server.servedRequests().toString().contains("add_reply"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void signedOutGoesToSignInWithoutSending() throws Exception {
        EditComentActivity editor = editor(replyTo(Posts.comments("4").get(0)), "");
        send(editor, "匿名");
        assertEquals(LoginActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The sleep gives any send that might still start time to reach the server before the
        // request log is read.
        Thread.sleep(300);
        assertFalse(server.servedRequests().toString().contains("add_reply"));
    }

    @Test
    public void withoutNetworkSaysSo() throws Exception {
        EditComentActivity editor = editor(replyTo(Posts.comments("4").get(0)), "wxo_10000005_laoba");
        // A null active network leaves the editor offline; the no_network_connection toast is
        // checked at once, with no wait.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(editor, "断网了");
        assertEquals(editor.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
