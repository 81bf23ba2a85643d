/*
 * Item decoration that leaves headerHeight pixels of space above the first item only; headerHeight
 * comes from BaseHeader.
 */
package com.solmelix.view.header;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/**
 * 线条头部局部刷新的View
 * 使用时结合recycleview的addItemDecoration即可使用
 */

public class Header extends BaseHeader{
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (itemPosition == 0) {
            outRect.set(0, headerHeight, 0, 0);
        }
    }
}
