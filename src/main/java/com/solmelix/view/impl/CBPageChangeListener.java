/*
 * Page change listener that gives the dot of the selected page the image dotDrawables[1] and every
 * other dot dotDrawables[0], then passes each callback on to an optional delegate.
 */
package com.solmelix.view.impl;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 默认viewpager改变监听器
 */
public class CBPageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPager.OnPageChangeListener delegate;

    /**
     * dotViews needs one view per page, and dotDrawables at least two entries: index 0 for
     * unselected and index 1 for selected.
     */
    private ArrayList<ImageView> dotViews;
    private int[] dotDrawables;

    public CBPageChangeListener(ArrayList<ImageView> dotViews, int[] dotDrawables) {
        this.dotViews = dotViews;
        this.dotDrawables = dotDrawables;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotViews.size(); i++) {
            // Example: with three dots and position 1, dot 1 gets the selected image and dots 0
            // and 2 the unselected one; position must be below dotViews.size().
            dotViews.get(position).setImageResource(dotDrawables[1]);
            if (position != i) {
                dotViews.get(i).setImageResource(dotDrawables[0]);
            }
        }
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }
}
