/*
 * Builds a category tab strip above a ViewPager that holds one child fragment per category, and
 * keeps the two selections in step. onCreateView inflates the layout and finds both views;
 * onActivityCreated then calls setupPages, which needs those views to exist. Tapping a tab marks
 * it selected and moves the pager to that page. Swiping the pager marks and scrolls to the
 * matching tab. Page i and tab i line up because both come from the same index into the category
 * list.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.TitleTabAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    private HorizontalListView categoryList;
    ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    TitleTabAdapter categoryAdapter;
    Fragment currentFragment;
    /**
     * Page fragments in category order. SectionsPagerAdapter holds a reference to this same list
     * rather than its own, so index i here is both page i and tab i.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();


    /**
     * Must run after rootView is inflated, since both lookups search inside it.
     */
    private void initViews() {

        categoryList = rootView.findViewById(R.id.CategoryList);
        viewPager = rootView.findViewById(R.id.ViewPager);
    }

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Fills the tab strip with four fixed categories, wires the two-way selection listeners, then
     * builds one page fragment per category. It relies on categoryList and viewPager having been
     * found by initViews, which is why it runs from onActivityCreated rather than earlier.
     */
    private void setupPages() {

        categoryAdapter = new TitleTabAdapter();
        categoryAdapter.setContext(getActivity());
        ArrayList<ContentItem> items = new ArrayList<>();
        ContentItem item1 = new ContentItem();
        item1.name = "蘑菇头1";
        items.add(item1);

        ContentItem item2 = new ContentItem();
        item2.name = "微信斗图";
        items.add(item2);

        ContentItem item3 = new ContentItem();
        item3.name = "推荐表情";
        items.add(item3);

        ContentItem item4 = new ContentItem();
        item4.name = "热门表情";
        items.add(item4);

        categoryAdapter.setItems(items);
        categoryList.setAdapter(categoryAdapter);
        categoryList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The selected position is stored in the adapter and the strip is redrawn
                        // so the highlight moves before the pager changes page.
                        categoryAdapter.setSelectedPosition(position);
                        categoryAdapter.notifyDataSetChanged();
                        // Changing the page also fires onPageSelected below, which sets the same
                        // position again, so both paths end in the same state.
                        viewPager.setCurrentItem(position);
                    }

                });


        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                // Scrolls the horizontal strip so the tab for a swiped-to page becomes visible,
                // not only highlighted.
                categoryList.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Clearing first means a second call does not append a second set of pages to the shared
        // list.
        fragments.clear();
        // One fragment per category item: with the four items above, i runs 0 to 3 and the list
        // ends with four fragments in tab order.
        for (int i = 0; i < categoryAdapter.getItems().size(); i++) {
            if (i == 0) {
                currentFragment = MoguTouFacepackFragment.newInstance();
            } else if (i == 1) {
                currentFragment = WchatFaceFragment.newInstance();
            } else if (i == 2) {
                currentFragment = HotEmojeOneFragment.newInstance();
            } else if (i == 3) {
                currentFragment = NewEmojeFragment.newInstance();
            } else if (i == 4) {
                currentFragment = WchatFaceFragment.newInstance();
            }
            fragments.add(currentFragment);
        }
        // Must come before setAdapter, because getCount reads the list size as soon as the adapter
        // is attached.
        pagerAdapter.setFragments(fragments);

        // A limit equal to the page count, four here, keeps every page's fragment alive while
        // swiping instead of letting distant ones be destroyed.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        categoryAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPages();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        }
    }

    /**
     * Serves pages straight from the list passed to setFragments; child fragments are managed by
     * this fragment's child FragmentManager, so they stay nested under it.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // 返回要显示的总页数.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // No pager titles are supplied; the labels come from the category strip instead.
            return null;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view takes no layout parameters from a container.
        rootView = inflater.inflate(R.layout.main_fragment, null);
        initViews();
        return rootView;
    }
}
