/*
 * Hosts MoguTouFacepackFragment in the content area, under an action bar titled 蘑菇头表情 that has an
 * up button.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.pridatra.npc.egpullhair.ui.fragment.MoguTouFacepackFragment;

/**
 * More mushroom-head faces (MoguTouFacepackFragment), opened from the "More" tab's faces row.
 */
public class MgtouFaceActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("蘑菇头表情");
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the old one, so no second copy is stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, MoguTouFacepackFragment.newInstance()).commit();
        }
    }
}
