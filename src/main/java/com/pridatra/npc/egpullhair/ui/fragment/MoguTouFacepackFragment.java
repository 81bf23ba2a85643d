/*
 * Shows a two-column grid of face images fetched page by page from a fixed URL prefix, with
 * pull-to-refresh and load-more on scroll. onCreate inflates the layout and wires the views before
 * any container exists, onCreateView only returns that root, and onActivityCreated starts the
 * first load and then shows any cached list. loadPage passes each page URL to NewsListTask, whose
 * callback inserts an ad entry, replaces or extends the adapter data, toggles load-more and caches
 * large results as JSON. The page field is shared by the scroll listener, onRefresh and that
 * callback.
 */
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
import com.pridatra.npc.egpullhair.task.ResultCallback;
import com.pridatra.npc.egpullhair.task.NewsListTask;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MoguTouFacepackFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{

    RecyclerView recyclerView;


    SwipeRefreshLayout refreshLayout;
    private View rootView;

    //蘑菇头
    String updateUrlPrefix="http://www.wxcha.com/biaoqing/t/mogutou/update_";
    /**
     * Next page to request: starts at 1, is reset to 1 by onRefresh, and is set to pageNum + 1 by
     * each result callback.
     */
    private int page=1;

    WeChatFaceAdapter adapter;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * adapter is notified there.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            adapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {

        @Override
        public void onLoadMore() {
            Log.i("aa","onLoadMore===================");
            if(adapter.isHasMore()){
                // Empty data means no page has arrived yet, so a scroll at that point sends no
                // request.
                if(adapter.getData().size()==0) return;
                loadPage(page);

            }
        }
    };
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);//列数
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration dividerDecoration = new SpacesItemDecoration(
                DensityUtil.dpToPx(getActivity(), 2.0F),DensityUtil.dpToPx(getActivity(), 2.0F));//间距
        recyclerView.addItemDecoration(dividerDecoration);

        adapter = new WeChatFaceAdapter(new ArrayList<ImageItem>(), getActivity());
        // The adapter starts with an empty list so the grid can be attached before any data
        // exists.
        adapter.showItems(new ArrayList<ImageItem>());
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreEnabled(true);

    }
    private void loadPage( final int pageNum)
    {
        // Load-more stays off while a request runs; the callback turns it back on if the page
        // holds at least three items.
        adapter.setLoadMoreEnabled(false);
        // Posted to the view's queue, and only page 1 shows the spinner, since later pages load at
        // the bottom of the grid.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                if(pageNum==1){
                    refreshLayout.setRefreshing(true);
                }
            }
        });

        // For page 3 this gives the prefix followed by "3.html".
        String url =updateUrlPrefix+pageNum+".html";
        Log.i("aa","url=========="+url);
        NewsListTask task = new NewsListTask(getActivity(), new ResultCallback() {
            @Override
            public void onResult(Object data) {
                final List<ImageItem> mBeans=(ArrayList<ImageItem>)data;
                Log.i("aa",mBeans.size()+"===mBeans");
                // Set past this result's page on every result, even an empty one, so the next
                // load-more asks for the following page.
                page = pageNum + 1;

                try {
                    ImageItem adItem=new ImageItem();
                    adItem.isAdview=true;

                    // With ten items the ad becomes the seventh entry and the size becomes 11;
                    // with fewer than six items add throws IndexOutOfBoundsException, which is
                    // caught, so short pages get no ad.
                    mBeans.add(6,adItem);


                }catch (Exception e){
                    e.printStackTrace();
                }
                refreshLayout.setRefreshing(false);

                try {
                    // Page 1 replaces the list, as on refresh; later pages append to it.
                    if(pageNum==1) adapter.getData().clear();
                    adapter.getData().addAll(mBeans);
                    handler.sendEmptyMessage(1);
                    // The size counts the ad entry, so a page that ends up with fewer than three
                    // entries is treated as the last one.
                    if(mBeans.size()<3){
                        adapter.setLoadMoreEnabled(false);
                    }
                    else {
                        adapter.setLoadMoreEnabled(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only lists with more than nine entries, ad included, replace the cached JSON
                // stored under the prefix.
                if(mBeans.size()>9) {


                    CacheUtil.remove(MoguTouFacepackFragment.this.getContext(),updateUrlPrefix);


                    String mBeansJsonString = JSON.toJSONString(mBeans);
                    CacheUtil.putString(MoguTouFacepackFragment.this.getContext(), mBeansJsonString,updateUrlPrefix);

                }



            }
        });

        task.execute(url);
    }


    public static MoguTouFacepackFragment newInstance()
    {
        MoguTouFacepackFragment fragment= new MoguTouFacepackFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
    protected void clearList(Object list) {
        if (list instanceof List) {
            ((List) list).clear();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("aa","======onCreateView=");
        // The first load uses page, which is 1 here unless it was changed earlier.
        loadPage(page);
        // The network load above is asynchronous. The cached list goes to showItems, not into
        // getData().
        if(CacheUtil.exists(this.getContext(),updateUrlPrefix))
        { String cachedJson = CacheUtil.getString(this.getContext(), updateUrlPrefix);
            List<ImageItem> imageItems = JSON.parseArray(cachedJson, ImageItem.class);

             adapter.showItems(imageItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("aa","======onCreate=");
        try {
            // The view is inflated with no parent so that onCreateView can return it unchanged; if
            // this throws, rootView stays null and onCreateView returns null.
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_mogutou, null);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("aa","======onCreateView=");
        return rootView;
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's list, which is the same list that the load callbacks fill.
        clearList(adapter.getData());
    }
    @Override public void onRefresh() {
        // The swipe spinner stops at once; loadPage posts a new setRefreshing(true) for page 1.
        refreshLayout.setRefreshing( false);
        if(NetworkUtil.getInstance().isNetworkConnected(getActivity())) {
            page=1;
            loadPage(page);
        } else {
            // When offline, page and the shown items stay as they are, and only a message is
            // shown.
            Snackbar.make(refreshLayout, R.string.network_not_available, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

    }
}
