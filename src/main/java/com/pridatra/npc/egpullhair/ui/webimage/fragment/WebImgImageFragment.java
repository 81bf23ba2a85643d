/*
 * Shows one paged two-column grid of scraped images for the NavItem passed in the arguments.
 * onActivityCreated reads that item and loads page 1, and the adapter's load-more listener
 * requests later pages. Each load builds link_url + page + ".html" and runs an ImageListTask whose
 * callback inserts an ad entry, replaces or appends the adapter data, advances page, and turns
 * load-more on or off. Clicking an entry opens HttpImageListActivity with that entry as a
 * Serializable extra. initRecyclerView runs in onCreateView, before any load, because the callback
 * writes to adapter.
 */
package com.pridatra.npc.egpullhair.ui.webimage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.solmelix.view.SpacesItemDecoration;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.webimg.ImageAdapter;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.ui.webimage.HttpImageListActivity;
import com.pridatra.npc.egpullhair.ui.webimage.list.ImageListBean;
import com.pridatra.npc.egpullhair.ui.webimage.task.ImageListTask;
import com.pridatra.npc.egpullhair.ui.webimage.task.ResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebImgImageFragment extends Fragment {

    RecyclerView recyclerView;
    View rootView;
    TextView emptyText;
    List<ImageListBean.ImageItemBean> items = new ArrayList<>();
    ImageAdapter adapter;
    /**
     * Next page number to fetch. It starts at 1 and only the load callback advances it, after each
     * ImageListBean result.
     */
    private int page = 1;

    private String pageSuffix = ".html";

    NavItem navItem;

    private void loadPage(String pageUrl, int page, String pageSuffix) {

        ImageListTask imageListTask = new ImageListTask(getActivity(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ImageListBean imageListBean = null;
                // The callback parameter is an Object; only an ImageListBean result is applied.
                if (result instanceof ImageListBean) {
                    imageListBean = ((ImageListBean) result);

                    ImageListBean.ImageItemBean bean = new ImageListBean.ImageItemBean();
                    bean.isAdView = true;

                    // ad item at position 6; shorter lists stay without it
                    try {
                        // With 10 scraped items, the ad becomes the 7th entry and the list holds
                        // 11. With exactly 6, it is appended at the end. With fewer than 6, add
                        // throws IndexOutOfBoundsException, which is caught, and the list keeps no
                        // ad.
                        imageListBean.tableBeanes.add(6, bean);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Page 1 replaces the adapter data; later pages append to it and refresh the
                    // whole list.
                    if (WebImgImageFragment.this.page == 1) {
                        adapter.setNewData(imageListBean.tableBeanes);
                    } else {
                        adapter.getData().addAll(imageListBean.tableBeanes);
                        adapter.notifyDataSetChanged();
                    }
                    WebImgImageFragment.this.page = WebImgImageFragment.this.page + 1;

                    // Fewer than 5 entries, counting any inserted ad, is treated as the last page
                    // and disables load-more. For example, 3 scraped items stay 3 and stop paging.
                    if (!(imageListBean.tableBeanes.size() >= 5)) {
                        adapter.setEnableLoadMore(false);
                    } else {
                        adapter.setEnableLoadMore(true);
                    }

                    adapter.loadMoreComplete();
                }
            }
        });
        // For page 2, the task fetches link_url followed by "2.html".
        imageListTask.execute(pageUrl + page + pageSuffix);
    }


    private void initRecyclerView() {

        recyclerView = rootView.findViewById(R.id.image_rl);

        recyclerView.addOnScrollListener(scrollListener);
        emptyText = rootView.findViewById(R.id.empty_tv);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Both spacing values are 2dp converted to pixels for the current screen density.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(getActivity(), 2.0F), DensityUtil.dip2px(getActivity(), 2.0F));
        recyclerView.addItemDecoration(decoration);

        adapter = new ImageAdapter(items);
        adapter.setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent();
                // position indexes the adapter data, which includes the ad entry, so that entry is
                // passed to the activity like any other.
                Serializable bean = WebImgImageFragment.this.adapter.getData().get(position);
                intent.putExtra("intentkey_mark", bean);
                intent.setClass(getActivity(), HttpImageListActivity.class);
                startActivity(intent);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page has already been advanced by the previous callback, so this fetches the
                // next page.
                loadPage(navItem.link_url, page, pageSuffix);
            }
        }, recyclerView);
    }


    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            adapter.isLoadMoreEnable();
        }
    };


    public static WebImgImageFragment newInstance(NavItem item) {
        WebImgImageFragment fragment = new WebImgImageFragment();
        Bundle args = new Bundle();
        // The key "value" is read back in onActivityCreated.
        args.putSerializable("value", item);
        fragment.setArguments(args);
        // 设置参数
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_img_app, null);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        navItem = ((NavItem) bundle.getSerializable("value"));
        // The first fetch happens here, after onCreateView has built the adapter that the callback
        // writes to.
        loadPage(navItem.link_url, page, pageSuffix);

    }


}
