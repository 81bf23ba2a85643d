package com.solmelix.view;

import android.support.v7.widget.RecyclerView;

import com.solmelix.view.util.LayoutManagerHelper;

/**
 * Calls onLoadMore when a scroll downwards settles with the last item in view.
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LayoutManagerHelper helper = new LayoutManagerHelper();
    private boolean scrollingDown;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollingDown = dy > 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !scrollingDown) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (layoutManager == null || adapter == null) {
            return;
        }
        int last = helper.getLastVisiblePosition(layoutManager);
        if (last != RecyclerView.NO_POSITION && last >= adapter.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
