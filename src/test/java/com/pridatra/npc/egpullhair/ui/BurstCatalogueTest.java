/*
 * Checks the burst-shot sticker catalogue. The first page holds 20 sets, and scrolling to the end
 * appends the next page, for 22. A pull at the top refreshes back to 20, and tapping the first
 * cell starts the burst camera with that set. pull sends a touch drag to the refresh layout.
 */
package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.pridatra.npc.egpullhair.AppTest;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.SvgaimageAdapter;
import com.pridatra.npc.egpullhair.model.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The burst-shot sticker catalogue pages, refreshes and opens a set in the burst camera. */
public class BurstCatalogueTest extends AppTest {

    @Test
    public void pagesRefreshesAndOpensASet() {
        DymicEmojeResImageActivity catalogue = Robolectric.buildActivity(DymicEmojeResImageActivity.class).setup().get();
        RecyclerView grid = catalogue.findViewById(R.id.recyclerView);
        SvgaimageAdapter sets = (SvgaimageAdapter) grid.getAdapter();
        // The adapter's data holds 20 sets after the first page.
        waitFor("the first page", () -> sets.getDataSize() == 20);

        waitFor("the next page appended", () -> {
            // A scroll is started only when the list is idle, so repeated polls do not cut a
            // running scroll short.
            if (grid.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
            }
            return sets.getDataSize() == 22;
        });

        grid.scrollToPosition(0);
        // A pull refreshes only at the top; canScrollVertically(-1) is false there.
        waitFor("the top of the list", () -> !grid.canScrollVertically(-1));
        pull(catalogue.findViewById(R.id.refreshLayout));
        waitFor("the refresh back to the first page", () -> sets.getDataSize() == 20);

        waitFor("the first cell", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click_layout).performClick();
        Intent camera = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(MoreShotCamreaActivity.class.getName(), camera.getComponent().getClassName());
        // The camera gets the tapped set under the "name" extra.
        assertEquals(sets.getData().get(0).id, ((ImageItem) camera.getSerializableExtra("name")).id);
    }

    /** A finger pulling the list down far enough to refresh. */
    static void pull(View layout) {
        // All events share the down time t; each event's own time grows with the drag.
        long t = SystemClock.uptimeMillis();
        int x = layout.getWidth() / 2;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Fifteen moves, 40 px apart from y=40 to y=600, drag far enough to trigger a refresh.
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at y=600 at t+700 ms ends the gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }
}
