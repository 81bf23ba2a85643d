/*
 * Tests the hot tab: openHot builds HomeActivity and switches to the hot tab, and tap moves the
 * banner's pager to a page, clicks it and returns the Intent it started. hotUsersFirstPage seeds
 * extra users through plain HTTP requests before opening the list. The tests check each banner
 * target, paging of the hot user list, and that an offline refresh or load-more leaves the list
 * working once the network returns. scrollToEnd is shared with the messages tab test.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.DymicInfoActivity;
import com.pridatra.npc.egpullhair.ui.HomeActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;
import com.pridatra.npc.egpullhair.ui.WelComeActivity;
import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.view.ConvenientBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The hot tab's banner and its list of hot users. */
public class HotTabTest extends AppTest {

    private HomeActivity home;

    private HomeActivity openHot() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("APP_LOAD_MARK", 1);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper after the click runs the tab switch and posted work, so the hot
        // tab's views exist when the caller looks them up.
        home.findViewById(R.id.tab_hot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps the banner page at index and returns what it started. */
    private Intent tap(ConvenientBanner banner, int index) {
        // The pager keeps neighbouring pages as children too, so the page to click is found by
        // matching its title against the banner data, not by child index.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // false jumps without animation; the idle that follows lets the pager lay out the chosen
        // page.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        String title = ((com.pridatra.npc.egpullhair.model.NavigationItem) banner.getdata().get(index)).title;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                assertTrue(pager.getChildAt(i).isShown());
                pager.getChildAt(i).performClick();
            }
        }
        // peek leaves the Intent in place for the wait; getNextStartedActivity then removes it, so
        // the next tap waits for its own Intent and not this one.
        waitFor("what page " + index + " opens", () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void bannerItemsOpenTheirTargetsAndTheReplyIsCached() {
        ConvenientBanner banner = openHot().findViewById(R.id.convenientBanner);
        waitFor("the banner", () -> banner.getdata().size() == 5);
        assertTrue(CacheUtil.hasCache(home, "http://api.service.example//egpull/getNavigationData.php"));

        Intent web = tap(banner, 0);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.example/web/about_egpull_rule.html", web.getStringExtra("intenturlkey"));
        Intent post = tap(banner, 1);
        assertEquals(DymicInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", ((VideoInfo) post.getSerializableExtra("intentkey_value")).videoid);
        Intent works = tap(banner, 2);
        assertEquals(UserWorksActivity.class.getName(), works.getComponent().getClassName());
        assertEquals("wxo_10000001_xiaolu", works.getStringExtra("INTENTKEY_key"));
        Intent link = tap(banner, 3);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/mobile", link.getDataString());
        assertEquals(WelComeActivity.class.getName(), tap(banner, 4).getComponent().getClassName());
    }

    /** Sixteen more users fill a first page of twenty, which the hot tab shows. */
    private RecyclerView hotUsersFirstPage() throws Exception {
        for (int i = 0; i < 16; i++) {
            // Each request is made only for its effect on the backend; the response is closed
            // unread.
            new URL("http://app.example/egpull/user_load.php?openId=wxo_extra_" + i).openStream().close();
        }
        RecyclerView list = openHot().findViewById(R.id.lay_source_list);
        List<?> users = ((com.pridatra.npc.egpullhair.adapter.HotUserAdapter) list.getAdapter()).getData();
        // Both conditions matter: the data holds twenty users and the list has laid out a row the
        // caller can read.
        waitFor("the first page", () -> users.size() == 20 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void hotUsersComeInPagesOfTwenty() throws Exception {
        RecyclerView list = hotUsersFirstPage();
        List<?> users = ((com.pridatra.npc.egpullhair.adapter.HotUserAdapter) list.getAdapter()).getData();
        assertEquals("粉丝 " + ((VideoInfo) users.get(0)).fanNum, ((TextView) list.getChildAt(0).findViewById(R.id.time_id_tv)).getText().toString());

        waitFor("the next page", () -> {
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return users.size() > 20;
        });
        // Counts the hot user page requests so far; scrolling top and bottom again must not add
        // one, since the second page held fewer than twenty.
        long pages = server.servedRequests().stream().filter(r -> r.endsWith("getHotUserData.php")).count();
        list.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no page after a short one", pages, server.servedRequests().stream().filter(r -> r.endsWith("getHotUserData.php")).count());

        list.getChildAt(0).findViewById(R.id.item_view).performClick();
        assertEquals(UserWorksActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls the list from its top down to its last row and lets it settle. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // idleFor advances the looper clock three seconds so the smooth scroll finishes and any
        // load-more it triggers runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void offlineRefreshEndsItsSpinnerAndOfflineLoadMoreSkipsNoPage() throws Exception {
        RecyclerView list = hotUsersFirstPage();
        List<?> users = ((com.pridatra.npc.egpullhair.adapter.HotUserAdapter) list.getAdapter()).getData();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept for restoring later; a null active network makes the app see
        // no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        View content = (View) list.getParent();
        // The list's parent is the content that moves with the refresh header, and that content's
        // parent is the layout that takes the drag.
        HomeFeedTest.pull((View) content.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With no network the refresh must still end, so after two seconds the content's
        // translation is back to zero.
        assertEquals("the refresh header goes back", 0f, content.getTranslationY(), 0f);
        scrollToEnd(list);
        // At the end with no network, nothing must remain below the last row to scroll to.
        assertFalse(list.canScrollVertically(1));

        shadowOf(cm).setActiveNetworkInfo(online);
        scrollToEnd(list);
        // Online again, scrolling to the end must still fetch the second page, so the failed
        // attempt did not use it up.
        waitFor("the second page", () -> users.size() > 20);
    }
}
