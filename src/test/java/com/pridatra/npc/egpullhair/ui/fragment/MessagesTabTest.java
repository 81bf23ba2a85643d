/*
 * Tests the messages tab: openMessages builds HomeActivity, switches to the messages tab and
 * returns the MessageFragment's view, and notification inserts rows straight into the local
 * Messages table before the tab opens. Inside, a ViewPager shows notifications at page 0 and the
 * user's comments at page 1, which depend on the OpenId preference. The tests check ordering and
 * long-press delete of notifications, the signed-out and signed-in comment pages, and offline
 * refresh and load-more, seeding comments through the backend's add-comment request.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.DymicInfoActivity;
import com.pridatra.npc.egpullhair.ui.HomeActivity;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/** The messages tab, notifications from the local table and the user's own comments. */
public class MessagesTabTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    private View openMessages() {
        PrefsHelper.getInstance(app).putInt("APP_LOAD_MARK", 1);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its simple class name as tag; the idle before lets the tab
        // switch commit so the fragment exists.
        return home.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName()).getView();
    }

    private void notification(String id, String title, String time) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("type", "0");
        row.put("title", title);
        row.put("message", "消息内容" + id);
        // The list is ordered by this time text; the test gives the second row the later time.
        row.put("time", time);
        DatabaseHelper.getInstance(app).insertRow(row, "Messages");
    }

    @Test
    public void notificationsNewestFirstAndALongPressDeletes() {
        notification("1", "欢迎使用", "2020-11-01 10:00");
        notification("2", "新的粉丝", "2020-11-02 10:00");
        RecyclerView list = openMessages().findViewById(R.id.rv_messages);
        waitFor("the rows", () -> list.getChildCount() == 2);
        // The row with the later time comes first: its title is the first child of the list's
        // first row.
        assertEquals("新的粉丝", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());

        list.getChildAt(0).performLongClick();
        // The long press opens an AlertDialog list; item 0 removes the row from both the adapter
        // and the table, as the two checks after it show.
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, DatabaseHelper.getInstance(app).readMessages(
                DatabaseHelper.getInstance(app).rawQuery("select * from Messages", null)).size());
    }

    @Test
    public void myCommentsOpenTheirPostAndNeedSigningIn() {
        // Opened with no OpenId set, so the comments page shows its signed-out state.
        View signedOut = openMessages();
        ((ViewPager) signedOut.findViewById(R.id.ViewPagerMsg)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = signedOut.findViewById(R.id.emptyView);
        assertEquals("未登录", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        View signedOutList = signedOut.findViewById(R.id.recycleView);
        // Pull-to-refresh without a sign-in still has to end, putting the list back at zero
        // translation.
        HomeFeedTest.pull((View) signedOutList.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the refresh header goes back", 0f, signedOutList.getTranslationY(), 0f);

        PrefsHelper.getInstance(app).putString("OpenId", "wxo_10000001_xiaolu");
        // A new HomeActivity is built so the tab reads the OpenId just stored.
        View page = openMessages();
        RecyclerView list = page.findViewById(R.id.recycleView);
        waitFor("the comments", () -> list.getChildCount() >= 2);
        assertEquals("a reply, newest first", "谢谢喜欢", ((TextView) list.getChildAt(list.getChildCount() - 3).findViewById(R.id.msg)).getText().toString());
        // Clicking a comment's event view opens the post it belongs to, passed as a VideoInfo
        // extra.
        list.getChildAt(list.getChildCount() - 2).findViewById(R.id.event_view).performClick();
        waitFor("the post", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(DymicInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", ((VideoInfo) post.getSerializableExtra("intentkey_value")).videoid);
    }

    @Test
    public void myCommentsOfflineRefreshEndsItsSpinnerAndOfflineLoadMoreSkipsNoPage() throws Exception {
        for (int i = 0; i < 20; i++) {
            // The text is sent as Base64 of its UTF-8 bytes, then URL-encoded because Base64 can
            // contain +, / and =, which have meaning in a query.
            String text = Base64.getEncoder().encodeToString(("评论" + i).getBytes("UTF-8"));
            new URL("http://app.example/egpull/add_comment.php?from_uid=wxo_10000001_xiaolu&topic_id=1&content="
                    + URLEncoder.encode(text, "UTF-8")).openStream().close();
        }
        PrefsHelper.getInstance(app).putString("OpenId", "wxo_10000001_xiaolu");
        View page = openMessages();
        ((ViewPager) page.findViewById(R.id.ViewPagerMsg)).setCurrentItem(1);
        RecyclerView list = page.findViewById(R.id.recycleView);
        List<?> comments = ((com.pridatra.npc.egpullhair.adapter.UserCommentAdapter) list.getAdapter()).getData();
        waitFor("the first page", () -> comments.size() == 20 && list.getChildCount() > 0);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // As in the hot tab test, a null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        HomeFeedTest.pull((View) list.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("the refresh header goes back", 0f, list.getTranslationY(), 0f);
        HotTabTest.scrollToEnd(list);
        assertFalse(list.canScrollVertically(1));

        shadowOf(cm).setActiveNetworkInfo(online);
        HotTabTest.scrollToEnd(list);
        // Twenty seeded comments fill the first page; the wait expects exactly twenty-two in all
        // once the second page arrives.
        waitFor("the second page", () -> comments.size() == 22);
    }
}
