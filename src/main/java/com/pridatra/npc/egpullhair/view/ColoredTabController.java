/*
 * Binds a TabLayout to a ViewPager and replaces each tab with a custom view holding a title and a
 * bottom indicator. setupWithTitles links the two views, adds a listener that restyles tabs on
 * selection changes, then builds the custom views. The tab for the pager's current page is drawn
 * as selected. A selected tab gets the accent colour and a visible indicator, and a deselected tab
 * gets gray text and a hidden indicator.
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

public class ColoredTabController {
    private Context context;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set by setupWithTitles; addTabViews reads it, so the custom views can be built only after
     * that call.
     */
    private List<NavItem> titles;
    private int selectedColor;
    private int unselectedColor;

    public ColoredTabController(Context context, ViewPager viewPager, TabLayout tabLayout) {
        this.context = context;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        selectedColor = ContextCompat.getColor(context, com.tdpanda.npclib.www.R.color.colorAccent);
        unselectedColor = ContextCompat.getColor(context, R.color.colorGray);
    }

    /**
     * Tabs without a custom view, as before addTabViews runs, are left untouched.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        if (tab != null && tab.getCustomView() != null) {
            View customView = tab.getCustomView();
            TextView title = customView.findViewById(R.id.tabTitle);
            View bottomIndicator = customView.findViewById(R.id.bottomIndicator);
            title.setTextColor(isSelected ? selectedColor : unselectedColor);
            bottomIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    private void addTabViews() {
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            // Each tab is built inside its own try, so a failure leaves that tab with its default
            // view and the loop continues.
            try {
                // Inflated with no parent; the view is attached only when it is set on its tab.
                View customView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
                View bottomIndicator = customView.findViewById(R.id.bottomIndicator);
                TextView title = customView.findViewById(R.id.tabTitle);

                title.setText(titles.get(i).titleName);
                // Initial styling comes from the pager's current page, because the listener fires
                // only on later changes. Other tabs keep the layout's default text colour until
                // they are first deselected.
                if (i == this.viewPager.getCurrentItem()) {
                    bottomIndicator.setVisibility(View.VISIBLE);
                    bottomIndicator.setBackgroundColor(ContextCompat.getColor(context, com.tdpanda.npclib.www.R.color.colorAccent));
                    title.setTextColor(selectedColor);
                } else {
                    bottomIndicator.setVisibility(View.GONE);
                }

                // If there are more titles than tabs created from the pager adapter, the extra
                // titles get a null tab and are skipped.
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
        // More than five titles makes the strip scroll; for example, six titles give
        // MODE_SCROLLABLE and five give MODE_FIXED.
        tabLayout.setTabMode(titles.size() > 5 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Must run before addTabViews, because it creates the tabs that getTabAt looks up.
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
        addTabViews();
    }
}
