package com.solmelix.view.header;

import android.support.v7.widget.RecyclerView;

/**
 * Item decoration base for a header drawn above a RecyclerView's first item; headerHeight is the
 * space in pixels that the header takes.
 */
public class BaseHeader extends RecyclerView.ItemDecoration {
    protected int headerHeight;
}
