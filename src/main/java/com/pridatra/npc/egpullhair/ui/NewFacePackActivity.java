/*
 * Shows a list of packs fetched page by page from a web URL in a RecyclerView, with
 * pull-to-refresh and loading more on scroll. loadPage turns load-more off and runs
 * RandomAlbumTask with the page URL. When the callback returns, it records the next page, clears
 * the list on page 1, appends the new items and asks the handler to refresh the adapter. It turns
 * load-more back on only when a result holds at least 10 items. onCreate builds the views and the
 * adapter before the first load, and onRefresh restarts from page 1 when the device is online.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.NewPacePackAdapter;
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.task.RandomAlbumTask;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class NewFacePackActivity extends AppCompatActivity implements  View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private String openId;

    private ActionBar actionBar;

    private SwipeRefreshLayout refreshLayout;


    /**
     * Holds the next page to request. It starts at 1, becomes the page after each result's own and
     * goes back to 1 on refresh.
     */
    private int page =1;//下一次要加载的页码

    private NewPacePackAdapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back :finish();break;

        }
    }


    /**
     * Loads the stored next page only while the adapter's load-more flag is set and the list
     * already holds items. loadPage clears that flag first, so more scroll events during a pending
     * request start no second request. Before the first page arrives, scrolling loads nothing.
     */
    RecyclerOnScrollListener  scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            Log.i("aa","onLoadMore===================");
            if(adapter.isLoadMoreEnabled()){
                if(adapter.getData().size()==0){
                    return;
                }
                loadPage(page);
            }


        }
    };

    /**
     * The parameter hides the field, so the callback below works with the page this request asked
     * for, not with whatever the field holds when the result arrives.
     */
    private void loadPage(final int page) {
        adapter.setLoadMoreEnabled(false);

        // Posted to the view's queue rather than called directly, so it also works on the first
        // call from onCreate. The spinner is shown only for page 1; loads for later pages show no
        // spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if(page==1){
                    refreshLayout.setRefreshing(true);
                }

            }
        });

        final String url = "https://www.doutula.com/article/list/?page=" + page;
        Log.i("aa","url=========="+url);
        RandomAlbumTask task = new RandomAlbumTask(this, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List items =  (ArrayList) result;
                Log.i("aa",items.size()+"===mBeans");
                // Set past this result's page on every result, even an empty one, so the next call
                // asks for the following page, also when a refresh came while a page was on its way.
                NewFacePackActivity.this.page = page + 1;

                // Stops the spinner for any result before the list is touched, so it also stops if
                // the update below throws.
                refreshLayout.setRefreshing(false);
                try {
                    // 第一页时替换旧数据
                    if(page==1){
                        // Page 1 replaces the list, so a refresh drops the old items rather than
                        // adding to them.
                        adapter.getData().clear();
                    }
                    adapter.getData().addAll(items);
                    // The handler was created with the activity on the main thread, so
                    // notifyDataSetChanged runs there whatever thread this callback uses.
                    handler.sendEmptyMessage(1);
                    // A short page is treated as the last one. For example, 7 items leave
                    // load-more off, so scrolling does nothing until a refresh. A result of 10 or
                    // more turns it back on.
                    if(items.size()<10){
                        adapter.setLoadMoreEnabled(false);
                    }else{
                        adapter.setLoadMoreEnabled(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(url);
    }

    /**
     * Refreshes the whole adapter for any message; the message code is not read.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {

            adapter.notifyDataSetChanged();


            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){

        }
        return super.onContextItemSelected(item);
    }

    /**
     * The translucent flag is set before super.onCreate and setContentView. The adapter must exist
     * before loadPage, which calls adapter.setLoadMoreEnabled at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        this.openId = PrefsHelper.getInstance(this).getString("OpenId");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setTitle("最新表情包");

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = findViewById(R.id.rv_pack);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(this,2), DensityUtil.dip2px(this,2)));
        adapter = new NewPacePackAdapter(new ArrayList<>(),this);
        recyclerView.setAdapter(adapter);

        loadPage(page);
        RewardAdManager.getInstance().prepareAd(NewFacePackActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the swipe spinner at once; for page 1, loadPage shows it again through its posted
     * runnable. When offline, only a snackbar appears and page keeps its value.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        boolean isNet = NetworkUtil.getInstance().isConnected(this);
        if(isNet){
            this.page = 1;
            loadPage(this.page);
        }else{
            Snackbar.make(refreshLayout, R.string.net_error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    /**
     * On KitKat and later this makes the status bar translucent; on older versions it sets the
     * translucent navigation flag instead.
     */
    @SuppressLint("InlinedApi")
    public  void  setTranslucentStatus(){//设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
