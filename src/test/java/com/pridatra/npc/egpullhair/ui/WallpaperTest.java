/*
 * Loads one wallpaper category into the grid, taps the third cell, and checks that the image
 * viewer gets all six paths and opens on that index. The category arrives as a serialized
 * ImageItem whose imgTypeUrl selects the page the grid loads.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.model.ImagePath;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** A wallpaper category's grid and the image viewer it opens. */
public class WallpaperTest extends AppTest {

    @Test
    public void categoryGridOpensTheViewerAtTheTappedWallpaper() {
        ImageItem category = new ImageItem();
        category.imgTypeUrl = "http://sj.zol.com.cn/bizhi/detail_1.html";
        BIzhiInfoActivity grid = Robolectric.buildActivity(BIzhiInfoActivity.class,
                new Intent().putExtra("intentkey_value", category)).setup().get();
        GridView wallpapers = grid.findViewById(R.id.gridView);
        waitFor("the wallpapers", () -> wallpapers.getAdapter().getCount() == 6);
        // Item 2's bigimage is checked before its cell is tapped, so the tapped position and its
        // data agree.
        assertEquals("http://sj.zol.com.cn/img/1/3_240x320.jpg", ((ImageItem) wallpapers.getAdapter().getItem(2)).bigimage);

        // The click goes on the cell's item_image view rather than on the grid row.
        wallpapers.getAdapter().getView(2, null, wallpapers).findViewById(R.id.item_image).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), open.getComponent().getClassName());
        // from carries the tapped index (-1 when absent), and the viewer's current page must then
        // equal it.
        assertEquals(2, open.getIntExtra("from", -1));
        List<ImagePath> paths = (List<ImagePath>) open.getSerializableExtra("name");
        assertEquals(6, paths.size());

        ScaleImageActivity viewer = Robolectric.buildActivity(ScaleImageActivity.class, open).setup().get();
        ViewPager pages = viewer.findViewById(R.id.viewpager_detail);
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
    }
}
