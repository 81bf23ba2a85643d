// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.api.RefreshHeader): a
// header view that the refresh layout shows above its content and keeps informed of the pull.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    /** The view the layout places above its content. */
    View getView();

    /**
     * The header is offset pixels into view; percent is offset / height (above 1 when pulled past
     * it); isDragging tells a finger pull from the layout's own animation.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height);

    /** The finger is at percentX (0..1) of the layout's width while pulling. */
    void onHorizontalDrag(float percentX);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
