// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.api.RefreshLayout): the
// refresh container as its listeners and header see it.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** The container view itself. */
    ViewGroup getLayout();

    /** Shows header above the content when pulled (replacing the current one). */
    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshHeader getRefreshHeader();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Whether pulling down may start a refresh. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Whether pulling up may load more. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Ends the running refresh: the header slides back out of view. */
    RefreshLayout finishRefresh();
}
