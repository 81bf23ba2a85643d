/*
 * Drives ReplyCommentActivity with a Comment taken from Posts.comments and passed under
 * "INTENTKEY_key". The first test checks the header labels, the comment row at position 0 and the
 * first reply at position 1, and the intents that a reply row and the reply button start. The
 * second shows that a content which is not Base64 is displayed unchanged. The third posts 21
 * replies so a first page fills, then fires the scroll listener offline and online and expects
 * another page.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.Comment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A comment's replies, replying to it, opening a replier's page. */
public class RepliesTest extends AppTest {

    @Test
    public void repliesOfACommentAndTheirLinks() throws Exception {
        // Picks the comment with id "1" from topic "1"; get() throws if it is absent, so a changed
        // fixture fails here rather than later.
        Comment comment = Posts.comments("1").stream().filter(c -> c.id.equals("1")).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyCommentActivity.class).putExtra("INTENTKEY_key", comment);
        ReplyCommentActivity screen = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
        assertEquals(comment.replynum + "条回复", PostDetailTest.text(screen, R.id.comment_num));
        assertEquals("回复  熊猫头", PostDetailTest.text(screen, R.id.tv_publish_normal));
        RecyclerView list = screen.findViewById(R.id.list);
        // Replies load after setup, so the count is polled; position 0 is the comment itself and
        // position 1 the first reply, as the checks below read them.
        waitFor("the replies", () -> list.getAdapter().getItemCount() >= 3);

        // A row has no view holder until the list is laid out with it on screen, and
        // findViewHolderForAdapterPosition returns null otherwise, so each position is shown
        // first.
        Screens.show(list, 0);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("太好笑了哈哈哈", ((TextView) header.findViewById(R.id.comment_text)).getText().toString());
        Screens.show(list, 1);
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("小鹿", ((TextView) first.findViewById(R.id.textView5)).getText().toString());
        assertEquals("谢谢喜欢", ((TextView) first.findViewById(R.id.textView6)).getText().toString());

        // Tapping the replier's area starts that user's works page, with the replier's id as the
        // extra.
        first.findViewById(R.id.relativeLayout).performClick();
        Intent works = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserWorksActivity.class.getName(), works.getComponent().getClassName());
        assertEquals("wxo_10000001_xiaolu", works.getStringExtra("INTENTKEY_key"));

        // The publish button opens the editor with the same comment (id "1") under the "name"
        // extra, so the new reply attaches to it.
        screen.findViewById(R.id.tv_publish_normal).performClick();
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditComentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("1", ((Comment) reply.getSerializableExtra("name")).id);
    }

    @Test
    public void plainTextCommentShowsAsWritten() throws Exception {
        Comment comment = Posts.comments("1").stream().filter(c -> c.id.equals("1")).findFirst().get();
        // The header row is expected to show this raw string back, not a decoded or empty one.
        comment.content = "hello"; // text not in Base64, as a client that does not encode it may leave it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyCommentActivity.class).putExtra("INTENTKEY_key", comment);
        RecyclerView list = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get().findViewById(R.id.list);
        Screens.show(list, 0);
        assertEquals("hello", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void moreRepliesLoadOnScrollingToTheEnd() throws Exception {
        // The replies posted next attach to this comment's id in topic 4.
        Comment comment = Posts.comments("4").get(0);
        // 21 replies give the list enough items for the wait below, which expects at least 21, and
        // leave a further page to fetch.
        for (int i = 0; i < 21; i++) {
            // Each content goes through Posts.base64, the same form the first test's comments are
            // read in.
            Posts.send("http://app.backend.example//egpull/add_reply.php?", "topic_id=4&comment_id=" + comment.id
                    + "&from_uid=wxo_10000003_mogu&to_uid=wxo_10000005_laoba&content_type=0&content=" + Posts.base64("第" + i + "条"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyCommentActivity.class).putExtra("INTENTKEY_key", comment);
        ReplyCommentActivity screen = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor("the first page", () -> list.getAdapter().getItemCount() >= 21);
        // Recorded so the last wait can tell that a new page was appended.
        int firstPage = list.getAdapter().getItemCount();
        Screens.show(list, 0);
        list.scrollBy(0, 100000); // to the end (the listener sees the downward scroll)
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The original NetworkInfo is kept so it can be restored after the offline idle event.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE); // the finger lifts, offline
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE); // and again, online
        // Only the online idle event can grow the list past firstPage, so the offline one must not
        // have ended the paging.
        waitFor("the next page", () -> list.getAdapter().getItemCount() > firstPage);
    }
}
