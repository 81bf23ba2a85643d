/*
 * Shows a list of emoji packs for one special-occasion entry. The list is fetched from a URL
 * carried in a ContentItem intent extra, and the adapter's download state is reported back as an
 * activity result. onCreate configures the action bar from that item. With no network it shows a
 * placeholder layout and stops; otherwise it sets up the list and calls loadData. loadData's
 * callback fills the EmojiPackAdapter and turns off the list's paging styles when a page comes
 * back short. The back key finishes the screen with result 1 if the adapter reports downloadDone,
 * otherwise 0.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.EmojiPackAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialHoliDayActivity extends AppCompatActivity implements View.OnClickListener {
    private DropDownListView listView;
    private EmojiPackAdapter adapter;
    private ActionBar actionBar;
    /**
     * Selects whether a loaded page replaces the list (0) or is appended to it. Only loadData
     * reads it.
     */
    private int pageIndex = 0;
    private List<ContentItem> items = new ArrayList<ContentItem>();

    private void initListView(){
        listView = findViewById(R.id.listView);
        adapter = new EmojiPackAdapter();
        adapter.setContext(this);
        // The adapter starts with the activity's empty items list; the first page of loaded data
        // replaces it.
        adapter.setList(items);
        listView.setAdapter(adapter);
        PrefsHelper.getInstance(this).getValue(EmojeListActivity.class.getName() + "_Http");
        // All three list behaviours start disabled. loadData only ever turns them off again, so
        // the list never pages automatically.
        listView.setOnBottomStyle(false);
        listView.setAutoLoadOnBottom(false);
        listView.setDropDownStyle(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        // The extra under intentkey_mark must be present: its title labels the action bar and its
        // url is the only data source.
        ContentItem item = (ContentItem) getIntent().getSerializableExtra("intentkey_mark");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(item.title);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.shape_bar_bg));
        // When offline, the placeholder layout is shown and setup stops, so listView and adapter
        // are never created.
        if (!NetworkUtil.getInstance().isNetworkAvailable(this)) {
            setContentView(R.layout.no_data_view);
            return;
        }

        setContentView(R.layout.layout_savesamemm);
        initListView();
        // 加载数据
        loadData(item.url);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /** 数据请求 */
    public void loadData(final String url) {
        HttpMannanger.getSafeHttp(this, url, new HttpCallBack() {

            @Override
            public void onBackListenerFailer(Object obj) {
                listView.onLoadComplete();
                ToastShowUtil.toast(SpecialHoliDayActivity.this, obj.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object obj) {
                listView.onLoadComplete();
                ToastShowUtil.toast(SpecialHoliDayActivity.this, obj.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object obj) {
                // The list's loading state is ended first in every callback, whether the request
                // succeeds or fails.
                listView.onLoadComplete();
                try {
                    ItemsResult result = com.alibaba.fastjson.JSON.parseObject(obj.toString(), ItemsResult.class);
                    if (result.J_return) {
                        // With pageIndex 0 the result replaces the adapter's list. Otherwise it is
                        // appended to the adapter's current list, which is then set back.
                        if (pageIndex == 0) {
                            adapter.setList(result.J_data);
                        }else {
                            List items = adapter.getList();
                            items.addAll(result.J_data);
                            adapter.setList(items);
                        }
                        adapter.notifyDataSetChanged();

                        try {
                            // A page of fewer than 20 entries is taken as the last one; for
                            // example, 12 items disables bottom loading and pull-down. If the size
                            // check throws, the same settings are applied and the empty-content
                            // toast is shown.
                            if (result.J_data.size() < 20) {
                                listView.setOnBottomStyle(false);
                                listView.setAutoLoadOnBottom(false);
                                listView.setDropDownStyle(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listView.setOnBottomStyle(false);
                            listView.setAutoLoadOnBottom(false);
                            listView.setDropDownStyle(false);
                            ToastUtil.showRes(SpecialHoliDayActivity.this,R.string.temprorily_no_great_emotion,2000);
                        }
                    } else {
                        // 返回值错误
                        ToastUtil.showRes(SpecialHoliDayActivity.this,R.string.temprorily_no_great_emotion, 2000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and always finishes the screen. If the adapter was never created
        // because the device was offline, the access throws inside the try, the exception is
        // printed, no result is set and finish still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            try {
                intent = new Intent();
                if (adapter.downloadDone) {
                    setResult(1, intent);
                } else {
                    setResult(0, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("InlinedApi")
    public void setStatusBarTranslucent() {
        // Here the flags are set after super.onCreate but still before any setContentView call,
        // using the same per-version split as the other screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
