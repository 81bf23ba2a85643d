/*
 * Hosts a single MainFragment under an action bar with an up arrow, and offers two entry points to
 * a publishing screen. onCreate wires the add button and the publish text, sets up the action bar,
 * shows the fragment and asks RewardAdManager to prepare an ad. initFragment reuses a MainFragment
 * already registered under its class's simple name, for example one restored by the
 * FragmentManager, or creates a new one. showFragment then hides every visible fragment and adds
 * or re-shows the chosen one.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.solmelix.permissionutil.EasyPermission;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.fragment.MainFragment;
import com.pridatra.npc.egpullhair.util.RewardAdManager;

import java.util.Iterator;
import java.util.List;

public class ResDownActivity extends AppCompatActivity implements View.OnClickListener , EasyPermission.PermissionCallback {
    private MainFragment mainFragment;
    /**
     * Cleared in onClick just before the publishing screen is launched; nothing in this class
     * reads it.
     */
    public boolean resumeEnabled = true;
    private void initFragment() {
        setTitle("");
        // The tag looked up here is the same simple class name used when adding in showFragment,
        // so a restored fragment is reused instead of being added a second time.
        Fragment fragment = findFragment(MainFragment.class);
        if (fragment == null) {
            mainFragment = MainFragment.newInstance();
        }else {
            mainFragment = ((MainFragment) fragment);
        }
        showFragment(mainFragment);
    }

    protected Fragment findFragment(Class fragmentClass) {
        return this.getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
    }

    @SuppressLint("RestrictedApi")
    protected void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if(fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With a null fragment an empty transaction is still committed.
        if(fragment != null) {
            List fragments = fragmentManager.getFragments();
            if(fragments != null) {
                Iterator iterator = fragments.iterator();
                while(iterator.hasNext()) {
                    Fragment child = (Fragment) iterator.next();
                    // If the target is already added and visible it is hidden here too, and the
                    // show call below makes it visible again in the same transaction.
                    if(!child.isHidden()) {
                        transaction.hide(child);
                    }
                }
            }
            if(!fragment.isAdded()) {
                // The fragment is tagged with its simple class name, which is what findFragment
                // searches for.
                transaction.add(android.support.design.R.id.content, fragment, fragment.getClass().getSimpleName());
            } else {
                transaction.show(fragment);
            }
        }
        // commit() schedules the transaction rather than running it at once.
        transaction.commit();
    }
    @Override
    public void onClick(View v) {
        resumeEnabled=false;
        // The Intent is replaced in the matching cases; for any other id only the flag is cleared.
        Intent intent = new Intent() ;
        switch (v.getId()){
            case R.id.fab_add:
            case R.id.tv_publish_normal:
                intent= new Intent(this, PublishResActivity.class);
                // Both buttons send the same integer extra 1 and request code 0.
                intent.putExtra("INTENTKEY_key",1);
                startActivityForResult(intent,0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_down);
        findViewById(R.id.fab_add).setOnClickListener(this);
        findViewById(R.id.tv_publish_normal).setOnClickListener(this);
        // 设置导航栏（home图标，标题）
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("表情素材");
        initFragment();
        RewardAdManager.getInstance().prepareAd(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPermissionResult(int requestCode, List<String> perms) {

    }
}
