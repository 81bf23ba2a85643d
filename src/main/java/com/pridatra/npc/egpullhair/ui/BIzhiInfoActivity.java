/*
 * Shows a grid of images for one category. onCreate reads an ImageItem from the intent and keeps
 * its imgTypeUrl. It then builds a GridView backed by a ScaleImageAdapter that starts on an empty
 * list, and runs PhotoListTask on that URL. The task's callback replaces the adapter's items with
 * the result, or shows a Snackbar when nothing came back, and refreshes the grid. A banner ad is
 * set up once the grid exists.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.solmelix.baseactivity.BaseSwipeBackActivity;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ScaleImageAdapter;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.task.PhotoListTask;
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.util.RewardAdManager;

import java.util.ArrayList;
import java.util.List;

public class BIzhiInfoActivity extends BaseSwipeBackActivity {

    private GridView gridView;
    private ScaleImageAdapter adapter;
    String typeUrl;
    /**
     * Initial, empty list handed to the adapter; loaded results go straight to the adapter and do
     * not replace this field.
     */
    List<ImageItem> items = new ArrayList<>();


    private void loadImages(final String url) {

        Log.d("aa",url);
        new PhotoListTask(this, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handler.sendEmptyMessage(2);

                // The callback expects result to be a non-null ArrayList of ImageItem, since both
                // the cast and the size check rely on it.
                List<ImageItem> items = (ArrayList<ImageItem>) result;
                // An empty result keeps whatever the adapter already held and is reported as a
                // network problem.
                if (items.size() != 0) {
                    adapter.setItems(items);
                } else {
                    Snackbar.make(gridView, R.string.please_check_your_network_connection, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
                adapter.notifyDataSetChanged();
            }
        }).execute(url);
    }

    private Handler handler = new Handler() {

        // Only a message with what == 1 triggers a grid refresh; any other code goes straight to
        // the default handling.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }

    };

    private void initGridView() {

        gridView = findViewById(R.id.gridView);

        adapter = new ScaleImageAdapter();
        adapter.setActivity(this);
        adapter.setItems(items);
        gridView.setAdapter(adapter);

        // The load starts as soon as the adapter is attached, so typeUrl must already be set.
        loadImages(typeUrl);
    }

    private void initBanner() {

        RewardAdManager rewardAdManager = new RewardAdManager();
        rewardAdManager.prepareAd(this);
        rewardAdManager.prepareBannerAd(this,RewardAdManager.expressCodeId, (RelativeLayout) findViewById(R.id.ad_banner));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageItem imageItem = (ImageItem) getIntent().getSerializableExtra("intentkey_value");

        hideActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.label_type);
        this.typeUrl = imageItem.imgTypeUrl;
        // The layout has to be set before initGridView and initBanner look up their views.
        setContentView(R.layout.activity_biz_info);
        initGridView();
        initBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Finishing on Up still falls through to the superclass handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
