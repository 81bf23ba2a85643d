/*
 * Paged image list. initData sets up a vertical RecyclerView with spacing, reads the starting item
 * from the intent and has loadPage fetch its URL through PageDetailTask. Each result gets an ad
 * placeholder, then either replaces or extends the adapter's data depending on page. Load-more
 * stays on only while the page names a next URL, which the load-more listener then fetches.
 * Tapping a row opens HttpScaleImageActivity with that row and its position.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.view.SpacesItemDecoration;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.webimg.BigListAdapter;
import com.pridatra.npc.egpullhair.ui.BaseActivity;
import com.pridatra.npc.egpullhair.ui.webimage.list.ImageListBean;
import com.pridatra.npc.egpullhair.ui.webimage.task.PageDetailTask;
import com.pridatra.npc.egpullhair.ui.webimage.task.ResultCallback;

import java.util.ArrayList;

public class HttpImageListActivity extends BaseActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;


    /**
     * Item passed in through the intent; its link_url is the first page to load.
     */
    ImageListBean.ImageItemBean mark;
    /**
     * Last page received; the load-more listener reads its downPageBean for the next URL.
     */
    ImageListBean pageBean;

    ArrayList<ImageListBean.ImageItemBean> images = new ArrayList<>();
    BigListAdapter adapter;
    /**
     * While page is 1, the next result replaces the list instead of being appended to it.
     */
    int page = 1;

    private void loadPage(String url) {
        new PageDetailTask(this, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // Results of any other type are ignored, leaving the list and load-more state as
                // they were.
                if (object instanceof ImageListBean) {
                    pageBean = (ImageListBean) object;

                    ImageListBean.ImageItemBean adItem = new ImageListBean.ImageItemBean();
                    adItem.isAdView = true;
                    try {
                        // The ad goes in as the fourth entry; a page with fewer than 3 items makes
                        // add throw IndexOutOfBoundsException, which is caught, so the page shows
                        // without an ad. With exactly 3 items the ad lands last.
                        pageBean.tableBeanes.add(3, adItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (page == 1) {
                        adapter.setNewData(pageBean.tableBeanes);

                        page++;
                    } else {
                        // Later pages append to the adapter's own list, then redraw the whole
                        // list.
                        adapter.getData().addAll(pageBean.tableBeanes);
                        adapter.notifyDataSetChanged();
                    }
                    page++;
                    // Load-more is enabled only when the page gives a non-empty next URL;
                    // loadMoreComplete then ends the loading footer.
                    if (pageBean.downPageBean != null && !TextUtils.isEmpty(pageBean.downPageBean.url)) {
                        adapter.setEnableLoadMore(true);
                    } else {
                        adapter.setEnableLoadMore(false);
                    }
                    adapter.loadMoreComplete();
                }

            }
        }).execute(url);
    }


    @Override
    public void initData() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 2), DensityUtil.dip2px(this, 2));
        mRecyclerView.addItemDecoration(decoration);

        adapter = new BigListAdapter(images);
        mRecyclerView.setAdapter(adapter);
        // Without the extra, a blank item is used, so the first load gets that item's default
        // link_url.
        if (getIntent().hasExtra("intentkey_mark")) {
            mark = (ImageListBean.ImageItemBean) getIntent().getSerializableExtra("intentkey_mark");
        } else {
            mark = new ImageListBean.ImageItemBean();
        }
        loadPage(mark.link_url);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The check covers a request that fires before any page has arrived, when pageBean
                // is still null; load-more is then switched off.
                if (pageBean != null && pageBean.downPageBean != null && !TextUtils.isEmpty(pageBean.downPageBean.url)) {
                    loadPage(pageBean.downPageBean.url);
                } else {
                    adapter.loadMoreComplete();
                    adapter.setEnableLoadMore(false);
                }
            }
        }, mRecyclerView);
        adapter.setEnableLoadMore(true);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The tapped item goes into a one-element list under the same key this activity
                // reads, and its adapter position goes under "from".
                ArrayList<ImageListBean.ImageItemBean> clicked = new ArrayList<>();
                clicked.add(HttpImageListActivity.this.adapter.getData().get(position));
                intent.putExtra("intentkey_mark", clicked);
                intent.putExtra("from", position);
                intent.setClass(HttpImageListActivity.this, HttpScaleImageActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_http_image_list;
    }

}
