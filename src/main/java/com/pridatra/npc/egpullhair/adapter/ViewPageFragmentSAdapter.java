/*
 * Pager adapter that builds one fragment per NavItem, a DynamicFragment for that item in all but
 * one case. Only position 0 can become a WebImgHomeFragment instead, when the "adview_tag"
 * preference is true and that item's openId is "88888888". Fragments are created once in the
 * constructor and looked up by position, so items must keep its size afterwards.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.fragment.DynamicFragment;
import com.pridatra.npc.egpullhair.ui.webimage.fragment.WebImgHomeFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPageFragmentSAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments=new ArrayList<>();
    public List<NavItem> items;
    public ViewPageFragmentSAdapter(Context context, FragmentManager fm,List<NavItem> items) {
        super(fm);
        this.items=items;
        fragments.clear();
        for (int i=0;i<items.size();i++){
            NavItem item=items.get(i);
            // The isEmpty test keeps a null openId from reaching equals, and the preference is
            // read again on each pass of the loop.
            if(PrefsHelper.getInstance(context).getBoolean("adview_tag")&&!TextUtils.isEmpty(item.openId)&&item.openId.equals("88888888")&&i==0){
                fragments.add(WebImgHomeFragment.newInstance());
            }else {
                fragments.add(DynamicFragment.newInstance(item));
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
