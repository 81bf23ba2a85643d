package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ViewPageFragmentSAdapter;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.view.TabController;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's page of posts (getUserResData.php through DynamicFragment). The user comes as an openId
 * String under "INTENTKEY_key", as a post (VideoInfo, its author) under "intentkey_value", or as
 * the int 1 under "INTENTKEY_key" for the signed-in user's own works, which adds a second page of
 * the posts that did not pass review (type -2, shown with their reason).
 */
public class UserWorksActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_works);
        Object key = getIntent().getSerializableExtra("INTENTKEY_key");
        boolean mine = key instanceof Integer;
        String openId;
        if (mine) {
            openId = PrefsHelper.getInstance(this).getString("OpenId");
        } else if (key != null) {
            openId = key.toString();
        } else {
            openId = ((VideoInfo) getIntent().getSerializableExtra("intentkey_value")).user.openId;
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(mine ? "我的作品" : "TA的作品");

        List<NavItem> tabs = new ArrayList<>();
        tabs.add(userItem(openId, -1, "作品"));
        if (mine) {
            tabs.add(userItem(openId, -2, "未通过"));
        }
        ViewPager viewPager = findViewById(R.id.user_works_pager);
        TabLayout tabLayout = findViewById(R.id.user_works_tabs);
        viewPager.setAdapter(new ViewPageFragmentSAdapter(this, getSupportFragmentManager(), tabs));
        if (mine) {
            new TabController(this, viewPager, tabLayout).setupWithTitles(tabs);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private NavItem userItem(String openId, int type, String title) {
        NavItem item = new NavItem();
        item.isSelf = true;
        item.openId = openId;
        item.type = type;
        item.titleName = title;
        return item;
    }
}
