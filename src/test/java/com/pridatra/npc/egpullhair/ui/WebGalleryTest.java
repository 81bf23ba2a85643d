/*
 * Walks the web image gallery from its four-channel home, through a channel's album list and an
 * album's paged pictures, to one picture's viewer, then checks WebImgHomeFragment on its own.
 * Lists grow by paging, which Screens.show triggers at a position near the end. Each page is
 * checked twice: the adapter's data must grow, and the counter from added must show the
 * RecyclerView was told of the new rows. Each next screen is built from the intent the previous
 * screen started.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.webimage.HttpImageActivity;
import com.pridatra.npc.egpullhair.ui.webimage.HttpImageHomeActivity;
import com.pridatra.npc.egpullhair.ui.webimage.HttpImageListActivity;
import com.pridatra.npc.egpullhair.ui.webimage.HttpScaleImageActivity;
import com.pridatra.npc.egpullhair.ui.webimage.fragment.WebImgHomeFragment;
import com.pridatra.npc.egpullhair.ui.webimage.list.ImageListBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The web image gallery: channels, albums, an album's pages, one picture. */
public class WebGalleryTest extends AppTest {

    /**
     * Both lists here use a BaseQuickAdapter, whose getData is the backing list the size checks
     * read.
     */
    static BaseQuickAdapter adapter(RecyclerView list) {
        return (BaseQuickAdapter) list.getAdapter();
    }

    /** Counts the rows list's adapter reports as added (or its data as changed), as the list learns of them. */
    static int[] added(RecyclerView list) {
        // A one-slot array lets the observer's callbacks raise a count the caller keeps reading.
        int[] added = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A whole-data change counts as one, since it comes with no item range.
                added[0]++;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // A ranged insert adds its itemCount; for example, four albums inserted at once
                // add 4.
                added[0] += itemCount;
            }
        });
        return added;
    }

    @Test
    public void channelsListAlbumsWhosePagesOpenOnePicture() {
        HttpImageHomeActivity home = Robolectric.buildActivity(HttpImageHomeActivity.class).setup().get();
        assertEquals(4, ((ViewPager) home.findViewById(R.id.viewpager_home)).getAdapter().getCount());
        RecyclerView albums = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.image_rl);
        // ten albums and the ad cell at 6, then the channel's last four
        waitFor("the first albums", () -> adapter(albums).getData().size() == 11);
        // The observer is attached after the first page, so it counts only later additions.
        int[] albumsAdded = added(albums);
        Screens.show(albums, 10);
        // 15 is the first 11 entries plus the channel's last four albums.
        waitFor("the next albums", () -> adapter(albums).getData().size() == 15);
        assertTrue("the list learns of the next albums", albumsAdded[0] > 0);
        Screens.tap(albums, 0, 0);
        Intent album = shadowOf(home).getNextStartedActivity();
        // The tapped album arrives in the started intent under intentkey_mark.
        ImageListBean.ImageItemBean first = (ImageListBean.ImageItemBean) album.getSerializableExtra("intentkey_mark");
        assertEquals("https://www.meinvtu123.net/a/p/1000.html", first.link_url);
        assertEquals("国内写真 1", first.titleName);

        HttpImageListActivity pages = Robolectric.buildActivity(HttpImageListActivity.class, album).setup().get();
        RecyclerView pictures = pages.findViewById(R.id.mRecyclerView);
        // The album's first page holds two pictures.
        waitFor("the album's first page", () -> adapter(pictures).getData().size() == 2);
        int[] picturesAdded = added(pictures);
        // two pictures a page, following the "下一页" link
        for (int shown = 2; shown < 5; shown = adapter(pictures).getData().size()) {
            Screens.show(pictures, shown - 1);
            // before is an effectively final copy of shown, so the lambda can capture it.
            int before = shown;
            waitFor("the album's next page", () -> adapter(pictures).getData().size() > before);
        }
        assertEquals(5, adapter(pictures).getData().size());
        assertTrue("the list learns of the next pages", picturesAdded[0] > 0);
        // Taps the fifth picture; the viewer gets a list whose first item is that picture, and its
        // title is the album title followed by 5.
        Screens.tap(pictures, 4, 0);
        Intent picture = shadowOf(pages).getNextStartedActivity();
        List<ImageListBean.ImageItemBean> one = (List<ImageListBean.ImageItemBean>) picture.getSerializableExtra("intentkey_mark");
        assertEquals("https://www.meinvtu123.net/uploads/1000/5_480x640.jpg", one.get(0).pic_url);
        AppCompatActivity viewer = Robolectric.buildActivity(HttpScaleImageActivity.class, picture).setup().get();
        assertEquals("国内写真 1 5", viewer.getSupportActionBar().getTitle());
    }

    @Test
    public void homeFragmentTabsLoadTheChannelsAndTheFixedPictureShows() {
        // Screens.host puts the fragment into a host activity; the gallery is the host's first
        // fragment, and its channel tabs live in its child fragment manager.
        AppCompatActivity host = Screens.host(WebImgHomeFragment.newInstance());
        assertEquals(4, ((ViewPager) host.findViewById(R.id.viewPage)).getAdapter().getCount());
        android.support.v4.app.FragmentManager tabs = host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        waitFor("the tabs", () -> tabs.getFragments().size() == 4);
        RecyclerView albums = tabs.getFragments().get(0).getView().findViewById(R.id.image_rl);
        waitFor("the first channel's albums", () -> adapter(albums).getData().size() == 11);

        // its view made again (as on a return from the back stack) keeps the four channels
        android.support.v4.app.Fragment gallery = host.getSupportFragmentManager().getFragments().get(0);
        // Detach and then attach destroy and recreate the fragment's view without removing the
        // fragment; the new ViewPager must still hold four pages.
        host.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
        assertEquals(4, ((ViewPager) host.findViewById(R.id.viewPage)).getAdapter().getCount());

        // HttpImageActivity is built with no intent; its fixed picture is confirmed by the server
        // having served that file name.
        Robolectric.buildActivity(HttpImageActivity.class).setup();
        waitFor("the fixed picture", () -> server.servedRequests().toString().contains("5b688f285cde55696c0c9ef1423222f9.jpg"));
    }
}
