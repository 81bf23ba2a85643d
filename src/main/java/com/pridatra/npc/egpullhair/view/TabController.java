/*
 * Binds a TabLayout to a ViewPager and gives each tab a custom view with a 16sp title.
 * setupWithTitles links the two views, adds a listener that recolours titles on selection changes
 * (primary colour when selected, gray otherwise), then builds the custom views. No tab is styled
 * as selected during that build, so the first restyle happens on the first selection change.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.NavItem;

import java.util.List;

public class TabController {
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set by setupWithTitles before addTabViews reads it.
     */
    private List<NavItem> titles;
    private int selectedColor;
    private int unselectedColor;

    public TabController(Context context, ViewPager viewPager, TabLayout tabLayout) {
        this.context = context;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        unselectedColor = ContextCompat.getColor(context, R.color.colorGray);
    }

    /**
     * Skips tabs with no custom view, which means every tab until addTabViews has run.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        if (tab != null && tab.getCustomView() != null) {
            View customView = tab.getCustomView();
            TextView title = customView.findViewById(R.id.tabTitle);
            View bottomIndicator = customView.findViewById(R.id.bottomIndicator);
            title.setTextColor(isSelected ? selectedColor : unselectedColor);
            bottomIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            bottomIndicator.setVisibility(View.GONE);

        }
    }

    private void addTabViews() {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            // Each tab is built in its own try, so a failure leaves that tab with its default view
            // while the rest continue.
            try {
                // Inflated with no parent; the view joins the layout only when it is set on its
                // tab.
                View customView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
                View bottomIndicator = customView.findViewById(R.id.bottomIndicator);
                TextView title = customView.findViewById(R.id.tabTitle);
                // A plain float size on a TextView is in scaled pixels, so titles are 16sp.
                title.setTextSize(16.0F);
                title.setText(titles.get(i).titleName);

                // When titles outnumber the adapter's pages, the null tab is skipped.
                TabLayout.Tab currentTab = tabLayout.getTabAt(i);
                if (currentTab != null) {
                    currentTab.setCustomView(customView);
                }
            } catch (Exception e) {

            }

        }
    }

    public void setupWithTitles(List<NavItem> titles) {
        if (titles == null) {
            return;
        }
        this.titles = titles;
        // Six or more titles give a scrollable strip; five or fewer stay fixed.
        tabLayout.setTabMode(titles.size() > 5 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Creates the tabs from the pager adapter; it must come before addTabViews, which looks
        // the tabs up by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab before restyling it.
                viewPager.setCurrentItem(tab.getPosition());
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The current tab keeps the layout's text colour here, since no selection callback has run
        // for it yet.
        addTabViews();

    }
}
