/*
 * Pager adapter with one fragment per NavItem: the first page is a notification fragment and each
 * later page a private-message fragment. Fragments are created once in the constructor, while
 * getCount and getPageTitle read items. The items list must therefore not grow after construction,
 * or getItem goes out of range.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.fragment.MsgNotifFragment;
import com.pridatra.npc.egpullhair.ui.fragment.MsgPrivitMsgFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPageFragmentMsgAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments=new ArrayList<>();
    public List<NavItem> items;
    public ViewPageFragmentMsgAdapter(Context context, FragmentManager fm,List<NavItem> items) {
        super(fm);
        this.items=items;
        fragments.clear();
        // For example, three items give a notification page followed by two private-message pages.
        for (int i=0;i<items.size();i++){
            if(i!=0){
                fragments.add(MsgPrivitMsgFragment.newInstance());
            }else {
                fragments.add(MsgNotifFragment.newInstance());
            }
        }

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);

    }
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).titleName;
    }
}
