/*
 * Shows emoji categories as a horizontal title list above a ViewPager, with one EmojeFragment per
 * category plus a trailing NewFragment. onCreate sets up the list, action bar and pager. It then
 * either fetches the categories or parses the cached reply, depending on when the last fetch
 * started. Both paths parse an ItemsResult, save it to the cache, append its items to the adapter
 * list, rebuild the fragment list and attach the pager and tab strip. Item clicks and page-change
 * callbacks keep the list selection and the current page in step.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;

import com.baseframe.widgets.PagerSlidingTabStrip;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.adapter.TitleTabAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.view.HorizontalListView;
import com.pridatra.npc.egpullhair.R;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页表情类型
 */

public class HomeEmojeActivity extends AppCompatActivity implements View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private HorizontalListView categoryList;
    private TitleTabAdapter categoryAdapter;
    private ActionBar actionBar;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Rebuilt on each successful parse. The pager adapter holds this same list after setFragments,
     * so clearing it also empties the pager's source until it is refilled.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper.openReadableDatabase(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // From KitKat on, the status bar is made translucent. Older versions set the translucent
        // navigation flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_encoder);
        categoryList = findViewById(R.id.category_list);
        tabStrip = findViewById(R.id.tabs);
        categoryAdapter = new TitleTabAdapter();
        categoryAdapter.setContext(this);
        // Starts empty, and parsed categories are appended to it. Category i is page i because
        // fragments are built in list order.
        categoryAdapter.setList(new ArrayList<ContentItem>());
        categoryList.setAdapter(categoryAdapter);
        // Tapping a category marks it in the adapter and moves the pager to the same index.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(position);
            }
        });

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.popular_emoji);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_bg));

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                categoryList.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The start time of the last fetch is stored under EmojeListActivity's class name plus
        // "emjoe_Http". A fetch runs when nothing is stored or more than five whole minutes have
        // passed. Because of integer division, 5 min 59 s gives 5 and uses the cache, while 6 min
        // gives 6 and fetches.
        long lastHttpLoadTime = PrefsHelper.getInstance(this).getLong(EmojeListActivity.class.getName() + "emjoe_Http");
        long time = System.currentTimeMillis() - lastHttpLoadTime;
        if (lastHttpLoadTime == 0 || time / 1000 / 60 > 5) {
            // The time is saved before the request, so a failed fetch still counts. Within the
            // next five minutes the cache is used if present, and otherwise the fetch is made
            // again.
            PrefsHelper.getInstance(this).putLong(EmojeListActivity.class.getName() + "emjoe_Http", System.currentTimeMillis());
            if (CacheUtil.hasCache(HomeEmojeActivity.this, "http://app.example//OldCode/getegpullType.php?")) {
                loadEmojeTypes("http://app.example//OldCode/getegpullType.php?");
            } else {
                loadEmojeTypes("http://app.example//OldCode/getegpullType.php?");
            }
        } else {
            // Inside the five-minute window a cached body is parsed directly, without a loading
            // dialog.
            if (CacheUtil.hasCache(HomeEmojeActivity.this, "http://app.example//OldCode/getegpullType.php?")) {
                applyEmojeTypes(CacheUtil.getCache(HomeEmojeActivity.this, "http://app.example//OldCode/getegpullType.php?"));
            } else {
                loadEmojeTypes("http://app.example//OldCode/getegpullType.php?");
            }
        }


    }

    /**
     * Parses a cached ItemsResult. When J_return is true it saves the body again, appends J_data
     * and builds one EmojeFragment per category, set up with the category name and index+99 (the
     * third category gets 101), then adds a NewFragment and installs the pager. When J_return is
     * false it shows the failure toast, and any exception is only printed.
     */
    private void applyEmojeTypes(String json) {
        try {

            ItemsResult moduleResult = JSON.parseObject(json.toString(), ItemsResult.class);
            if (moduleResult.J_return) {
                CacheUtil.saveCache(HomeEmojeActivity.this, json, "http://app.example//OldCode/getegpullType.php?");
                List<ContentItem> categoryDatas = categoryAdapter.getList();
                // Items are appended to whatever the adapter list already holds, and the fragments
                // are then built from the whole list.
                categoryDatas.addAll(moduleResult.J_data);
                categoryAdapter.setList(categoryDatas);
                fragments.clear();
                for (int i = 0; i < categoryAdapter.getList().size(); i++) {
                    ContentItem item = (ContentItem) categoryAdapter.getList().get(i);
                    EmojeFragment fragment = new EmojeFragment();
                    fragment.newInstance(item.name,i+99);
                    fragments.add(fragment);
                }

                NewFragment newFragment = new NewFragment();
                fragments.add(newFragment);
                pagerAdapter.setFragments(fragments);
                viewPager.setAdapter(pagerAdapter);
                // The offscreen limit equals the page count, so with eight pages all eight are
                // created and kept alive.
                viewPager.setOffscreenPageLimit(fragments.size());
                // The tab strip reads page titles from the pager adapter, so it is attached only
                // after setAdapter.
                tabStrip.setViewPager(viewPager);

                categoryAdapter.notifyDataSetChanged();
                try {
                    if (moduleResult.J_data.size() > 0) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(HomeEmojeActivity.this, R.string.get_emoji_content_fail, 2000);
                }

            } else {
                ToastUtil.showToast(HomeEmojeActivity.this, R.string.get_emoji_content_fail, 2000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a loading dialog, GETs url and dismisses the dialog on every outcome. A successful
     * reply is handled the same way as in applyEmojeTypes, and the raw reply is saved as the cache
     * entry that later creates read.
     */
    private void loadEmojeTypes(String url) {
        LoadingDialogHelper.showDialog(HomeEmojeActivity.this, "请稍等....");
        HttpMannanger.getSafeHttp(this, url, new HttpCallBack() {
            @Override
            public void onBackListenerSafeNetError(Object obj) {
                ToastUtil.showTextToast(HomeEmojeActivity.this, obj.toString(), 2000);
                LoadingDialogHelper.dismissDialog();
            }
            @Override
            public void onBackListenerFailer(Object obj) {
                ToastUtil.showTextToast(HomeEmojeActivity.this, obj.toString(), 2000);
                LoadingDialogHelper.dismissDialog();
            }
            @Override
            public void onBackListenerSuceesse(Object obj) {
                LoadingDialogHelper.dismissDialog();
                Log.i("aa", obj.toString() + "<<<<<<back");
                try {
                    ItemsResult moduleResult = JSON.parseObject(obj.toString(), ItemsResult.class);
                    if (moduleResult.J_return) {
                        CacheUtil.saveCache(HomeEmojeActivity.this, obj.toString(), "http://app.example//OldCode/getegpullType.php?");
                        List<ContentItem> categoryDatas = categoryAdapter.getList();
                        categoryDatas.addAll(moduleResult.J_data);
                        categoryAdapter.setList(categoryDatas);
                        fragments.clear();
                        for (int i = 0; i < categoryAdapter.getList().size(); i++) {
                            ContentItem item = (ContentItem) categoryAdapter.getList().get(i);
                            EmojeFragment fragment = new EmojeFragment();
                            fragment.newInstance(item.name,i+99);
                            fragments.add(fragment);
                        }

                        NewFragment newFragment = new NewFragment();
                        fragments.add(newFragment);
                        pagerAdapter.setFragments(fragments);
                        viewPager.setAdapter(pagerAdapter);
                        tabStrip.setViewPager(viewPager);
                        viewPager.setOffscreenPageLimit(fragments.size());
                        categoryAdapter.notifyDataSetChanged();
                        try {
                            if (moduleResult.J_data.size() > 0) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(HomeEmojeActivity.this, R.string.get_emoji_content_fail, 2000);
                        }

                    } else {
                        ToastUtil.showToast(HomeEmojeActivity.this, R.string.get_emoji_content_fail, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes the activity and search opens SreachEmojeActivity. The intent created above is
     * used only by the search case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                intent.setClass(HomeEmojeActivity.this, SreachEmojeActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Pages over the list handed to setFragments. getCount and getItem need setFragments called
     * first, which both load paths do before setAdapter.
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
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                // The last page, NewFragment, has no category, so this lookup throws for it. The
                // exception is printed and the fixed title "最新表情" below is returned.
                return ((ContentItem) categoryAdapter.getList().get(position)).name;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "最新表情";
        }
    }
}
