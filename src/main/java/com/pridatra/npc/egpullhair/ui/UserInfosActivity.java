/*
 * Shows the logged-in user's own videos in a three-column grid under a header with the nickname
 * and avatar from preferences. loadVideos sends a GET request for one page, appends the returned
 * items and signals the handler, which redraws the grid and toggles the empty view. The page
 * counter advances only on success. Load-more is disabled while a request is in flight and
 * re-enabled only after a full batch. Pull-to-refresh works only while the app bar is fully
 * expanded, and it clears the list and restarts from page 0.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.VideoAdapter;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.pridatra.npc.egpullhair.view.AppBarStateListener;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class UserInfosActivity extends AppCompatActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private ActionBar actionBar;
    private VideoAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    TextView emptyView;
    /**
     * Asks for the next page only when the adapter reports more data and the list already has
     * items, so an empty first result triggers no further requests.
     */
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            Log.i("aa","onLoadMore===================");
            if(adapter.canLoadMore()){
                if(adapter.getItems().size()==0){
                    return;
                }
                loadVideos(page);
            }
        }
    };
    private String openId;
    /**
     * The refresh gesture is enabled only in the expanded state. Collapsed and intermediate states
     * both disable it.
     */
    AppBarStateListener appBarListener = new AppBarStateListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if(state == State.EXPANDED) {
                //展开状态
                refreshLayout.setEnabled(true);
            }else if(state == State.COLLAPSED){
                //折叠状态
                refreshLayout.setEnabled(false);
            }else {
                //中间状态
                refreshLayout.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, ahead of the content
        // being laid out.
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfos);
        openId = PrefsHelper.getInstance(this).getString("OpenId");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.video_lable);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.bg_null));
        TextView nameView = findViewById(R.id.nickname);
        ImageView headIcon = findViewById(R.id.head_icon);
        nameView.setText(PrefsHelper.getInstance(this).getString("nickname"));
        Glide.with(this).load(PrefsHelper.getInstance(this).getString("image")).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(headIcon);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        RecyclerView recyclerView = findViewById(R.id.rv_list);
        emptyView = findViewById(R.id.noDataView);
        emptyView.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        // Three videos per row, with 2 dp spacing added by the item decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dpToPx(this, 2.0F), DensityUtil.dpToPx(this, 2.0F)));
        AppBarLayout mAppBarLayout = findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(appBarListener);
        adapter = new VideoAdapter(this);
        adapter.setItems(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        loadVideos(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Next page to request. The first call sends 0, and each successful reply adds 1.
     */
    private int page=0;
    /**
     * The page parameter hides the field. The success callback increments the field, so with page
     * 0 a successful reply sets the field to 1, and the next load-more asks for page 1.
     */
    private void loadVideos(int page) {
        // Clearing has-more first stops the scroll listener from firing another request while this
        // one is pending.
        adapter.setHasMore(false);
        // Posted to the refresh layout so the spinner starts after the view is ready. This also
        // covers the first call from onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // openId and page go in the query string. A missing openId is concatenated as it is.
        String url = "http://server.example//OldCode/video_getselfvideo.php?openId=" + openId + "&page=" + page;
        Log.i("aa","url=========="+url);
        HttpMannanger.getSafeHttp(this, url, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object result) {
                // Failures leave the page counter and items unchanged, and has-more stays off
                // until a refresh.
                refreshLayout.setRefreshing(false);
                adapter.setHasMore(false);
                ToastShowUtil.toast(UserInfosActivity.this,result.toString());
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
                refreshLayout.setRefreshing(false);
                adapter.setHasMore(false);
                ToastShowUtil.toast(UserInfosActivity.this,result.toString());
            }
            @Override
            public void onBackListenerSuceesse(Object result) {
                UserInfosActivity.this.page=UserInfosActivity.this.page+1;
                refreshLayout.setRefreshing(false);
                try {
                    ItemsResult videoResult = JSON.parseObject(result.toString(), ItemsResult.class);
                    if(videoResult.J_return){
                        // Items are appended, so page 1 follows page 0 in the grid. Both branches
                        // signal the handler so the empty view is updated either way.
                        adapter.getItems().addAll(videoResult.J_data);
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                    // A batch of fewer than 20 videos ends paging. Exactly 20 allows another
                    // request. Any exception, including one from the size check, is printed and
                    // leaves has-more off.
                    if(videoResult.J_data.size()<20){
                        adapter.setHasMore(false);
                    }else{
                        adapter.setHasMore(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        item.getItemId();
        return super.onContextItemSelected(item);
    }

    /**
     * Created as a field, so it runs on the looper of the thread that constructs the activity.
     * Every message is handled the same way regardless of its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            if (adapter.getItems()==null || adapter.getItems().size()==0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh() {
        // Stops the gesture's own spinner at once. With a network, loadVideos restarts it.
        refreshLayout.setRefreshing(false);
        if(NetworkUtil.getInstance().hasNetwork(UserInfosActivity.this)){
            // Resets to page 0 and clears the items before loading, so the reload replaces rather
            // than appends.
            page = 0;
            adapter.getItems().clear();
            loadVideos(page);
        }else{
            Snackbar.make(refreshLayout,R.string.network_fail,Snackbar.LENGTH_LONG).setAction("Action",null).show();
       }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The empty view leads to GridViewActivity with intentkey_mark 1, and this screen
            // closes.
            case R.id.noDataView:
                Intent intent = new Intent();
                intent.setClass(UserInfosActivity.this, GridViewActivity.class);
                intent.putExtra("intentkey_mark",1);
                startActivity(intent);
                finish();
                break;
            case R.id.back_bt:
                finish();
                break;
        }
    }
    @SuppressLint("InlinedApi")
    public void setTranslucentStatus() {
        // On KitKat and later the status bar is made translucent. Below that, the navigation-bar
        // flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes this screen.
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
