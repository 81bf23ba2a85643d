/*
 * Opens the post detail screen with a post fetched through Posts and passed in the intent, then
 * checks what the screen shows and where its taps lead. Small helpers read text views, the comment
 * adapter's items and one laid-out comment row, and the class of the next started activity. The
 * tests cover likes and boos counted once, following rules per viewer, the WeChat share card, a
 * title not in Base64, a share whose picture fails, and loading more comments on scroll. The
 * viewer's OpenId goes into prefs before each launch.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.CommentAdapter;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.view.NpcVideoItemView;
import com.solmelix.uitl.PrefsHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A post's detail screen as the feeds open it. */
public class PostDetailTest extends AppTest {

    /**
     * The viewer is stored first because the screen reads OpenId during setup; an empty viewer
     * acts as a visitor who is not signed in, as the follow test shows by landing on sign-in.
     */
    static DymicInfoActivity open(VideoInfo post, String viewer) {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DymicInfoActivity.class).putExtra("intentkey_value", post);
        return Robolectric.buildActivity(DymicInfoActivity.class, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static List<Comment> comments(DymicInfoActivity screen) {
        return ((CommentAdapter) ((RecyclerView) screen.findViewById(R.id.myrecyclerview)).getAdapter()).getItems();
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so the row is
     * scrolled into view and the looper idled before its holder is read.
     */
    private static View commentRow(DymicInfoActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.myrecyclerview);
        list.scrollToPosition(position); // the list scrolls within the screen
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the next
     * start after the one before; one call per click keeps them paired.
     */
    private static String nextScreen(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsThePostItsImagesAndComments() throws Exception {
        VideoInfo post = Posts.post("1");
        DymicInfoActivity screen = open(post, "wxo_10000005_laoba");
        assertEquals("今天也要开心呀", text(screen, R.id.content));
        assertEquals("小鹿", text(screen, R.id.nickname));
        // The two trailing spaces are part of the text the screen writes into the time view.
        assertEquals("搞笑  ", text(screen, R.id.time));
        assertEquals(String.valueOf(post.msgNum), text(screen, R.id.comment_count));
        assertEquals(post.good, text(screen, R.id.good_count));

        // The image grid is the media box's first child; clicking the card in a freshly built
        // first cell opens the image viewer with the post's image list.
        GridView images = (GridView) ((LinearLayout) screen.findViewById(R.id.mediabox)).getChildAt(0);
        images.getAdapter().getView(0, null, images).findViewById(R.id.card_view).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://media.example/post/1_1.jpg", ((List<ImagePath>) viewer.getSerializableExtra("name")).get(0).path);

        // Comments arrive after the screen appears, so the test waits for at least three before
        // reading the third, which has id 1.
        waitFor("the comments", () -> comments(screen).size() >= 3);
        assertEquals("1", comments(screen).get(2).id);
        View row = commentRow(screen, 2);
        assertEquals("2回复", ((TextView) row.findViewById(R.id.reply_count)).getText().toString());
        row.findViewById(R.id.reply_count).performClick();
        assertEquals(ReplyCommentActivity.class.getName(), nextScreen(screen));
        row.findViewById(R.id.add_comment).performClick();
        assertEquals(EditComentActivity.class.getName(), nextScreen(screen));
        row.findViewById(R.id.user_all_works).performClick();
        assertEquals(UserWorksActivity.class.getName(), nextScreen(screen));
        // Tapping the comment count opens the comment editor too, the same as the row's add
        // button.
        screen.findViewById(R.id.comment_count).performClick();
        assertEquals(EditComentActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void videoPostShowsItsPlayer() throws Exception {
        // Post 4 carries a video, so the media box holds a video item view instead of an image
        // grid.
        DymicInfoActivity screen = open(Posts.post("4"), "");
        LinearLayout media = screen.findViewById(R.id.mediabox);
        assertEquals(NpcVideoItemView.class, media.getChildAt(0).getClass());
    }

    @Test
    public void likeAndBooCountOnce() throws Exception {
        VideoInfo post = Posts.post("2");
        DymicInfoActivity screen = open(post, "");
        screen.findViewById(R.id.good_box).performClick();
        // The like count must be exactly the post's own value plus one; a second tap is answered
        // only with a toast, and the boo box follows the same rule.
        waitFor("the like", () -> text(screen, R.id.good_count).equals(String.valueOf(Integer.parseInt(post.good) + 1)));
        screen.findViewById(R.id.good_box).performClick();
        assertEquals("重复点赞无效", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bad_box).performClick();
        waitFor("the boo", () -> text(screen, R.id.bad_count).equals(String.valueOf(Integer.parseInt(post.bad) + 1)));
        screen.findViewById(R.id.bad_box).performClick();
        assertEquals("重复嘘无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followTheAuthor() throws Exception {
        // Three viewers in turn: nobody signed in is sent to sign in, the author's own OpenId gets
        // a toast, and another user sees the button change once the request returns.
        DymicInfoActivity screen = open(Posts.post("5"), "");
        View follow = screen.findViewById(R.id.text_follow);
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(screen));

        // No relaunch is needed, because each click reads OpenId from prefs again.
        PrefsHelper.getInstance(screen).putString("OpenId", "wxo_10000005_laoba");
        follow.performClick();
        assertEquals("自己不能关注自己", ShadowToast.getTextOfLatestToast());

        PrefsHelper.getInstance(screen).putString("OpenId", "wxo_10000002_panda");
        follow.performClick();
        waitFor("the follow", () -> text(screen, R.id.text_follow).equals("已关注"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG compression: WeChat takes a card thumbnail up to 128 KB
    public void shareSendsAMiniProgramCardToWeChat() throws Exception {
        // WeChat is set up as its SDK looks for it before the screen opens, so the share button
        // can reach it.
        Posts.installWeChat();
        DymicInfoActivity screen = open(Posts.post("1"), "");
        screen.findViewById(R.id.share_box).performClick();
        // The share finishes asynchronously, so the test waits until an activity start is queued
        // on the application.
        waitFor("the card", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", card.getComponent().getPackageName());
        // The request is rebuilt from the intent extras to read what the screen put in the
        // message.
        SendMessageToWX.Req req = new SendMessageToWX.Req(card.getExtras());
        WXMiniProgramObject mini = (WXMiniProgramObject) req.message.mediaObject;
        assertTrue(mini.userName.startsWith("YOUR_MINI_PROGRAM_ID"));
        // The path is checked at both ends, so the post's id 1 must come last as pid=1.
        assertTrue(mini.path, mini.path.startsWith("/pages/zuoweninfo/zuoweninfo") && mini.path.endsWith("?pid=1"));
        assertEquals("今天也要开心呀", req.message.title);
    }

    @Test
    public void plainTextTitleShowsAsWritten() throws Exception {
        VideoInfo post = Posts.post("2");
        post.title = "hello"; // a title not in Base64, as a client that does not encode it may leave it
        assertEquals("hello", text(open(post, ""), R.id.content));
    }

    @Test
    public void shareWhosePictureFailsToLoadEndsTheWait() throws Exception {
        VideoInfo post = Posts.post("1");
        // The first picture now points at a file the server answers with 404, so the share's
        // picture load fails.
        post.resInfos.arrlist.get(0).imgPath = "http://media.example/post/gone.jpg";
        server.register(r -> standin.StandInServer.Response.status(404, "no such file"), "media.example"); // the picture is gone
        DymicInfoActivity screen = open(post, "");
        // Waiting here also keeps the comment load's own dialog from being the one read after the
        // share click.
        waitFor("the comments", () -> !comments(screen).isEmpty()); // their load ends its own wait
        screen.findViewById(R.id.share_box).performClick();
        // The share shows its wait dialog at once; the test checks that it closes even though the
        // picture never arrives.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor("the wait to end", () -> !wait.isShowing());
    }

    @Test
    public void moreCommentsLoadOnScrollingToTheEnd() throws Exception {
        // Twenty-two comments are more than a first page of 20, so a second page holding the last
        // 2 is needed.
        for (int i = 0; i < 22; i++) {
            Posts.send("http://app.backend.example//egpull/add_comment.php?", "topic_id=8&from_uid=wxo_10000002_panda&content_type=0&content="
                    + Posts.base64("评论" + i));
        }
        DymicInfoActivity screen = open(Posts.post("8"), "");
        waitFor("the first page", () -> comments(screen).size() == 20);
        RecyclerView list = screen.findViewById(R.id.myrecyclerview);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The first fling reaches the end while offline, so that attempt cannot load; the later
        // idle call, made online, must still fetch the next page.
        shadowOf(cm).setActiveNetworkInfo(null);
        list.fling(0, 20000); // the screen is flicked up to its end, offline
        waitFor("the fling", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The scroll listener is called by hand to report the idle state at the end once more,
        // this time online.
        screen.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE); // the finger lifts again, online
        waitFor("the next page", () -> comments(screen).size() == 22);
        list.fling(0, 20000);
        // The last row, at position 21, only gets a holder once the list has scrolled down to it.
        waitFor("the last comment", () -> list.findViewHolderForAdapterPosition(21) != null);
    }
}
