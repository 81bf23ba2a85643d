/*
 * Tests the emoji material centre. page builds ResDownActivity and finds a page fragment of a
 * given type among MainFragment's children, keeping the activity in centre and the fragment in
 * shown for later steps. The mushroom test covers parsing, caching, paging, the ad slot, the pack
 * detail and the picture viewer. It also checks a refresh that arrives while page two is being
 * fetched, and a second visit. The hot-album test opens the viewer from an album's picture grid.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Adapter;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.NewPacePackAdapter;
import com.pridatra.npc.egpullhair.adapter.WeChatFaceAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.ui.fragment.MainFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MoguTouFacepackFragment;
import com.pridatra.npc.egpullhair.ui.fragment.NewEmojeFragment;
import com.pridatra.npc.egpullhair.view.HorizontalListView;
import com.solmelix.uitl.CacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The emoji material centre (ResDownActivity with MainFragment) and a pack's detail. */
public class EmojiCentreTest extends AppTest {

    private ResDownActivity centre;
    private Fragment shown;

    /**
     * Each call builds a new activity. It throws AssertionError when MainFragment has no child of
     * the given type.
     */
    private RecyclerView page(Class<? extends Fragment> type) {
        centre = Robolectric.buildActivity(ResDownActivity.class).setup().get();
        for (Fragment main : centre.getSupportFragmentManager().getFragments()) {
            if (main instanceof MainFragment) {
                for (Fragment f : main.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(f)) {
                        shown = f;
                        return f.getView().findViewById(R.id.recyclerView);
                    }
                }
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void mushroomPacksAreReadCachedPagedAndOpenTheirPictures() {
        // a row without a link (no pack to open) is left out
        edit("www.wxcha.com", (r, page) -> page.replace("<ul class=\"newtx_ul cl\">", "<ul class=\"newtx_ul cl\"><li><i>0张</i></li>"));
        RecyclerView list = page(MoguTouFacepackFragment.class);
        Adapter tabs = ((HorizontalListView) centre.findViewById(R.id.CategoryList)).getAdapter();
        // The category bar has 4 tabs; tab 3 carries the expected name.
        assertEquals(4, tabs.getCount());
        assertEquals("热门表情", ((ContentItem) tabs.getItem(3)).name);
        List<ImageItem> packs = ((WeChatFaceAdapter) list.getAdapter()).getData();
        // 21 entries on the first page: 20 packs plus one ad entry, which sits at index 6.
        waitFor("the first page", () -> packs.size() == 21 && list.getChildCount() > 0);
        assertTrue(packs.get(6).isAdview);
        // The page is cached under its update_ URL prefix.
        assertTrue(CacheUtil.exists(centre, "http://www.wxcha.com/biaoqing/t/mogutou/update_"));
        waitFor("the second page", () -> {
            // A scroll is started only while idle and still on one page, so polling does not
            // restart it.
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && packs.size() == 21) {
                list.smoothScrollToPosition(20);
            }
            // 28 means page two appended 7 more entries.
            return packs.size() == 28;
        });

        list.scrollToPosition(0);
        waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(WeChatFaceInfoactivity.class.getName(), detail.getComponent().getClassName());
        // The pack's title travels in imgType.
        assertEquals("蘑菇头表情包 第1辑", ((ImageItem) detail.getSerializableExtra("intentkey_value")).imgType);

        WeChatFaceInfoactivity info = Robolectric.buildActivity(WeChatFaceInfoactivity.class, detail).setup().get();
        RecyclerView pictures = info.findViewById(R.id.recycler_view);
        waitFor("the pictures", () -> pictures.getAdapter().getItemCount() >= 4 && pictures.getChildCount() > 0);
        pictures.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), viewer.getComponent().getClassName());
        // from=0 marks the viewer as opened from a pack's pictures.
        assertEquals(0, viewer.getIntExtra("from", -1));

        // the load-more gate opens again once the page asked for has come
        ((MoguTouFacepackFragment) shown).onRefresh();
        // isHasMore being true again shows the refreshed first page arrived and paging is open.
        waitFor("the refreshed first page", ((WeChatFaceAdapter) list.getAdapter())::isHasMore);
        // After the refresh the list still holds one page with no pack repeated.
        assertEachOnce(packs);

        // a refresh while page two is on its way (held until then): page two is still the next one asked for
        CountDownLatch pageTwo = new CountDownLatch(1);
        // Requests for update_2.html block until the latch opens; other pages pass through
        // unchanged.
        edit("www.wxcha.com", (r, page) -> {
            if (r.path.endsWith("update_2.html")) {
                try {
                    pageTwo.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return page;
        });
        // The request-log entry for page two, counted before and after to spot a new request.
        String two = "GET www.wxcha.com/biaoqing/t/mogutou/update_2.html";
        long asked = server.servedRequests().stream().filter(two::equals).count();
        ImageItem top = packs.get(0);
        waitFor("page two asked for", () -> {
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                list.smoothScrollToPosition(20);
            }
            return server.servedRequests().stream().filter(two::equals).count() > asked;
        });
        ((MoguTouFacepackFragment) shown).onRefresh();
        // Releases the held page two after the refresh has started.
        pageTwo.countDown();
        // A different first item means the refresh's page one has replaced the list.
        waitFor("the refresh's page one", () -> packs.get(0) != top);
        list.scrollToPosition(0);
        waitFor("the top of the list", () -> !list.canScrollVertically(-1));
        // Page two must still be fetchable and appended after the refresh, giving 28 again.
        waitFor("page two after it", () -> {
            if (list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && packs.size() == 21) {
                list.smoothScrollToPosition(20);
            }
            return packs.size() == 28;
        });

        // A second visit builds a new activity and fragment, which must show a single clean first
        // page.
        WeChatFaceAdapter again = (WeChatFaceAdapter) page(MoguTouFacepackFragment.class).getAdapter();
        waitFor("the first page of a second visit", again::isHasMore);
        assertEachOnce(again.getData());
    }

    private static void assertEachOnce(List<ImageItem> packs) {
        // 21 entries with 20 distinct titles among non-ad entries means no pack was added twice.
        assertEquals(21, packs.size());
        assertEquals(20, packs.stream().filter(p -> !p.isAdview).map(p -> p.imgType).distinct().count());
    }

    @Test
    public void hotAlbumsShowTheirPicturesAndOpenTheViewer() {
        RecyclerView list = page(NewEmojeFragment.class);
        List<?> albums = ((NewPacePackAdapter) list.getAdapter()).getDataList();
        // 11 albums loaded and at least one laid out.
        waitFor("the albums", () -> albums.size() == 11 && list.getChildCount() > 0);
        android.widget.GridView grid = list.getChildAt(0).findViewById(R.id.pace_image_grid);
        // The first album's grid shows 3 pictures.
        waitFor("the pictures", () -> grid.getChildCount() == 3);
        grid.getChildAt(2).findViewById(R.id.relative_1).performClick();
        Intent viewer = shadowOf(centre).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets all 3 pictures of the album as a list under "name".
        assertEquals(3, ((List<?>) viewer.getSerializableExtra("name")).size());
    }
}
