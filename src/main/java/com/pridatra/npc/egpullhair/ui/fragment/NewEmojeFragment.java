/*
 * Shows a list of image albums that loads page by page from a web source and keeps a cached copy
 * of the first page. The view tree and adapter are built in onCreate, and onCreateView only
 * returns that same view. onActivityCreated starts the first request and shows any cached list
 * until the reply arrives. Later pages come from the scroll listener and refreshes from the swipe
 * layout. Both go through loadPage, whose callback merges the results into the adapter's list and
 * passes the redraw through the handler.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.NewPacePackAdapter;
import com.pridatra.npc.egpullhair.model.ImageAlbum;
import com.pridatra.npc.egpullhair.task.RandomAlbumTask;
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class NewEmojeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    NewPacePackAdapter adapter;
    /**
     * Cache key for the first page. Request URLs are built per page in loadPage.
     */
    String url = "https://www.doutula.com/article/list/?page=1";
    /**
     * Next page to fetch, starting at 1. After each reply it is set to the loaded page plus one.
     */
    private int page = 1;
    /**
     * Calls notifyDataSetChanged on the looper of the thread that created the fragment, rather
     * than directly from the result callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            Log.i("aa", "onLoadMore===================");
            // loadPage turns load more off until a reply arrives, so this check stops a second
            // request for the same page. An empty list means the first page has not arrived yet.
            if (adapter.canLoadMore()) {
                if (adapter.getDataList().size() == 0) return;
                loadPage(page);
            }
        }
    };

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(getActivity(), 2), DensityUtil.dip2px(getActivity(), 2));
        recyclerView.addItemDecoration(decoration);
        //设置adapter
        adapter = new NewPacePackAdapter(new ArrayList<ImageAlbum>(), getActivity());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts an asynchronous fetch of one page. It turns load more off first, and the callback
     * decides whether to turn it back on.
     */
    private void loadPage(final int page) {
        adapter.setLoadMore(false);
        // The spinner change is posted so it runs once the layout is ready. Only page 1 shows the
        // spinner, because later pages load at the list's end.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (page == 1) {
                    refreshLayout.setRefreshing(true);
                }
            }
        });

        String url = "https://www.doutula.com/article/list/?page=" + page;

        Log.i("aa", "url==========" + url);
        new RandomAlbumTask(getActivity(),new ResultCallback() {
            @Override
            public void onResult(final Object result) {
                List mBeans = (ArrayList) result;
                Log.i("aa", mBeans.size() + "===mBeans");

                // insert an ad placeholder item
                try {
                    ImageAlbum adItem = new ImageAlbum();
                    adItem.isAdview = true;
                    mBeans.add(3, adItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Set from the parameter rather than incremented, so loading page 1 always makes
                // the next page 2.
                NewEmojeFragment.this.page = page + 1;
                refreshLayout.setRefreshing(false);
                try {
                    // Page 1 replaces the list, which covers both the cached items shown at start
                    // and a pull-to-refresh. Later pages append.
                    if (page == 1) adapter.getDataList().clear();
                    adapter.getDataList().addAll(mBeans);
                    handler.sendEmptyMessage(1);
                    // The size includes any placeholder, so only a reply with no items stops load
                    // more.
                    if (mBeans.size() == 0) {
                        adapter.setLoadMore(false);
                    } else {
                        adapter.setLoadMore(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cache is replaced only by a list of more than 9 entries, placeholder
                // included, so a short or empty reply keeps the last cached copy.
                if (mBeans.size() > 9) {
                    CacheUtil.deleteCache(getActivity(), NewEmojeFragment.this.url);
                    String cachejson = JSON.toJSONString(mBeans);
                    CacheUtil.saveCache(getActivity(), cachejson, NewEmojeFragment.this.url);
                }


            }
        }).execute(url);

    }


    /**
     * 创建fragment
     */
    public static NewEmojeFragment newInstance() {
        NewEmojeFragment fragment = new NewEmojeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("aa", "======onCreateView=");

        // The request starts first and the cached list is shown meanwhile. When page 1 arrives, it
        // clears these items and replaces them.
        loadPage(page);
        if (CacheUtil.hasCache(getActivity(), url)) {
            String cachejson = CacheUtil.readCache(getActivity(), url);
            List mBeans = JSON.parseArray(cachejson, ImageAlbum.class);


            try {
                ImageAlbum adItem = new ImageAlbum();
                adItem.isAdview = true;
                mBeans.add(3, adItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.showAlbums(mBeans);
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("aa", "======onCreate=");
        try {
            // The views are built once here and reused by onCreateView, so the adapter exists
            // before onActivityCreated calls loadPage.
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_recycler_list, null);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("aa", "======onCreateView=");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's list when the fragment is destroyed. clearList ignores anything
        // that is not a List, null included.
        clearList(adapter.getDataList());
    }


    protected void clearList(Object list) {
        if (list instanceof List) {
            ((List) list).clear();
        }

    }

    @Override
    public void onRefresh() {
        // Clears the swipe spinner at once. For page 1, loadPage posts it back on.
        refreshLayout.setRefreshing(false);
        if (NetworkUtil.getInstance().isNetworkConnected(getActivity()))

        {
            // Resetting to 1 makes the reply clear the list instead of appending to it.
            page = 1;
            loadPage(page);
        } else {
            Snackbar.make(refreshLayout, R.string.loading_failed_error, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }
    }


}
