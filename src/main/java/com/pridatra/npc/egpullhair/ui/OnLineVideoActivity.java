/*
 * Shows a paged list of videos in a RecyclerView, with pull-to-refresh and loading more on scroll,
 * fetched through HttpMannanger. loadPage turns load-more off, shows the spinner and requests the
 * page. On success the page counter goes up and the JSON is parsed into an ItemsResult. Page 0
 * clears the list, J_data is appended, and the handler refreshes the adapter. Load-more comes back
 * on only when a page holds at least 20 items, and both failure callbacks leave it off. onRefresh
 * restarts from page 0 when the device is online.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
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
import com.pridatra.npc.egpullhair.adapter.OnLineVideoAdapter;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;

import java.util.ArrayList;

public class OnLineVideoActivity extends AppCompatActivity implements  View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

    private String openId;

    private ActionBar actionBar;

    private SwipeRefreshLayout refreshLayout;


    /**
     * Counts from 0, goes up by one on each successful response and returns to 0 on refresh.
     */
    private int page = 0;//下一次要加载的页码

    private OnLineVideoAdapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_back :finish();break;

        }
    }


    /**
     * Loads only while load-more is on and the list is not empty. Because loadPage clears the flag
     * first, a pending request blocks further scroll loads.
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
     * The parameter hides the field; it decides only the URL and whether the list is cleared,
     * while the counter is updated from the field.
     */
    private void loadPage(final int page) {
        adapter.setLoadMoreEnabled(false);

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {

                    // Unlike page-1-only spinners, this one is shown for every page, including
                    // scroll loads.
                    refreshLayout.setRefreshing(true);

            }
        });
        String url = "http://api.example//OldCode/emoje_controll/getVideos.php?page="+page;
        Log.i("aa","url=========="+url);

        // Both failure callbacks stop the spinner and leave load-more off, so scrolling does not
        // retry; only a refresh starts a new load.
        HttpMannanger.getSafeHttp(this, url, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object classData) {
                refreshLayout.setRefreshing(false);
                adapter.setLoadMoreEnabled(false);
            }

            @Override
            public void onBackListenerSuceesse(Object classData) {
                // Increments the field before parsing, so it goes up even when J_return is false
                // or parsing throws. For example, the first load moves it from 0 to 1.
                OnLineVideoActivity.this.page ++;
                refreshLayout.setRefreshing(false);
                try {
                    ItemsResult result = com.alibaba.fastjson.JSON.parseObject(classData.toString(), ItemsResult.class);
                    if(result.J_return){
                        // 第一页时替换旧数据
                        if(page==0){
                            adapter.getData().clear();
                        }
                        adapter.getData().addAll(result.J_data);
                        handler.sendEmptyMessage(1);
                    }else{
                        // The adapter is refreshed even when J_return is false, with the data
                        // unchanged.
                        handler.sendEmptyMessage(1);
                    }
                    // Load-more depends on J_data's size whatever J_return was. If this throws,
                    // the catch leaves load-more off.
                    if(result.J_data.size()<20){
                        adapter.setLoadMoreEnabled(false);
                    }else{
                        adapter.setLoadMoreEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackListenerSafeNetError(Object classData) {
                refreshLayout.setRefreshing(false);
                adapter.setLoadMoreEnabled(false);
            }
        });
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        this.openId = PrefsHelper.getInstance(this).getString("OpenId");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        actionBar.setTitle("表情视频");
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.red_like));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView recy = findViewById(R.id.rv_pack);
        recy.setHasFixedSize(true);
        recy.addOnScrollListener(scrollListener);

        LinearLayoutManager m = new LinearLayoutManager(this);

        recy.setLayoutManager(m);
        recy.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(this,2), DensityUtil.dip2px(this,2)));
        // The adapter gets its empty list before it is attached and before loadPage, which reads
        // and clears that list.
        adapter = new OnLineVideoAdapter(this);
        adapter.setData(new ArrayList<>());
        recy.setAdapter(adapter);

        loadPage(page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the swipe spinner at once; loadPage shows it again. When offline, only a snackbar
     * appears and page keeps its value.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        boolean isNet = NetworkUtil.getInstance().isConnected(this);
        if(isNet){
            this.page = 0;
            loadPage(this.page);
        }else{
            Snackbar.make(refreshLayout, R.string.net_error, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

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
