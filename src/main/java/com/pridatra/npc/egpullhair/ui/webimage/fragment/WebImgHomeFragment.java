/*
 * Builds a tabbed screen of web image lists. onCreateView inflates the layout and calls initViews,
 * which finds the TabLayout and ViewPager and fills tabs with four NavItem entries, each with an
 * empty title and a base list URL. setupTabs then gives that list to a
 * ChildFragmentViewPageAdapter on the pager and to a ColoredTabController that binds the tabs to
 * it. The views must be found before setupTabs runs, because it uses viewPager and tabLayout.
 */
package com.pridatra.npc.egpullhair.ui.webimage.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.webimg.ChildFragmentViewPageAdapter;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.view.ColoredTabController;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebImgHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebImgHomeFragment extends Fragment {



    TabLayout tabLayout;
    ViewPager viewPager;
    View rootView;
    /**
     * Shared by initViews and setupTabs; it is cleared before each fill, so a repeated
     * onCreateView does not duplicate entries.
     */
    List<NavItem> tabs = new ArrayList<>();

    private void initViews() {

        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewPage);

        // 设置自己的数据
        tabs.clear();
        NavItem item = new NavItem();
        item.titleName = "";
        // Each link_url ends where a page number is appended at fetch time, as
        // WebImgImageFragment.loadPage does with its NavItem's link_url.
        item.link_url = "https://www.meinvtu123.net/a/list_1_";
        tabs.add(item);

        NavItem item2 = new NavItem();
        item2.titleName = "";
        item2.link_url = "https://www.meinvtu123.net/a/rh/list_3_";
        tabs.add(item2);

        NavItem item4 = new NavItem();
        item4.titleName = "";
        item4.link_url = "https://www.meinvtu123.net/a/om/list_4_";
        tabs.add(item4);

        NavItem item5 = new NavItem();
        item5.titleName = "";
        item5.link_url = "https://www.meinvtu123.net/a/55/list_55_";
        tabs.add(item5);


        setupTabs(tabs);
    }


    ChildFragmentViewPageAdapter pagerAdapter;

    private void setupTabs(List<NavItem> navItems) {

        pagerAdapter = new ChildFragmentViewPageAdapter(getActivity(), getChildFragmentManager(), navItems);
        // An offscreen limit equal to the tab count keeps every page within range, so switching
        // tabs does not destroy and rebuild their views.
        viewPager.setOffscreenPageLimit(navItems.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        final ColoredTabController tabController = new ColoredTabController(getActivity(), viewPager, tabLayout);
        tabController.setupWithTitles(navItems);
    }


    public WebImgHomeFragment() {
        // Required empty public constructor
    }


    /**
     * The bundle is empty; it only makes getArguments non-null.
     */
    public static WebImgHomeFragment newInstance() {
        WebImgHomeFragment fragment = new WebImgHomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_webimg_app, null);
        initViews();
        return rootView;
    }



}
