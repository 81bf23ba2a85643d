/*
 * Drives the home screen's feed pages under Robolectric: open seeds preferences and builds
 * HomeActivity, tab returns the view of the ResHomeFragment child whose NavItem has a given type,
 * and first and row locate a post and its bound row in that page's list. One test walks the
 * recommended tab through media rows, the image viewer, load-more and pull-to-refresh. The other
 * checks the signed-out follow tab and that rebuilding the home view keeps its tab count. pull is
 * shared with the other tab tests, which call it on their own refresh layouts.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.DymicInfoAdapter;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.model.ImageResource;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.HomeActivity;
import com.pridatra.npc.egpullhair.ui.ScaleImageActivity;
import com.pridatra.npc.egpullhair.view.NpcVideoItemView;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home feed, one DynamicFragment per tab of ResHomeFragment. */
public class HomeFeedTest extends AppTest {

    private HomeActivity home;

    /**
     * The ads flag sets the tab count the tests expect: five tabs with true, four with false.
     */
    private void open(boolean ads) {
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putInt("APP_LOAD_MARK", 1);
        prefs.putBoolean("adview_tag", ads);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private View tab(int type) {
        // Found by the tag equal to its simple class name; every child fragment must carry a
        // NavItem under "value", or the cast or lookup throws.
        Fragment resHome = home.getSupportFragmentManager().findFragmentByTag(ResHomeFragment.class.getSimpleName());
        for (Fragment f : resHome.getChildFragmentManager().getFragments()) {
            if (((NavItem) f.getArguments().getSerializable("value")).type == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    private static int first(List<VideoInfo> posts, String type) {
        // Compares with equals on the post's type, so a post with a null type throws before a
        // later match is reached.
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).type.equals(type)) {
                return i;
            }
        }
        throw new AssertionError("no post of type " + type);
    }

    /** The row of post i, scrolled into view; its title is the post's Base64 title decoded. */
    private static View row(RecyclerView list, int i) {
        // Scrolling first makes the list bind the row, since findViewHolderForAdapterPosition
        // gives null for a position with no bound holder.
        list.scrollToPosition(i);
        waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        // new String(byte[]) decodes with the platform default charset, so the shown title must
        // match the decoded bytes in that charset.
        String title = new String(android.util.Base64.decode(((DymicInfoAdapter) list.getAdapter()).getData().get(i).title, android.util.Base64.DEFAULT));
        assertEquals(title, ((TextView) row.findViewById(R.id.dymic_title)).getText().toString());
        return row;
    }

    /** A finger dragging the list down from its top. */
    static void pull(View layout) {
        // DOWN at y=10, then nine MOVEs at y=60, 140, ... 700 timed t+y, then UP at y=700 at
        // t+800, all at the horizontal middle: a 690-pixel downward drag.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 700; y += 80) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recommendedListsPostsOpensImagesPagesAndRefreshes() {
        open(true);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        View page = tab(-1);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // posts is read once, so the waits below see new pages only if the adapter keeps changing
        // this same list object.
        List<VideoInfo> posts = ((DymicInfoAdapter) list.getAdapter()).getData();
        waitFor("the first page", () -> posts.size() == 20);
        View video = row(list, first(posts, "2"));
        assertTrue(((ViewGroup) video.findViewById(R.id.mediabox)).getChildAt(0) instanceof NpcVideoItemView);
        assertEquals(View.GONE, row(list, first(posts, "0")).findViewById(R.id.mediabox).getVisibility());

        int at = first(posts, "1");
        List<ImageResource> images = posts.get(at).resInfos.arrlist;
        GridView grid = (GridView) ((ViewGroup) row(list, at).findViewById(R.id.mediabox)).getChildAt(0);
        waitFor("the grid", () -> grid.getChildCount() == images.size());
        grid.getChildAt(images.size() - 1).findViewById(R.id.card_view).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the tapped index under "from" and the whole path list under "name", so
        // the entry at that index must be the tapped image's path.
        assertEquals(images.size() - 1, viewer.getIntExtra("from", -1));
        assertEquals(images.get(images.size() - 1).imgPath,
                ((List<ImagePath>) viewer.getSerializableExtra("name")).get(images.size() - 1).path);

        waitFor("the next page", () -> {
            // A smooth scroll starts only while the list is idle, so repeated checks don't restart
            // a running scroll; reaching the end loads the next page.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return posts.size() > 20;
        });

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(page.findViewById(R.id.smartRefreshLayout));
        // The refresh replaces the data with one first page, so the size falls from over twenty
        // back to exactly twenty.
        waitFor("the refresh", () -> posts.size() == 20);
    }

    @Test
    public void followTabSignedOutShowsTheServersMessageOnAnEmptyList() {
        open(false);
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        View page = tab(-2);
        // Signed out, the follow tab's reply carries a message shown as a toast, and the empty
        // list then shows its error view.
        waitFor("the reply", () -> "登录后才能看到关注的人的动态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorMessage).getVisibility());

        // the home page's view made again (as on a return from the back stack) keeps its four tabs
        Fragment resHome = home.getSupportFragmentManager().findFragmentByTag(ResHomeFragment.class.getSimpleName());
        // commitNow runs each step at once, so the view is destroyed and created again before the
        // tab count is read.
        home.getSupportFragmentManager().beginTransaction().detach(resHome).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(resHome).commitNow();
        assertEquals(4, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
    }
}
