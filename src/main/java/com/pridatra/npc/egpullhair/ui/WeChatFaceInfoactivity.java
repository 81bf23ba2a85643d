/*
 * Shows a two-column grid of face images for one category picked on an earlier screen. onCreate
 * reads the category's title and list URL from the starting intent. initViews then builds the grid
 * and starts PictureListTask on that URL, and the task's callback either fills the adapter or
 * shows a no-result snackbar. A reward ad is prepared after the views are set up, and the Up
 * button closes the screen.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.solmelix.uitl.DensityUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.WeChatFaceAdapter;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.task.PictureListTask;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WeChatFaceInfoactivity extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    private WeChatFaceAdapter adapter;
    String typeUrl;
    List<ImageItem> itemList = new ArrayList<ImageItem>();

    /**
     * Only a message with what set to 1 refreshes the adapter; other values just reach the base
     * handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };
    private RecyclerView recyclerView;

    private void loadFaces(String url) {
        Log.d("aa", url);
        new PictureListTask(this, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handler.sendEmptyMessage(2);
                // The task's result is cast to an ImageItem list; a result of another type throws
                // ClassCastException here.
                List<ImageItem> list = (ArrayList<ImageItem>) result;

                // An empty list leaves the adapter unchanged and reports no results in a snackbar
                // anchored to the grid.
                if (list.size() != 0)
                    adapter.showItems(list);
                else {
                    Snackbar.make(recyclerView, R.string.no_search_result, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                adapter.notifyDataSetChanged();
            }
        }).execute(url);
    }


    private void initViews() {
        refreshLayout = this.findViewById(R.id.swipe_refresh_layout);
        // The swipe gesture is disabled, so the list loads once per creation of this screen.
        refreshLayout.setEnabled(false);
        recyclerView = this.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        //设置item Decoration
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 2.0F), DensityUtil.dip2px(this, 2.0F));
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter starts empty, and results arrive through showItems.
        adapter = new WeChatFaceAdapter(new ArrayList<ImageItem>(), this);
        adapter.setMode(1);
        recyclerView.setAdapter(adapter);
        loadFaces(typeUrl);
    }

    private void prepareAd() {
        RewardAdManager adManager = new RewardAdManager();
        adManager.prepareAd(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The intent must carry an ImageItem under intentkey_value; its imgType becomes the action
        // bar title.
        ImageItem item = (ImageItem) intent.getSerializableExtra("intentkey_value");
        ActionBar actionBar = getSupportActionBar();
        // 添加返回图标
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(item.imgType);
        // typeUrl must be set before initViews, which passes it straight to loadFaces.
        typeUrl = item.imgTypeUrl;
        setContentView(R.layout.activity_wechatface_info);
        initViews();
        prepareAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
