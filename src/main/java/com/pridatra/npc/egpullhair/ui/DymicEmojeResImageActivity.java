/*
 * Shows a three-column grid of remote image items, fetched page by page. The first page loads in
 * onCreate, a pull to refresh reloads from page 0, and scrollListener asks for the next page while
 * the adapter's load-more flag is set. loadEmojis parses each reply into a ListResponse, sets that
 * flag from the page size, and either replaces or extends emojiList, which is the same list the
 * adapter holds. Failures finish the refresh, set the empty view by whether the list is empty, and
 * toast the returned message.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solmelix.uitl.DensityUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.solmelix.view.SpacesItemDecoration;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.SvgaimageAdapter;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.BezierRadarHeader;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.List;

public class DymicEmojeResImageActivity extends AppCompatActivity {
    private ActionBar actionBar;
    RecyclerView recyclerView;
    TextView emptyView;
    SvgaimageAdapter adapter;
    /**
     * Handed to the adapter in initViews and kept as the same object, so clear and addAll in
     * loadEmojis change what the grid shows after notifyDataSetChanged.
     */
    private List<ImageItem> emojiList=new ArrayList<>();
    /**
     * Last requested page index: reset to 0 on refresh and advanced by scrollListener before each
     * next-page request.
     */
    private int page=0;

    SmartRefreshLayout refreshLayout;

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new BezierRadarHeader(this).setEnableHorizontalDrag(true));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        emptyView = findViewById(R.id.emptyView);

        // Loading more is driven by scrollListener on the RecyclerView, not by the refresh
        // layout's footer.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page=0;
                adapter.setLoadMore(true);
                loadEmojis(page,false);
            }
        });



        adapter = new SvgaimageAdapter(this);
        adapter.setData(emojiList);
        // Three columns, with 2dp spacing each way from the item decoration below.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 2.0F), DensityUtil.dip2px(this, 2.0F));
        recyclerView.addItemDecoration(spacesItemDecoration);
        recyclerView.setAdapter(adapter);


    }
    
    /**
     * page is the parameter, which shadows the field. isLoadMore chooses between appending (true)
     * and replacing (false) when the reply is shown.
     */
    private void loadEmojis(int page,final boolean isLoadMore){
        HttpMannanger.getSafeHttp( DymicEmojeResImageActivity.this, "http://emoji-server.example/eqpull/getMoreEmojeSvgaRes.php?page="+page, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object o) {
                refreshLayout.finishRefresh();
                if( emojiList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
                ToastShowUtil.toast(DymicEmojeResImageActivity.this,o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                refreshLayout.finishRefresh();
                if( emojiList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }
                ToastShowUtil.toast(DymicEmojeResImageActivity.this,o.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object o) {
                refreshLayout.finishRefresh();
                try {
                    ListResponse response = com.alibaba.fastjson.JSON.parseObject(o.toString(), ListResponse.class);
                    List<ImageItem> dymicImageItems = response.data;
                    // A page of 20 or more items means another may follow. So 20 items turn
                    // load-more on, while 13 items or a null list turn it off.
                    if (dymicImageItems != null && dymicImageItems.size() >= 20) {
                        adapter.setLoadMore(true);
                    } else {
                        adapter.setLoadMore(false);
                    }
                    // When isRequest is set, this page is shown: a first load or refresh replaces
                    // the list, a next page is appended.
                    if(response.isRequest)
                    {
                        if(!isLoadMore){
                            emojiList.clear();
                        }
                        // If isRequest is set but data is null, addAll throws and the catch below
                        // shows the snackbar.
                        emojiList.addAll(response.data);
                        adapter.setData(emojiList);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar.make(recyclerView, "加载数据失败", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });
    }

    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            // The flag from the last reply gates paging, so a short page stops further requests
            // until a refresh sets it again.
            if (adapter.isLoadMore()) {
                page++;
                loadEmojis(page, true);
            }
        }
    };


    /**
     * initViews must run before the first loadEmojis, since the callbacks use refreshLayout,
     * adapter and emptyView.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoje_list_layout);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("连拍");
        initViews();
        loadEmojis(page,false);


    }


    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
