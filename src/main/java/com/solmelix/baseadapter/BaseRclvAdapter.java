package com.solmelix.baseadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * The app's footer adapter (com.pridatra.npc.egpullhair.adapter.BaseRclvAdapter: data, inflater,
 * footer row, load-more flag) with the library's other names on top of it:
 * <ul>
 * <li>dataList is the same list as data, and setItems is setData;</li>
 * <li>setLoadMore, setHasMore and setLoading set the load-more flag (which shows the footer's
 * loading row), and isLoadMore and canLoadMore read it;</li>
 * <li>subclasses supply rows either through createItemViewHolder / bindItem / getItemType or
 * through onCreateItem / onBindItem / getItemKind.</li>
 * </ul>
 */
public abstract class BaseRclvAdapter<T> extends com.pridatra.npc.egpullhair.adapter.BaseRclvAdapter<T> {

    protected List<T> dataList;

    public BaseRclvAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<T> data) {
        this.dataList = data;
        super.setData(data);
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public void setLoadMore(boolean loadMore) {
        setLoadMoreEnabled(loadMore);
    }

    public void setHasMore(boolean hasMore) {
        setLoadMoreEnabled(hasMore);
    }

    public void setLoading(boolean loading) {
        setLoadMoreEnabled(loading);
    }

    public boolean isLoadMore() {
        return isLoadMoreEnabled();
    }

    public boolean canLoadMore() {
        return isLoadMoreEnabled();
    }

    @Override
    public int getItemType(int position) {
        return getItemKind(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItem(parent, viewType);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    /** The item view type; override this or getItemType. */
    public int getItemKind(int position) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither getItemType nor getItemKind");
    }

    /** Creates an item row; override this or createItemViewHolder. */
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither createItemViewHolder nor onCreateItem");
    }

    /** Binds an item row; override this or bindItem. */
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither bindItem nor onBindItem");
    }
}
