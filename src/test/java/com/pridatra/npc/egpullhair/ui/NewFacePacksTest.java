/*
 * Opens NewFacePackActivity, whose list grows ten albums per load: 10, then 20, then 23 when a
 * short page arrives, after which load-more is disabled. It checks that a refresh restores page
 * one. It also checks that a refresh issued while page two is loading leaves page two as the next
 * page asked for. It then opens an album's picture grid and checks that a picture opens
 * ScaleImageActivity at the tapped index.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.NewPacePackAdapter;
import com.pridatra.npc.egpullhair.model.ImagePath;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The newest packs (started by name: nothing in the app starts it), ten a page. */
public class NewFacePacksTest extends AppTest {

    @Test
    public void albumsPageByTenAndOpenTheirPictures() {
        NewFacePackActivity screen = Robolectric.buildActivity(NewFacePackActivity.class).setup().get();
        RecyclerView albums = screen.findViewById(R.id.rv_pack);
        NewPacePackAdapter adapter = (NewPacePackAdapter) albums.getAdapter();
        waitFor("the first page", () -> adapter.getData().size() == 10);
        screen.scrollListener.onLoadMore();
        waitFor("the second page", () -> adapter.getData().size() == 20);
        screen.scrollListener.onLoadMore();
        waitFor("the last page", () -> adapter.getData().size() == 23);
        screen.scrollListener.onLoadMore();
        // The last page held 3 albums, fewer than ten, so load-more is off even after a further
        // request.
        assertEquals("fewer than ten ends paging", false, adapter.isLoadMoreEnabled());

        screen.onRefresh();
        waitFor("page one again", () -> adapter.getData().size() == 10);
        // a refresh while page two is on its way: page two is still the next one asked for
        Object shown = adapter.getData().get(0);
        screen.scrollListener.onLoadMore();
        screen.onRefresh();
        waitFor("the refresh's page one", () -> adapter.getData().get(0) != shown);
        screen.scrollListener.onLoadMore();
        // Reaching 20 shows that the load after the refresh fetched page two and appended it to
        // the refreshed page one.
        waitFor("page two after it", () -> adapter.getData().size() == 20);

        Screens.tap(albums, 0, 0);
        GridView pictures = albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pace_image_grid);
        assertEquals(3, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.relative_1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), open.getComponent().getClassName());
        // from carries the tapped picture's index, 1, while name carries the album's whole picture
        // list, starting with its first picture.
        assertEquals("opened at the tapped picture", 1, open.getIntExtra("from", -1));
        assertEquals("https://www.doutula.com/img/500_1.jpg", ((List<ImagePath>) open.getSerializableExtra("name")).get(0).path);
    }
}
