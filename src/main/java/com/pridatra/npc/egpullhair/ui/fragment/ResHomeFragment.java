/*
 * Builds a tabbed pager whose tabs are fixed entries, plus a video tab when a stored preference
 * flag is set. onCreateView binds the tab layout and pager. onActivityCreated then fills the tab
 * list and hands it to setupPager, which builds a new pager adapter and tab titles each time it is
 * called.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ViewPageFragmentSAdapter;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.view.TabController;

import java.util.ArrayList;
import java.util.List;

public class ResHomeFragment extends Fragment {
    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPageFragmentSAdapter pagerAdapter;
    /**
     * Tab descriptors in display order. loadTabs empties it before adding entries.
     */
    List<NavItem> tabs = new ArrayList<>();

    /**
     * 创建fragment
     */
    public static ResHomeFragment newInstance() {
        ResHomeFragment fragment = new ResHomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    void initViews() {
        tabLayout =  rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewpager);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTabs();
        initData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_res_home_layout, null);
        initViews();
        return rootView;
    }

    /**
     * Calls setupPager after each group of tabs is added. Each call replaces the adapter and
     * titles, so the last call, made with the full list, is what stays on screen.
     */
    private void loadTabs() {

        LoadingDialogHelper.showDialog(getActivity(), "请稍候...");

        tabs.clear();

        NavItem item = new NavItem();
        item.titleName = "关注";
        item.type = -2;
        item.isSelf = false;
        tabs.add(item);

        NavItem fragmentHot = new NavItem();
        fragmentHot.titleName = "推荐";
        fragmentHot.type = -1;
        fragmentHot.isSelf = false;
        tabs.add(fragmentHot);


        NavItem fragmentall = new NavItem();
        fragmentall.titleName = "图片";
        fragmentall.type = 1;
        fragmentall.isSelf = false;
        tabs.add(fragmentall);


        setupPager(tabs);


        NavItem fragmentword = new NavItem();
        fragmentword.titleName = "文字";
        fragmentword.type = 0;
        fragmentword.isSelf = false;
        tabs.add(fragmentword);


        setupPager(tabs);


        // the video tab is only shown when the "adview_tag" preference is set
        if(PrefsHelper.getInstance(getActivity()).getBoolean("adview_tag")) {
            NavItem fragmentvideo = new NavItem();
            fragmentvideo.titleName = "视频";
            fragmentvideo.type = 2;
            fragmentvideo.isSelf = false;
            tabs.add(fragmentvideo);
        }


        setupPager(tabs);


        LoadingDialogHelper.dismissDialog();

    }

    private void initData() {
    }

    /**
     * Replaces the pager's adapter and the tab titles with the given tabs.
     */
    private void setupPager(List<NavItem> mTabData) {
        // The adapter keeps a copy, so the tabs added after this call do not change the pages it reports.
        pagerAdapter = new ViewPageFragmentSAdapter(getActivity(), getChildFragmentManager(), new ArrayList<>(mTabData));
        // The limit equals the tab count. Every other page is then within range on either side, so
        // no tab fragment is dropped while swiping.
        viewPager.setOffscreenPageLimit(mTabData.size());
        viewPager.setAdapter(pagerAdapter);

        // Opens on the second tab, the entry added with type -1.
        viewPager.setCurrentItem(1);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabController tabController = new TabController(getActivity(), viewPager, tabLayout);
        tabController.setupWithTitles(mTabData);

    }

}
