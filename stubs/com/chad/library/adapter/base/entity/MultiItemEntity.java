// Stand-in for BRVAH (CymChad BaseRecyclerViewAdapterHelper 2.9.x, pre-AndroidX)
// com.chad.library.adapter.base.entity.MultiItemEntity: an item that names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type of this item; BaseMultiItemQuickAdapter maps it to a layout via addItemType. */
    int getItemType();
}
