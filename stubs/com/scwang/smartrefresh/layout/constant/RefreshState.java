// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.constant.RefreshState):
// the states of a pull-to-refresh gesture that the layout reports to its header.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /** At rest, header hidden. */
    None,
    /** Pulled, but not far enough to refresh on release. */
    PullDownToRefresh,
    /** Pulled past the header's height: releasing starts a refresh. */
    ReleaseToRefresh,
    /** The refresh listener has been called; waiting for finishRefresh(). */
    Refreshing,
    /** finishRefresh() was called; the header is about to slide away. */
    RefreshFinish
}
