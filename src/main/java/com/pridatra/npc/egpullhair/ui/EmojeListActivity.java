package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

/**
 * "表情列表": the newest emoji templates (NewFragment). Tapping one opens its maker; the makers
 * start this screen with request 15 and take nothing back.
 */
public class EmojeListActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("表情列表");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new NewFragment()).commit();
        }
    }
}
