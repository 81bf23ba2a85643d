/*
 * Feeds a tabbed ViewPager with one WebImgImageFragment per NavItem and uses each NavItem's
 * typename as its tab title. All fragments are created up front in the constructor, and getItem
 * hands back those same instances by position.
 */
package com.pridatra.npc.egpullhair.adapter.webimg;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.webimage.fragment.WebImgImageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 分类适配器
 */
public class ChildFragmentViewPageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Count and titles read this list, while fragments were sized from it at construction, so the
     * two stay matched only as long as this list is not changed afterwards.
     */
    public List<NavItem> items;

    public ChildFragmentViewPageAdapter(Context context, FragmentManager fm, List<NavItem> channelList) {
        super(fm);
        this.items = channelList;
        fragments.clear();
        for (int i = 0; i < channelList.size(); ++i) {
            fragments.add(WebImgImageFragment.newInstance(channelList.get(i)));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the prebuilt fragment, so repeated calls for the same position give the same
     * instance.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).typename;
    }
}
