/*
 * Hosts a VipFragment through Screens.host and checks when its pack list comes from CacheUtil and
 * when from the server. It seeds the cache and the last-asked time in PrefsHelper, then counts the
 * type-list requests the test server has served. Afterwards it cuts the network through the
 * ConnectivityManager shadow, presses the load-more footer, and records each later request's page
 * parameter through edit to see that the page is asked for once the network returns.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One type's packs (VipFragment, reachable only by name): five minutes from the cache, then asked again. */
public class EmojiTypeListTest extends AppTest {

    /**
     * Cache key for this type's first page; CACHED is stored under it.
     */
    static final String CACHE_KEY = "http://api.service.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type0";
    /**
     * PrefsHelper key holding when this type was last fetched; the test sets it to now or to six
     * minutes back.
     */
    static final String LAST_ASKED = EmojeFragment.class.getName() + "_Http_0http://www.jokeji.cn/list29_";
    static final String CACHED = "{\"J_return\":true,\"J_data\":[{\"id\":\"1\",\"name\":\"熊猫头摊手\"},{\"id\":\"2\",\"name\":\"熊猫头震惊\"}]}";

    /**
     * Counts served requests whose path ends in the type-list endpoint; taken before and after to
     * see whether the fragment asked.
     */
    int asked() {
        return (int) server.servedRequests().stream().filter(r -> r.endsWith("/getegpullTypeEmoje.php")).count();
    }

    @Test
    public void freshCacheIsShownStaleCacheIsAskedAgain() {
        CacheUtil.saveCache(RuntimeEnvironment.getApplication(), CACHED, CACHE_KEY);
        // A time of now keeps the cache fresh, so the two cached packs show at once and no request
        // is counted.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putLong(LAST_ASKED, System.currentTimeMillis());
        int before = asked();
        AppCompatActivity host = Screens.host(new VipFragment());
        ListView packs = host.findViewById(R.id.listview);
        assertEquals(2, EmojiPackBrowserTest.rows(packs));
        // Header count plus 1 is the second data row, the second cached item.
        assertEquals("熊猫头震惊", ((ContentItem) packs.getItemAtPosition(packs.getHeaderViewsCount() + 1)).name);
        assertEquals(before, asked());

        // Six minutes back is past the five-minute window, so the next fragment asks the server
        // exactly once.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putLong(LAST_ASKED, System.currentTimeMillis() - 6 * 60 * 1000);
        AppCompatActivity again = Screens.host(new VipFragment());
        waitFor("the type's packs asked again", () -> asked() == before + 1);
        // the server has no packs of this type: its (empty) first page replaces the cached one
        ListView fresh = again.findViewById(R.id.listview);
        waitFor("the answer", () -> EmojiPackBrowserTest.rows(fresh) == 0);

        // the next page, asked for without a network, is asked for again once the network is back
        List<String> pages = new CopyOnWriteArrayList<>();
        // Records the page parameter of each type-list request and passes the server's answer
        // through unchanged.
        edit("api.service.example", (r, answer) -> {
            if (r.path.endsWith("/getegpullTypeEmoje.php")) {
                pages.add(r.param("page"));
            }
            return answer;
        });
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        EmojiPackBrowserTest.loadMore(packs);
        // Idling lets the offline press finish before the network comes back.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(net).setActiveNetworkInfo(online);
        EmojiPackBrowserTest.loadMore(packs);
        waitFor("the next page", () -> !pages.isEmpty());
        // Exactly one recorded request, carrying page 1, so the offline press must have sent
        // nothing.
        assertEquals("[1]", pages.toString());
    }
}
