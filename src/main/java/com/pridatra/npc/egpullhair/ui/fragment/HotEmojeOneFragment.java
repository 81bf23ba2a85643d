package com.pridatra.npc.egpullhair.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.pridatra.npc.egpullhair.adapter.WeChatFaceAdapter;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.task.NewsListTask;
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HotEmojeOneFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    WeChatFaceAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    String baseUrl = "http://www.wxcha.com/touxiang/gaoxiao/update_";

    private int page = 1;

    /**
     * Adapter updates from the task callback go through this handler, which is bound to the looper
     * of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    public HotEmojeOneFragment() {
        // Required empty public constructor
    }

    public static HotEmojeOneFragment newInstance() {
        HotEmojeOneFragment fragment = new HotEmojeOneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view is inflated here rather than in onCreateView, so the same view is returned each
     * time. If inflation fails, rootView stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("aa", "======onCreate=");
        try {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_hot_emoje, null);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("aa", "======onCreateView=");
        return rootView;
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(getActivity(), 2), DensityUtil.dip2px(getActivity(), 2));
        recyclerView.addItemDecoration(decoration);
        adapter = new WeChatFaceAdapter(new ArrayList<ImageItem>(), getActivity());
        adapter.showItems(new ArrayList<ImageItem>());
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreEnabled(true);
    }

    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {

        @Override
        public void onLoadMore() {
            Log.i("aa", "onLoadMore===================");
            if (adapter.isLoadMoreEnabled()) {
                // Loads more only once some data exists, so the first page has to come from
                // onActivityCreated or a refresh.
                if (adapter.getData().size() == 0)
                    return;
                loadPage(page);
            }
        }
    };


    /**
     * The page number and ".html" are appended to baseUrl, so page 3 requests a URL ending in
     * "update_3.html".
     */
    private void loadPage(final int pageNumber) {
        adapter.setLoadMoreEnabled(false);
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                // Only the first page shows the spinner; later pages load without it.
                if (pageNumber == 1)
                    swipeRefresh.setRefreshing(true);
            }
        });
        String url = baseUrl + pageNumber + ".html";
        Log.i("aa", "url==========" + url);
        NewsListTask task = new NewsListTask(getActivity(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                final List<ImageItem> mBeans = (ArrayList<ImageItem>) object;
                Log.i("aa", mBeans.size() + "===mBeans");
                try {
                    // Insert an ad slot at position 6
                    ImageItem adItem = new ImageItem();
                    adItem.isAdview = true;
                    // With fewer than 6 items, add(6) throws and the catch skips the ad slot.
                    mBeans.add(6, adItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The page counter is set past this result's page on every result, including an empty one.
                page = pageNumber + 1;
                swipeRefresh.setRefreshing(false);
                try {
                    if (pageNumber == 1) adapter.getData().clear();
                    adapter.getData().addAll(mBeans);
                    handler.sendEmptyMessage(1);
                    // A list this short never got the ad slot, so only pages of 0 to 2 items put
                    // the adapter in mode(false).
                    if (mBeans.size() < 3)
                        adapter.setLoadMoreEnabled(false);
                    else
                        adapter.setLoadMoreEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only results with more than 9 items are cached, replacing the previous entry
                // under the baseUrl key. The ad slot is stored with them.
                if (mBeans.size() > 9) {
                    CacheUtil.clear(getContext(), baseUrl);
                    String result = JSON.toJSONString(mBeans);
                    CacheUtil.save(getContext(), result, baseUrl);
                }
            }
        });
        task.execute(url);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped first. loadPage shows it again because page is reset to 1.
        swipeRefresh.setRefreshing(false);
        if (NetworkUtil.getInstance().isNetworkAvailable(getActivity())) {
            page = 1;
            loadPage(page);
        } else {
            Snackbar.make(swipeRefresh, R.string.connect_internet, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("aa", "======onCreateView=");
        // The network load starts before the cache is read. The cached list goes to showItems and
        // is not added to the adapter's data list.
        loadPage(page);
        if (CacheUtil.has(getContext(), baseUrl)) {
            String cachedJson = CacheUtil.read(getContext(), baseUrl);
            List<ImageItem> itemList = JSON.parseArray(cachedJson, ImageItem.class);
            adapter.showItems(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's data list when the fragment is destroyed.
        clearList(adapter.getData());
    }

    /**
     * Arguments that are not a List are ignored.
     */
    protected void clearList(Object images) {
        if (images instanceof List) {
            ((List) images).clear();
        }
    }
}
