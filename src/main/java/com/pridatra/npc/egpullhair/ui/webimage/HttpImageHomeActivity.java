/*
 * Tabbed home screen. initData builds four NavItem channels, each holding a tab title and a list
 * URL. setupViewPager creates a pager adapter from them and links the pager to the tab layout
 * through ColoredTabController. The views come from @BindView, and initListener is empty.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.webimg.ChildFragmentViewPageAdapter;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.BaseActivity;
import com.pridatra.npc.egpullhair.view.ColoredTabController;

import java.util.ArrayList;
import java.util.List;

public class HttpImageHomeActivity extends BaseActivity {

    @BindView(R.id.titleView)
    TextView titleView;

    @BindView(R.id.tabLayout_home)
    TabLayout tabLayout_home;

    @BindView(R.id.viewpager_home)
    ViewPager viewpager_home;


    /**
     * Filled once in initData; the order in which items are added sets the tab order.
     */
    List<NavItem> channels = new ArrayList<>();
    ChildFragmentViewPageAdapter pagerAdapter;

    /**
     * The offscreen limit equals the channel count, so every page is kept once created and
     * switching tabs does not rebuild it; with four channels the limit is 4. MODE_FIXED spreads
     * the tabs across the full width.
     */
    private void setupViewPager(List<NavItem> channeles) {

        pagerAdapter = new ChildFragmentViewPageAdapter(this, getSupportFragmentManager(), channeles);
        viewpager_home.setOffscreenPageLimit(channeles.size());
        viewpager_home.setAdapter(pagerAdapter);
        viewpager_home.setCurrentItem(0);
        tabLayout_home.setTabMode(TabLayout.MODE_FIXED);
        ColoredTabController textColorController = new ColoredTabController(this, viewpager_home, tabLayout_home);
        textColorController.setupWithTitles(channeles);

    }


    @Override
    public void initData() {
        NavItem adapterItem;

        // A new NavItem is created for each channel because the list keeps references and the
        // variable is reused.
        adapterItem = new NavItem();
        adapterItem.titleName = "国内模特";
        adapterItem.link_url = "https://www.meinvtu123.net/a/list_1_";
        channels.add(adapterItem);

        adapterItem = new NavItem();
        adapterItem.titleName = "日韩模特";
        adapterItem.link_url = "https://www.meinvtu123.net/a/rh/list_3_";
        channels.add(adapterItem);

        adapterItem = new NavItem();
        adapterItem.titleName = "欧美模特";
        adapterItem.link_url = "https://www.meinvtu123.net/a/om/list_4_";
        channels.add(adapterItem);

        adapterItem = new NavItem();
        adapterItem.titleName = "最新更新";
        adapterItem.link_url = "https://www.meinvtu123.net/a/55/list_55_";
        channels.add(adapterItem);


        setupViewPager(channels);

    }


    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_http_image_home;
    }

}
