package com.pridatra.npc.egpullhair.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps another adapter and puts header rows in front of its rows. A header is a layout id plus
 * a data object; its view type is the layout id, it is inflated into a ViewHolder and filled by
 * onBindHeaderFooter, which subclasses override. All other positions, shifted by the number of
 * headers, go to the wrapped adapter. The load-more flags only answer canLoadMore: it is true
 * while load-more is on and the last page has not been reached.
 */
public class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter innerAdapter;
    // position -> layout id, and layout id -> data, in header order
    private SparseArray<Integer> headerLayouts = new SparseArray<>();
    private SparseArray<Object> headerData = new SparseArray<>();
    private boolean loadMoreEnabled = false;
    private boolean noMoreData = false;

    public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    /**
     * Adds (or replaces) the header at pos with the given layout and data.
     */
    public void addHeaderView(int pos, int layoutId, Object data) {
        headerLayouts.put(pos, layoutId);
        headerData.put(layoutId, data);
    }

    public int getHeaderCount() {
        return headerLayouts.size();
    }

    public boolean canLoadMore() {
        return loadMoreEnabled && !noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    private boolean isHeaderType(int viewType) {
        return headerData.indexOfKey(viewType) >= 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return headerLayouts.valueAt(position);
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderType(viewType)) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new ViewHolder(parent.getContext(), view);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getHeaderCount()) {
            int layoutId = headerLayouts.valueAt(position);
            onBindHeaderFooter((ViewHolder) holder, position, layoutId, headerData.get(layoutId));
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    /**
     * Fills a header row. realPosition is its position in this adapter and viewType its layout id.
     */
    protected void onBindHeaderFooter(ViewHolder holder, int realPosition, int viewType, Object data) {
    }
}
