/*
 * Opens UserFollowActivity as a given user, with a key that selects follows (0) or fans (1), and
 * checks the rows its UserFollowAdapter holds against the test server's users and follow records.
 * Helpers count the adapter's items and find a row's view by position or nickname after idling the
 * main looper. The tests cover unfollowing from a long-press menu, following a fan back, opening a
 * user's works, and an offline start followed by pull-to-refresh and paging once the network
 * returns.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.UserFollowAdapter;
import com.pridatra.npc.egpullhair.model.FollowRecord;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Follows and fans lists as the "mine" screen opens them. */
public class FollowsTest extends AppTest {

    private static UserFollowActivity open(String openId, int key) {
        // The same id is stored as the preference OpenId and passed as the listed user, so the
        // viewer and the listed user are the same.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("OpenId", openId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFollowActivity.class)
                .putExtra("OpenId", openId).putExtra("INTENTKEY_key", key).putExtra("name", true);
        return Robolectric.buildActivity(UserFollowActivity.class, intent).setup().get();
    }

    private static RecyclerView list(UserFollowActivity screen) {
        return screen.findViewById(R.id.recyclerview);
    }

    private static int rows(UserFollowActivity screen) {
        // Counts adapter items, not laid-out children, so rows off screen count too.
        return ((UserFollowAdapter) list(screen).getAdapter()).getItems().size();
    }

    private static View row(UserFollowActivity screen, int position) {
        // Idles first so pending layout has run; otherwise findViewHolderForAdapterPosition can
        // return null for a freshly bound row.
        shadowOf(Looper.getMainLooper()).idle();
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void unfollowFromTheRowMenuRemovesTheRow() {
        UserFollowActivity screen = open("wxo_10000004_tuzi", 0);
        waitFor("the follows", () -> rows(screen) == 2);
        assertEquals("关注", screen.getSupportActionBar().getTitle());
        // Row 0 must be 熊猫头, the row the menu removes, leaving 小鹿 in its place.
        View first = row(screen, 0);
        assertEquals("熊猫头", ((TextView) first.findViewById(R.id.nickname_id)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.time_id_tv).getVisibility());

        // The long press opens a platform AlertDialog menu whose item 0 unfollows.
        first.findViewById(R.id.item_view).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        waitFor("the row to go", () -> rows(screen) == 1);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小鹿", ((TextView) row(screen, 0).findViewById(R.id.nickname_id)).getText().toString());
    }

    /** The row of the user with that nickname (the lists are newest first, so positions move). */
    private static View row(UserFollowActivity screen, String nickname) {
        List<FollowRecord> items = ((UserFollowAdapter) list(screen).getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (nickname.equals(items.get(i).user.nickname)) {
                // Delegates to the position lookup, which idles before reading the view holder.
                return row(screen, i);
            }
        }
        throw new AssertionError("no row for " + nickname);
    }

    @Test
    public void followBackMarksTheFanRow() {
        UserFollowActivity screen = open("wxo_10000001_xiaolu", 1);
        // At least three fans, with no exact count, so rows are found by nickname instead of
        // position.
        waitFor("the fans", () -> rows(screen) >= 3);
        assertEquals("粉丝", screen.getSupportActionBar().getTitle());
        // 蘑菇君 already follows back, so its button reads 互关; 兔子不吃草 reads 关注 until followed.
        assertEquals("互关", ((TextView) row(screen, "蘑菇君").findViewById(R.id.follow_id)).getText().toString());
        TextView tuzi = row(screen, "兔子不吃草").findViewById(R.id.follow_id);
        assertEquals("关注", tuzi.getText().toString());
        assertEquals(View.VISIBLE, tuzi.getVisibility());
        tuzi.performClick();
        // The row is looked up again on each check, since the adapter may rebind or reorder it
        // after the follow.
        waitFor("the follow back", () -> "互关".equals(((TextView) row(screen, "兔子不吃草").findViewById(R.id.follow_id)).getText().toString()));
    }

    @Test
    public void rowOpensThatUsersWorks() {
        UserFollowActivity screen = open("wxo_10000003_mogu", 0);
        waitFor("the follows", () -> rows(screen) > 0);
        row(screen, 0).findViewById(R.id.item_view).performClick();
        Intent works = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserWorksActivity.class.getName(), works.getComponent().getClassName());
        // The works screen receives the clicked user's OpenId under INTENTKEY_key.
        assertEquals("wxo_10000001_xiaolu", works.getStringExtra("INTENTKEY_key"));
    }

    /** A finger pulls the list down and lets go; the header runs its course. */
    private static void pull(UserFollowActivity screen) {
        View layout = screen.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 100, a small move to 150, a long drag to 900 and release: a long downward pull
        // at x 200.
        float[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (float[] m : moves) {
            // obtain takes down time, event time, action, x, y and meta state; all events share
            // one time.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 200, m[1], 0));
        }
        // Two seconds of looper time let the header's animation and its refresh callbacks run to
        // the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void openedOfflineThenRefreshedAndScrolledOnline() throws Exception {
        for (int i = 0; i < 21; i++) { // 24 fans: more than a page
            // Each fan is first created as a user on the test server, then made to follow the
            // screen's user.
            Posts.send("http://api.service.example//egpull/user_load.php?", "openId=fan" + i + "&nickname=fan" + i);
            Posts.send("http://app.example//egpull/add_follow.php?", "f_Id=fan" + i + "&t_Id=wxo_10000001_xiaolu");
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the screen open as offline, showing the empty view.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserFollowActivity screen = open("wxo_10000001_xiaolu", 1);
        View empty = screen.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        pull(screen);
        // The list is shifted down while pulled; a translationY back at 0 shows it returned even
        // with no network.
        assertEquals(0f, list(screen).getTranslationY(), 0f); // the refresh ends

        shadowOf(cm).setActiveNetworkInfo(online);
        pull(screen);
        // The first online page holds 20 of the 24 fans, and the empty view hides once rows exist.
        waitFor("the fans", () -> rows(screen) == 20);
        assertEquals(View.GONE, empty.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(null);
        // Scrolls far past the end so the last row is reached; scrollListener is then called
        // directly with SCROLL_STATE_IDLE.
        list(screen).scrollBy(0, 100000);
        screen.scrollListener.onScrollStateChanged(list(screen), RecyclerView.SCROLL_STATE_IDLE); // at the end, offline
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.scrollListener.onScrollStateChanged(list(screen), RecyclerView.SCROLL_STATE_IDLE); // again, online
        // The offline attempt must not stop the next one: online, the remaining 4 fans load,
        // giving 24.
        waitFor("the next fans", () -> rows(screen) == 24);
    }
}
