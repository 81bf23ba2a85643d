/*
 * Pages through a caller-supplied list of prebuilt Views. instantiateItem adds the view at a
 * position to the ViewPager and uses the view itself as the page key. isViewFromObject compares
 * the page key by identity, and destroyItem removes the view at that position.
 */
package com.pridatra.npc.egpullhair.adapter.webimg;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solmelix.baseadapter.BasePagerAdapter;

import java.util.ArrayList;

public class ChildPageAdapter extends BasePagerAdapter {
    private ArrayList<View> views;

    public ChildPageAdapter(ArrayList<View> views) {
        this.views = views;

    }

    /**
     * Replacing the list does not tell the pager about it; that needs a separate
     * notifyDataSetChanged on the adapter.
     */
    public void setViews(ArrayList<View> views) {
        this.views = views;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * PagerAdapter's default reports existing pages as unchanged, so pages already shown are not
     * rebuilt after setViews.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // addView throws if the view still has a parent; the error is printed and the view is
        // returned anyway.
        try {
            ((ViewPager) container).addView(views.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Left empty, so no saved pager state is restored.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
