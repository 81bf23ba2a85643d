/*
 * Shows the signed-in user's comments in a list that pages from the server as the user scrolls,
 * with pull-to-refresh starting over. onCreateView builds the views and adapter, then
 * onActivityCreated asks for the first page. Later pages come from the scroll listener, and
 * refreshes come from the refresh layout. Every request goes through loadComments, and the field
 * page holds the page the list has reached.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.UserCommentAdapter;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.HeaderUtil;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MsgPrivitMsgFragment extends Fragment {
    private View rootView;
    private UserCommentAdapter adapter;
    private TextView emptyView;
    RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter in initViews. Replies change whatever adapter.getData()
     * returns: a refresh replaces its contents and a load more appends to them.
     */
    List<Comment> comments = new ArrayList<>();
    SmartRefreshLayout refreshLayout;
    /**
     * Fires when the list scrolls near its end. The field page is raised before the call, so
     * loadComments must lower it again if no request can be sent.
     */
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            if (adapter.isLoadMoreEnabled()) {
               loadComments(++page, true);
            }
        }
    };
    /**
     * Zero-based page index sent to the server. A refresh resets it to 0 and each load more adds
     * one.
     */
    int page = 0;

    /**
     * Fetches one page of comments for the stored OpenId. The parameter page shadows the field, so
     * this.page is used where the field itself must change. The views bound in initViews must
     * exist before any call.
     */
    private void loadComments(final int page, final boolean isLoadmore) {

        if (!NetworkUtil.getInstance().checkNetwork(getActivity())) {
            refreshLayout.finishRefresh();
            // Undoes the ++page from the scroll listener, so the next load more asks for the same
            // page again.
            if (isLoadmore) this.page--;
            return;
        }
        String openId = PrefsHelper.getInstance(getActivity()).getString("OpenId");
        // With no stored OpenId the empty view shows a not-logged-in notice and no request is
        // sent.
        if (TextUtils.isEmpty(openId)) {
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("未登录");
            return;
        }

        LoadingDialogHelper.showDialog(getActivity(), "请稍等....");


        FinalHttp finalHttp = new FinalHttp();
        String url = "http://api.example//egpull/getUserComment.php?uid=" + openId + "&page=" + page;
        finalHttp.addHeader("contentHeader", HeaderUtil.getInstance().getContentHeader(getActivity()));
        finalHttp.get(url, new AjaxCallBack<String>() {
            public void onSuccess(String json) {
                LoadingDialogHelper.dismissDialog();
                refreshLayout.finishRefresh();
                Log.i("aa", json + "============reback");
                // The reply is an envelope. J_return flags success, and J_data is a JSON string
                // that is parsed a second time: as a comment array on success, or as a message
                // object otherwise.
                ListResponse response = JSON.parseObject(json.toString(), ListResponse.class);
                if (response.J_return) {
                    emptyView.setVisibility(View.GONE);
                    List<Comment> comments = JSON.parseArray(response.J_data, Comment.class);

                    if (isLoadmore) {
                        adapter.getData().addAll(comments);
                    } else {
                        adapter.getData().clear();
                        adapter.getData().addAll(comments);
                    }
                    // a short page means there is nothing more to load
                    if (comments.size() < 20) {
                        // With a page size of 20, a reply of 12 comments shows the footer and
                        // stops further load more, while exactly 20 keeps load more on.
                        adapter.setHasFooter(true);
                        adapter.setLoadMoreEnabled(false);
                    } else {
                        adapter.setLoadMoreEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An error body that cannot be parsed is only logged. The footer and disabled
                    // load more below still apply.
                    try {
                        ResponseData responseData = JSON.parseObject(response.J_data, ResponseData.class);

                        ToastUtil.showToast(getActivity(), responseData.msg, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    adapter.setHasFooter(true);
                    adapter.setLoadMoreEnabled(false);
                    adapter.notifyDataSetChanged();

                }


            }

            // Transport failure stops the refresh spinner, turns load more off and shows the
            // library's error text.
            public void onFailure(Throwable th, int errorNo, String strMsg) {
                refreshLayout.finishRefresh();
                adapter.setHasFooter(true);
                adapter.setLoadMoreEnabled(false);

                LoadingDialogHelper.dismissDialog();
                ToastUtil.showToast(getActivity(), strMsg, Toast.LENGTH_LONG);

            }
        });


    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.emptyView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recycleView);
        adapter = new UserCommentAdapter(getActivity());
        adapter.setData(comments);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(getActivity(), 2), DensityUtil.dip2px(getActivity(), 2));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The refresh layout's own load more is off, so paging comes only from scrollListener.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 0 and turns load more back on after a short or
                // failed page had turned it off.
                page = 0;
                adapter.setLoadMoreEnabled(true);
                loadComments(page, false);
            }
        });

    }

    /**
     * 创建fragment
     */
    public static MsgPrivitMsgFragment newInstance() {
        MsgPrivitMsgFragment fragment = new MsgPrivitMsgFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
      // Runs after onCreateView, so the views that loadComments touches are already bound.
      loadComments(page, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_message_comment, null);
        initViews();
        return rootView;
    }
}
