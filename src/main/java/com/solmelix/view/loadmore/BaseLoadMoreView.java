/*
 * Item decoration that leaves footerHeight pixels below the last adapter item and draws a footer
 * over the list on each draw pass. After each draw it posts a delayed message that invalidates the
 * RecyclerView while the last item is visible, so a drawFooter that animates keeps redrawing about
 * every 150 ms.
 */
package com.solmelix.view.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.solmelix.view.util.LayoutManagerHelper;

/**
 * 加载数据更多View
 */
public class BaseLoadMoreView extends RecyclerView.ItemDecoration {
    protected String text;
    /**
     * Wait in milliseconds between a draw and the next redraw check.
     */
    protected long delayMillis = 150;
    protected int footerHeight = 100;
    /**
     * The no-argument Handler is bound to the thread that builds this decoration; message 1
     * triggers the redraw check.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != recyclerView && null != recyclerView.getAdapter()) {
                int dataSize = recyclerView.getAdapter().getItemCount();
                // Example: 20 adapter rows give lastPosition 19, so the list is invalidated only
                // when row 19 is the last visible one.
                int lastPosition = dataSize - 1;
                //最后一项可见时重绘
                if (helper.getLastVisiblePosition(recyclerView.getLayoutManager()) == lastPosition) {
                    recyclerView.invalidate();
                }
            }
        }
    };
    protected LayoutManagerHelper helper;
    protected RecyclerView recyclerView;

    /**
     * The context is not read here; subclasses use it for their own setup.
     */
    public BaseLoadMoreView(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        helper = new LayoutManagerHelper();
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Only the last adapter position gets bottom space, for example position 9 of 10 items.
        if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0, getFooterHeight());
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Removing pending messages before posting keeps at most one redraw check queued.
        handler.removeMessages(1);
        drawFooter(c, parent);
        handler.sendEmptyMessageDelayed(1, delayMillis);
    }

    protected void drawFooter(Canvas c, RecyclerView parent) {
    }
}
