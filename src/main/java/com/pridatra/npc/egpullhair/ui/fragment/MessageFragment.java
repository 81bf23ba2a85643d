/*
 * Shows a two-tab message screen, a TabLayout over a ViewPager. onCreateView inflates the layout
 * and finds both views; onActivityCreated then builds the tab list and attaches the pager adapter
 * and tab controller. The tab list is rebuilt in place, and TabController ties the tab row to the
 * pager using the tab titles.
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

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ViewPageFragmentMsgAdapter;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.view.TabController;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {


    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPageFragmentMsgAdapter pagerAdapter;
    /**
     * Tab descriptors in display order; the pager adapter and TabController both read this same
     * list.
     */
    List<NavItem> tabItems = new ArrayList<>();

    /**
     * Builds the tabs locally with no network work, so the loading dialog is shown and dismissed
     * within the same call.
     */
    private void loadData() {
        LoadingDialogHelper.showDialog(getActivity(), "请稍候...");
        // Cleared so that running this again does not add duplicate tabs.
        tabItems.clear();
        NavItem navItem2 = new NavItem();
        navItem2.titleName = "通知";
        // The two tabs are told apart by type, -2 for the first and -1 for the second. The pager
        // adapter receives this list.
        navItem2.type = -2;
        tabItems.add(navItem2);
        NavItem navItem1 = new NavItem();
        navItem1.titleName = "评论";
        navItem1.type = -1;
        tabItems.add(navItem1);
        setupViewPager(tabItems);
        LoadingDialogHelper.dismissDialog();
    }

    private void setupViewPager(List<NavItem> compList) {
        pagerAdapter = new ViewPageFragmentMsgAdapter(getActivity(), getChildFragmentManager(), compList);
        // A limit equal to the tab count, two here, keeps both pages' fragments alive.
        viewPager.setOffscreenPageLimit(compList.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Created after the adapter is set, so the controller links the tab row to a pager that
        // already has its pages.
        TabController controller = new TabController(getActivity(), viewPager, tabLayout);
        controller.setupWithTitles(compList);

    }

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    void initViews() {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.ViewPagerMsg);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.user_message_fragment, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }


}
