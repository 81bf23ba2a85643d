package com.pridatra.npc.egpullhair.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.DymicInfoAdapter;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.NavItem;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.task.Marker;
import com.pridatra.npc.egpullhair.videoUitl.VideoPlayerManager;
import com.pridatra.npc.egpullhair.view.NpcVideoItemView;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment implements View.OnClickListener, Marker {

    NavItem info;
    private View rootView;
    private String baseUrl;
    private DymicInfoAdapter adapter;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    View emptyView;
    List<VideoInfo> items = new ArrayList<>();

    public DynamicFragment() {

    }


    /**
     * Stores the nav item under "value". onActivityCreated reads it back with no null check, so
     * the fragment must be created through this method.
     */
    public static DynamicFragment newInstance(NavItem navItem) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        args.putSerializable("value", navItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        info = (NavItem) getArguments().getSerializable("value");
        String openId = PrefsHelper.getInstance(getActivity()).getString("OpenId");
        // isDis is 0 when adview_tag is true and 1 otherwise. Only the type -1 query without
        // isSelf sends it.
        int isDis = PrefsHelper.getInstance(getActivity()).getBoolean("adview_tag") ? 0 : 1;
        // Types -1, 0, 1, 2 and -2 use the user query when isSelf is set, and otherwise each picks
        // its own query. Any other type falls back to the hot query with no type.
        switch (info.type) {
            case -1:
                if (info.isSelf) {
                    baseUrl = "http://server.example//egpull/getUserResData.php?type=" + info.type + "&userid=" + info.openId + "&page=";
                } else {
                    baseUrl = "http://server.example//egpull/getHotResData.php?userid=" + openId + "&isDis=" + isDis + "&type=-1&page=";
                }
                break;
            case 0:
            case 1:
            case 2:
                if (info.isSelf) {
                    baseUrl = "http://server.example//egpull/getUserResData.php?type=" + info.type + "&userid=" + info.openId + "&page=";
                } else {
                    baseUrl = "http://server.example//egpull/getHotResData.php?userid=" + openId + "&type=" + info.type + "&page=";
                }
                break;
            case -2:
                if (info.isSelf) {
                    baseUrl = "http://server.example//egpull/getUserResData.php?type=" + info.type + "&userid=" + info.openId + "&page=";
                } else {
                    baseUrl = "http://server.example//egpull/getFollowResData.php?userid=" + openId + "&page=";
                }
                break;
            default:
                baseUrl = "http://server.example//egpull/getHotResData.php?userid=" + openId + "&page=";
                break;
        }
        // baseUrl ends with "page=", so the page number is appended as it is: page 0 gives
        // "...&page=0".
        loadData(page, false);
    }

    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            // Load-more is turned off after a short page or any error. That stops further page
            // requests until a refresh turns it back on.
            if (adapter.isLoadMoreEnabled()) {
                loadData(++page, true);
            }
        }
    };
    /**
     * Starts at 0. The refresh listener resets it and load-more pre-increments it, so the second
     * request asks for page 1.
     */
    int page = 0;

    /**
     * The parameter shadows the field, and callers pass the page to request. With append the
     * results go after the current list; otherwise they replace it.
     */
    private void loadData(int page, final boolean append) {
        // Set before the network check so the adapter has the nav item even when offline. Without
        // a network no request is made and none of the callbacks run.
        adapter.setCurrentUser(info);
        if (!NetworkUtil.getInstance().checkNetwork(getActivity())) return;
        String url = baseUrl + page;
        Log.i("aa", url + "====geturl");
        HttpMannanger.getSafeHttp(getContext(), url, new HttpCallBack() {

            @Override
            public void onBackListenerSuceesse(Object results) {
                refreshLayout.finishRefresh();
                ListResponse response = JSON.parseObject(results.toString(), ListResponse.class);
                if (response.J_return) {
                    List<VideoInfo> videoInfos = JSON.parseArray(response.J_data, VideoInfo.class);
                    if (append) {
                        adapter.getData().addAll(videoInfos);
                    } else {
                        adapter.getData().clear();
                        adapter.getData().addAll(videoInfos);
                    }
                    // A page with fewer than 20 items is taken as the last one: the footer is
                    // shown and load-more is turned off.
                    if (videoInfos.size() < 20) {
                        adapter.setHasFooter(true);
                        adapter.setLoadMoreEnabled(false);
                    } else {
                        adapter.setLoadMoreEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                    if (adapter.getData().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // The error payload may not parse into ResponseData. That failure is swallowed
                    // so load-more is still turned off below.
                    try {
                        ResponseData responseData = JSON.parseObject(response.J_data,ResponseData.class);
                        ToastUtil.show(getActivity(), responseData.msg, Toast.LENGTH_LONG);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    adapter.setLoadMoreEnabled(false);
                    if (adapter.getData().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        adapter.setHasFooter(true);
                    }
                }
                printChildCount();
            }

            @Override
            public void onBackListenerFailer(Object result) {
                refreshLayout.finishRefresh();
                adapter.setLoadMoreEnabled(false);
                ToastUtil.show(getActivity(), result.toString(), Toast.LENGTH_LONG);
                if (adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter.setHasFooter(true);
                }
            }

            @Override
            public void onBackListenerSafeNetError(Object result) {
                refreshLayout.finishRefresh();
                adapter.setLoadMoreEnabled(false);
                ToastUtil.show(getActivity(), result.toString(), Toast.LENGTH_LONG);
                if (adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    adapter.setHasFooter(true);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragemnt_dymic, null);
        initViews();
        return rootView;
    }

    /**
     * When a row is recycled, the shared player is released if that row holds it, so playback does
     * not carry on for a row that is off screen. The cast sits inside the try, so holders of other
     * types are ignored.
     */
    RecyclerView.RecyclerListener recyclerListener = new RecyclerView.RecyclerListener() {
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            try {
                DymicInfoAdapter.MyViewHolder myViewHolder = (DymicInfoAdapter.MyViewHolder) holder;
                releaseVideoIfPlaying(myViewHolder.mediaContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void initViews() {
        emptyView = rootView.findViewById(R.id.errorMessage);
        refreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        attachLoadingHeader(refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new DymicInfoAdapter(getActivity());
        adapter.setData(items);
        adapter.setCallback(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(getActivity(), 2), DensityUtil.dip2px(getActivity(), 2));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts from page 0 and turns load-more back on, which an
                // earlier short page or error may have turned off.
                page = 0;
                adapter.setLoadMoreEnabled(true);
                loadData(page, false);
            }
        });
        recyclerView.setRecyclerListener(recyclerListener);
    }


    /**
     * Only the first child of the container is checked. The player is released only when it is the
     * one the manager currently holds.
     */
    private void releaseVideoIfPlaying(ViewGroup layout) {
        try {
            if (layout.getChildAt(0) instanceof NpcVideoItemView) {
                if (((NpcVideoItemView) layout.getChildAt(0)).videoPlayer == VideoPlayerManager.getInstance().getCurrentPlayer()) {
                    VideoPlayerManager.getInstance().release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Releases the current player whenever the fragment stops, whichever row it belongs to.
     */
    @Override
    public void onStop() {
        super.onStop();
        VideoPlayerManager.getInstance().release();
    }

    private void printChildCount() {
        Log.i("aa", recyclerView.getChildCount() + "mRecyclerView.getChildCount()");
    }

}
