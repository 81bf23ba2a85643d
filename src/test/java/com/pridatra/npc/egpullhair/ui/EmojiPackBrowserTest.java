/*
 * Drives HomeEmojeActivity under Robolectric against the test server. open() builds the activity
 * and waits until the ViewPager has an adapter; each test then reaches a tab's fragment by its
 * index in the support fragment manager and reads that fragment's ListView. The static helpers
 * rows, footer and loadMore treat these lists as header- and footer-wrapped lists, and
 * EmojiTypeListTest reuses them. The tests check tab count and titles, which maker a pack row
 * starts, paging on the newest tab, the cached first page, and how the stored last-fetch time
 * decides whether the cached categories are used.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The emoji-pack browser lists categories as tabs, each tab's packs, and opens a pack. */
public class EmojiPackBrowserTest extends AppTest {

    /**
     * Cache key under which CacheUtil holds the category answer; the last test writes STALE there.
     */
    static final String TYPES = "http://app.example//OldCode/getegpullType.php?";
    /**
     * A category answer with a single category, so a pager built from it has this tab plus the
     * newest tab: two pages.
     */
    static final String STALE = "{\"J_return\":true,\"J_data\":[{\"name\":\"旧分类\"}]}";

    /** The packs of a DropDownListView, without its header and footer. */
    static int rows(ListView list) {
        // getCount includes header and footer views, so both are subtracted to leave data rows; a
        // list with no adapter yet counts 0, which lets waitFor conditions run before loading
        // ends.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The DropDownListView's load-more button. */
    static View footer(ListView list) {
        // The cast requires a list that already has its header/footer-wrapping adapter; the last
        // adapter position is the footer.
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // Child 1 of the footer's LinearLayout is the button; the tests watch its visibility turn
        // GONE when a later page comes back empty.
        return ((LinearLayout) a.getView(a.getCount() - 1, null, list)).getChildAt(1);
    }

    /** Presses the DropDownListView's load-more footer. */
    static void loadMore(ListView list) {
        footer(list).performClick();
    }

    /**
     * Builds and sets up a fresh activity on each call; callers get that activity back through
     * pager.getContext().
     */
    static ViewPager open() {
        HomeEmojeActivity home = Robolectric.buildActivity(HomeEmojeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        waitFor("the category tabs", () -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void categoriesBecomeTabsWhosePacksOpenTheMaker() {
        ViewPager pager = open();
        HomeEmojeActivity home = (HomeEmojeActivity) pager.getContext();
        // four categories from the server, then the newest tab
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("最新表情", pager.getAdapter().getPageTitle(4));
        // Fragment 0 is the first category tab; category tabs use the listView id, while the
        // newest tab uses lv_children.
        ListView packs = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor("the first tab's packs", () -> rows(packs) > 0);
        // Data rows start after the header views, so the first one sits at the header count.
        int row = packs.getHeaderViewsCount();
        ContentItem first = (ContentItem) packs.getItemAtPosition(row);
        // Each pack carries its category name in type, so the first tab's packs match the title of
        // page 0.
        assertEquals(pager.getAdapter().getPageTitle(0), first.type);
        // Clicks the view the adapter builds for the row, so the listener inside that view is what
        // starts the maker.
        packs.getAdapter().getView(row, null, packs).performClick();
        Intent maker = shadowOf(home).getNextStartedActivity();
        assertEquals(MadeEmojeActivity.class.getName(), maker.getComponent().getClassName());
        // The maker receives the whole ContentItem as a Serializable extra under intentkey_value;
        // only the ids are compared.
        assertEquals(first.id, ((ContentItem) maker.getSerializableExtra("intentkey_value")).id);

        // The first start was already taken from the queue, so the next one comes from the first
        // faceType "2" pack clicked here; with no such pack in the loaded page there is no started
        // intent to read.
        for (int i = row; i < packs.getCount() - packs.getFooterViewsCount(); i++) {
            if ("2".equals(((ContentItem) packs.getItemAtPosition(i)).faceType)) {
                packs.getAdapter().getView(i, null, packs).performClick();
            }
        }
        assertEquals("a two-face pack opens the two-face maker",
                Made2FaceEmojeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(SreachEmojeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newestTabPagesTwentyAtATime() {
        ViewPager pager = open();
        HomeEmojeActivity home = (HomeEmojeActivity) pager.getContext();
        // Fragment index 4 is the newest tab, which uses its own list id.
        ListView newest = home.getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.lv_children);
        // The newest tab's first page holds exactly 20 packs; the footer press appends the test
        // server's next page of 3, giving 23.
        waitFor("the newest packs", () -> rows(newest) == 20);
        loadMore(newest);
        waitFor("the next page", () -> rows(newest) > 20);
        assertEquals(23, rows(newest));
    }

    @Test
    public void aTabKeepsItsFirstPageAfterALaterPageAndARotation() {
        ViewPager pager = open();
        ListView packs = ((HomeEmojeActivity) pager.getContext()).getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor("the first tab's packs", () -> rows(packs) > 0);
        // Size of the first page as fetched from the network; the second activity must show the
        // same count from the cache.
        int first = rows(packs);

        // a second visit within five minutes shows the cached first page; the next page is empty
        ActivityController<HomeEmojeActivity> again = Robolectric.buildActivity(HomeEmojeActivity.class).setup();
        // Read straight after setup with no wait, so the cached page has to be in the list
        // already.
        ListView cached = again.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        assertEquals(first, rows(cached));
        loadMore(cached);
        // The footer hides when the later page arrives empty, which is how the test knows that
        // request finished.
        waitFor("the later page", () -> footer(cached).getVisibility() == View.GONE);

        // rotated, the tab is made again by the system and still shows its category's first page
        again.recreate();
        // recreate destroys and rebuilds the activity, so the fragment and its ListView are looked
        // up again.
        ListView restored = again.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        waitFor("the restored tab's packs", () -> rows(restored) == first);
        assertEquals(pager.getAdapter().getPageTitle(0), ((ContentItem) restored.getItemAtPosition(restored.getHeaderViewsCount())).type);
    }

    @Test
    public void staleCategoriesAreFetchedAgainFreshOnesComeFromTheCache() {
        // Seeds the cache with the one-category answer under the categories' request key.
        CacheUtil.saveCache(RuntimeEnvironment.getApplication(), STALE, TYPES);
        // The last-fetch time lives under the EmojeListActivity class name plus this suffix.
        String key = EmojeListActivity.class.getName() + "emjoe_Http";
        // Six minutes ago is past the five-minute window, so categories are fetched again: 4 from
        // the server plus newest give 5 pages.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putLong(key, System.currentTimeMillis() - 6 * 60 * 1000);
        assertEquals(5, open().getAdapter().getCount());

        // Seeded again so the second open reads STALE, whatever the first open stored.
        CacheUtil.saveCache(RuntimeEnvironment.getApplication(), STALE, TYPES);
        // A time of now is inside the window, so the cached single category plus the newest tab
        // gives 2 pages, with the cached name on tab 0.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putLong(key, System.currentTimeMillis());
        ViewPager cached = open();
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals("旧分类", cached.getAdapter().getPageTitle(0));
    }
}
