/*
 * Shows a pull-to-refresh list of hot users below an auto-turning navigation banner. When the
 * activity is created, loadNavigation fills the banner from a cached response and then from the
 * network, and loadHotUsers fetches page 0. Scrolling to the end asks for the next page, and a
 * pull resets the list to page 0. The shared page counter and the adapter's load-more and
 * no-more-data flags decide whether another page is fetched. A page with fewer than 20 users, a
 * server refusal or a network error stops further paging until the next refresh. When the banner
 * reports an index change, the item at that index is routed by its type code to a web page, a
 * resource detail, a user page, a link, an app or a target.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.ConvenientBanner;
import com.solmelix.view.RecyclerOnScrollListener;
import com.solmelix.view.impl.OnIndexChangeListener;
import com.solmelix.view.util.ViewHolderCreator;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.HotUserAdapter;
import com.pridatra.npc.egpullhair.adapter.NavHeaderHolder;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.NavigationItem;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.DymicInfoActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.List;

public class HotUserFragment extends BaseFragment {
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ConvenientBanner banner;

    private HotUserAdapter adapter;
    private View rootView;
    /**
     * The list handed to the adapter through setData in initViews. Later updates go through
     * adapter.getData() and are then made visible by notifyDataSetChanged.
     */
    List<VideoInfo> hotUsers = new ArrayList<>();

    /**
     * Creates the fragment with an empty argument bundle. Nothing in this class reads arguments
     * from it.
     */
    public static HotUserFragment newInstance() {
        HotUserFragment fragment = new HotUserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载顶部导航横幅：先显示缓存，再从网络刷新并写入缓存
     */
    private void loadNavigation() {

        // The cache key is the same URL that a good network response is saved under below. That
        // lets a cached banner show at once, even offline, and a fresh reply then replaces it with
        // a second showBanners call.
        if (CacheUtil.hasCache(getContext(), "http://api.service.example//egpull/getNavigationData.php")) {
            ListResponse listResponse = JSON.parseObject(CacheUtil.getCache(getActivity(), "http://api.service.example//egpull/getNavigationData.php"), ListResponse.class);
            // J_data carries the item list as a JSON string, so it is parsed a second time into
            // NavigationItem objects.
            if (listResponse.J_return) {
                List<NavigationItem> datas = JSON.parseArray(listResponse.J_data, NavigationItem.class);
                showBanners(datas);
            }
        }
        // When offline, any cached banner stays in place, and neither a request nor an error toast
        // follows.
        if (!NetworkUtil.getInstance().isNetworkAvailable(getActivity())) {
            return;
        }
        HttpMannanger.getSafeHttp(getContext(), "http://api.service.example//egpull/getNavigationData.php", new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object response) {
                ListResponse listResponse = JSON.parseObject(response.toString(), ListResponse.class);
                if (listResponse.J_return) {
                    List<NavigationItem> datas = JSON.parseArray(listResponse.J_data, NavigationItem.class);
                    showBanners(datas);
                    // The response is cached only after it has been shown, and only when J_return
                    // is true, so a refused reply never overwrites the last good banner.
                    CacheUtil.saveCache(getContext(), response.toString(), "http://api.service.example//egpull/getNavigationData.php");
                }
            }

            @Override
            public void onBackListenerSafeNetError(Object error) {
                ToastShowUtil.toast(getActivity(), error.toString());
            }

            @Override
            public void onBackListenerFailer(Object error) {
                ToastShowUtil.toast(getActivity(), error.toString());
            }
        });
    }

    /**
     * Index of the last requested page, starting at 0. onLoadMore increments it before the
     * request, and the offline branch of loadHotUsers undoes that. For example, page 2 becomes 3
     * when scrolling, and goes back to 2 if offline, so a later scroll asks for page 3 again.
     */
    int page = 0;

    /**
     * Fetches one page of hot users. With lazy true the users are appended (load more). With lazy
     * false they replace the list (first load or refresh). The parameter page is the value sent in
     * the query, while this.page is the shared counter, which only the offline branch touches
     * here.
     */
    private void loadHotUsers(final int page, final boolean lazy) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(getActivity())) {
            refreshLayout.finishRefresh();
            // Rolls back the ++page done by onLoadMore. A first load or a refresh passes lazy
            // false, and page stays as it is.
            if (lazy) this.page--;
            return;
        }
        // A failure to show the dialog is only logged, so the request still goes out.
        try {
            LoadingDialogHelper.showDialog(getActivity(), "请稍等....");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String urlBase = "http://api.service.example//egpull/getHotUserData.php?page=" + page;
        HttpMannanger.getSafeHttp(getContext(), urlBase, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object response) {
                // The dialog and the refresh spinner are closed before the body is parsed, so they
                // end on any successful reply.
                LoadingDialogHelper.dismissDialog();
                refreshLayout.finishRefresh();
                ListResponse listResponse = JSON.parseObject(response.toString(), ListResponse.class);
                if (listResponse.J_return) {
                    List<VideoInfo> users = JSON.parseArray(listResponse.J_data, VideoInfo.class);
                    if (lazy) {
                        adapter.getData().addAll(users);
                    } else {
                        adapter.getData().clear();
                        adapter.getData().addAll(users);
                    }
                    // 20 is treated as the full page size. A shorter page, for example 7 users,
                    // marks the end and turns load-more off. Exactly 20 users keeps load-more on,
                    // so the next scroll requests one more page.
                    if (users.size() < 20) {
                        adapter.setNoMoreData(true);
                        adapter.setLoadMore(false);
                    } else adapter.setLoadMore(true);
                    adapter.notifyDataSetChanged();
                } else {
                    try {
                        ResponseData responseData = JSON.parseObject(listResponse.J_data, ResponseData.class);
                        ToastUtil.show(getActivity(), responseData.msg, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.setNoMoreData(true);
                    adapter.setLoadMore(false);
                }
            }

            @Override
            public void onBackListenerSafeNetError(Object error) {
                // A network error also stops paging. Only a pull-to-refresh, which turns load-more
                // back on, resumes it.
                refreshLayout.finishRefresh();
                adapter.setNoMoreData(true);
                adapter.setLoadMore(false);
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(getActivity(), error.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onBackListenerFailer(Object error) {
                refreshLayout.finishRefresh();
                adapter.setNoMoreData(true);
                adapter.setLoadMore(false);
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(getActivity(), error.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * The next page is requested only while the adapter's canLoadMore is true. That is the state
     * loadHotUsers and the refresh listener adjust through setLoadMore and setNoMoreData.
     */
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            if (adapter.canLoadMore()) loadHotUsers(++page, true);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has run initViews, so the adapter and
        // refreshLayout exist before any callback uses them.
        loadNavigation();
        loadHotUsers(page, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters set on the root element in
        // XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_hot_user, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText("推荐");
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        attachLoadingHeader(refreshLayout);
        banner = rootView.findViewById(R.id.convenientBanner);
        recyclerView = rootView.findViewById(R.id.lay_source_list);

        adapter = new HotUserAdapter(getActivity());
        adapter.setData(hotUsers);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dp2px(getActivity(), 2), DensityUtil.dp2px(getActivity(), 2));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // The refresh layout's own load-more is switched off, and paging is driven by
        // scrollListener on the RecyclerView instead.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // A refresh resets the counter to the first page and turns load-more on before the
                // replacing (lazy false) load.
                page = 0;
                adapter.setLoadMore(true);
                loadHotUsers(page, false);
            }
        });
    }

    /**
     * Fills the banner with the navigation items and starts it turning. When the adview_tag
     * preference is true, one ad placeholder is appended to the passed list itself.
     */
    private void showBanners(List<NavigationItem> datas) {
        boolean adEnabled = PrefsHelper.getInstance(getActivity()).getBoolean("adview_tag");
        if (adEnabled) {
            NavigationItem navigationItem = new NavigationItem();
            navigationItem.navtype = NavigationItem.NavType.AD_Type;
            // The placeholder sets only navtype. The index handler acts only on Text_Type, so
            // reaching this item opens nothing.
            datas.add(navigationItem);
        }
        banner.setVisibility(View.VISIBLE);
        banner.setActivity(getActivity());
        banner.setPages(new ViewHolderCreator<NavHeaderHolder>() {
            @Override
            public NavHeaderHolder create() {
                return new NavHeaderHolder();
            }
        }, datas).setPageIndicator(new int[]{R.drawable.line_focus, R.drawable.line_unfocus})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        banner.startTurning();
        // On each index change, the item is read from the banner's own data list at that index.
        // For Text_Type items, type must be a numeric string, because it is parsed with
        // Integer.parseInt.
        banner.setOnIndexChangeListener(new OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int index) {
                Intent it = new Intent();
                List bannerItems = banner.getdata();
                NavigationItem item = (NavigationItem) bannerItems.get(index);
                switch (item.navtype) {
                    case Text_Type:
                        // Code 1 opens url in WebViewActivity with the title. Code 2 loads the
                        // resource whose id is in content. Code 3 opens UserWorksActivity for
                        // content. Codes 4, 5 and 6 pass content to DensityUtil.openLink, openApp
                        // and openTarget. Any other code does nothing.
                        switch (Integer.parseInt(item.type)) {
                            case 1:
                                it.putExtra("intenttitlekey", item.title);
                                it.putExtra("intenturlkey", item.url);
                                it.setClass(getActivity(), WebViewActivity.class);
                                startActivity(it);
                                break;
                            case 2:
                                // 资源
                                openResDetail(item.content);
                                break;
                            case 3:
                                // 用户主页
                                it.setClass(getActivity(), UserWorksActivity.class);
                                it.putExtra("INTENTKEY_key", item.content);
                                startActivity(it);
                                break;
                            case 4:
                                DensityUtil.openLink(getActivity(), item.content);
                                break;
                            case 5:
                                DensityUtil.openApp(getActivity(), item.content);
                                break;
                            case 6:
                                // Code 6 falls back in two steps. openTarget comes first, then
                                // openTargetWithFallback with a null third argument. If both
                                // throw, the item's url opens in WebViewActivity.
                                try {
                                    DensityUtil.openTarget(item.content, getActivity());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        DensityUtil.openTargetWithFallback(getActivity(), item.content, null);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        it.putExtra("intenttitlekey", item.title);
                                        it.putExtra("intenturlkey", item.url);
                                        it.setClass(getActivity(), WebViewActivity.class);
                                        startActivity(it);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * 按 id 查询资源详情并打开详情页
     */
    private void openResDetail(String id) {
        // When offline, the banner action does nothing and shows no message.
        if (!NetworkUtil.getInstance().isNetworkAvailable(getActivity())) {
            return;
        }
        LoadingDialogHelper.showDialog(getActivity(), "请稍等....");
        String url = "http://api.service.example//egpull/getResInfo.php?id=" + id;
        Log.i("aa", url + "====geturl");
        HttpMannanger.getSafeHttp(getContext(), url, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object response) {
                LoadingDialogHelper.dismissDialog();
                ListResponse listResponse = JSON.parseObject(response.toString(), ListResponse.class);
                if (listResponse.J_return) {
                    List<VideoInfo> datas = JSON.parseArray(listResponse.J_data, VideoInfo.class);
                    // A null or empty list ends quietly, with the dialog already closed. Otherwise
                    // only the first record is passed to DymicInfoActivity under intentkey_value.
                    if (datas == null || datas.size() == 0) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DymicInfoActivity.class);
                    VideoInfo info = datas.get(0);
                    intent.putExtra("intentkey_value", info);
                    getActivity().startActivity(intent);
                } else {
                    try {
                        ResponseData responseData = JSON.parseObject(listResponse.J_data, ResponseData.class);
                        ToastUtil.show(getActivity(), responseData.msg, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBackListenerSafeNetError(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(getActivity(), error.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onBackListenerFailer(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(getActivity(), error.toString(), Toast.LENGTH_LONG);
            }
        });
    }
}
