/*
 * Pages emoji packs from a web service, 20 per request, and shows them through EmojiPackAdapter.
 * At startup initList either hits the network or replays the cached first page, judged by a
 * request timestamp that loadPage writes to preferences and by a cache that only first-page
 * responses fill. Pulling down reloads page 0, which replaces the list, and reaching the bottom
 * asks for the next page, which is appended. The inflated view is held through a weak reference
 * and reused across onCreateView calls.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.EmojiPackAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VipFragment extends Fragment {
    private int typeId;
    private EmojiPackAdapter adapter;
    private DropDownListView listView;
    /**
     * Passed to loadPage as its type argument and appended to the timestamp key, so the key read
     * in initList matches the key loadPage writes.
     */
    private String baseUrl = "http://www.jokeji.cn/list29_";
    /**
     * Serves only as the cache key for the first page; initList replaces this initial value before
     * any cache access.
     */
    String requestUrl = "http://api.service.example//OldCode/getegpullTypeEmoje.php?page=1&type" + typeId;
    private int page = 0;
    /**
     * cache loaded view
     */
    protected WeakReference<View> cachedView;
    private List<ContentItem> items = new ArrayList<ContentItem>();

    private void initList() {
        requestUrl = "http://api.service.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=1"
                + "&type" + typeId;
        long lastReqTime = PrefsHelper.getInstance(getActivity()).getLong(EmojeFragment.class.getName() + "_Http_" + typeId + baseUrl);
        long mReqTimespace = 5;
        // 距上次请求超过5分钟则重新请求，否则优先读取缓存
        if (lastReqTime == 0 || (System.currentTimeMillis() - lastReqTime) / 1000 / 60 > mReqTimespace) {
            loadPage(page, baseUrl);
            if (CacheUtil.hasCache(getContext(), requestUrl)) {
                String json = CacheUtil.readCache(getContext(), requestUrl);
                handleResponse(json);
            }
        } else {
            if (CacheUtil.hasCache(getContext(), requestUrl)) {
                String json = CacheUtil.readCache(getContext(), requestUrl);
                handleResponse(json);

            } else {
                loadPage(page, baseUrl);
            }
        }

        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // Resetting the counter here means that even if this reload fails, the next bottom
                // load asks for page 1 rather than continuing from the old position.
                page = 0;
                loadPage(page, baseUrl);
                Log.i("aa", "setOnDropDownListener");
            }
        });
        //设置最底部自动加载item

        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(true);

        //关闭滑动到顶部自动刷新功能
        listView.setDropDownStyle(false);
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("aa", "setOnBottomListener");
                loadPage(page + 1, baseUrl);
            }
        });
    }

    /**
     * Applies a cached response the way loadPage applies a network one, but chooses between
     * replace and append from the page field. With page 0 it replaces the list and writes the same
     * JSON back to the cache. A false J_return shows the no-more-data toast, and parse failures
     * are only printed.
     */
    private void handleResponse(String json) {
        listView.onLoadComplete();
        try {
            ItemsResult result = JSON.parseObject(json.toString(), ItemsResult.class);
            if (result.J_return) {
                if (page == 0) {
                    adapter.setData(result.J_data);
                    CacheUtil.saveCache(getActivity(), json, requestUrl);
                } else {
                    List<ContentItem> contentItems = adapter.getData();
                    contentItems.addAll(result.J_data);
                    adapter.setData(contentItems);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(getActivity(), R.string.no_more_data, 2000);
                listView.onLoadComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPage(final int page, String type) {
        // The timestamp is written before the request is sent, so a failed request still holds off
        // the next network refresh in initList for five minutes.
        PrefsHelper.getInstance(getActivity()).putLong(EmojeFragment.class.getName() + "_Http_" + typeId + type, System.currentTimeMillis());
        // For page 2 the query reads page=2&size=20&type='<baseUrl>', with the type wrapped in
        // single quotes.
        final String url = "http://api.service.example//OldCode/getegpullTypeEmoje.php?" + "page=" + page + "&size=20" + "&type='" + type + "'";
        HttpMannanger.getSafeHttp(getContext(), url, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object o) {
                listView.onLoadComplete();
                ToastShowUtil.toast(getActivity(), o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                listView.onLoadComplete();
                ToastShowUtil.toast(getActivity(), o.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object o) {
                listView.onLoadComplete();
                try {
                    ItemsResult result = JSON.parseObject(o.toString(), ItemsResult.class);
                    if (result.J_return) {
                        // The page counter moves on only once its page has arrived, so a failed
                        // bottom load asks for the same page again.
                        VipFragment.this.page = page;
                        if (page == 0) {
                            // Only page 0 is cached, under requestUrl, which is the entry initList
                            // replays.
                            CacheUtil.saveCache(getActivity(), o.toString(), requestUrl);
                            adapter.setData(result.J_data);
                        } else {
                            List<ContentItem> contentItems = adapter.getData();
                            contentItems.addAll(result.J_data);
                            adapter.setData(contentItems);
                        }
                        adapter.notifyDataSetChanged();
                        try {
                            // 当数据小于 20 时 则没要设置加载 listview

                            if (result.J_data.size() < 20) {
                                //设置最底部自动加载item
                                listView.setOnBottomStyle(false);
                                listView.setAutoLoadOnBottom(false);
                                listView.onLoadComplete();
                                //关闭滑动到顶部自动刷新功能
                                listView.setDropDownStyle(false);
                            }
                        } catch (Exception e) {
                            // Reached when J_data is null at the size check; bottom loading is
                            // switched off and a load-failed toast is shown.
                            e.printStackTrace();
                            listView.setOnBottomStyle(false);
                            listView.setAutoLoadOnBottom(false);
                            //关闭滑动到顶部自动刷新功能
                            listView.setDropDownStyle(false);
                            listView.onLoadComplete();
                            ToastUtil.show(getActivity(), R.string.loadfail, 2000);
                        }
                    } else {
                        ToastUtil.show(getActivity(), R.string.loadfail, 2000);
                        listView.onLoadComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the container from an earlier creation; it is
        // detached first because a view can have only one parent.
        if (cachedView != null && cachedView.get() != null) {
            ViewGroup parent = (ViewGroup) cachedView.get().getParent();
            if (parent != null)
                parent.removeView(cachedView.get());
        } else {
            // The adapter, the list wiring and initList run only when no live cached view exists,
            // so a cleared weak reference leads to a fresh view and a fresh round of loading.
            final View view = inflater.inflate(R.layout.fragment_vip, null);
            cachedView = new WeakReference<View>(view);
            listView = view.findViewById(R.id.listview);

            adapter = new EmojiPackAdapter();
            adapter.setContext(getActivity());

            adapter.setData(items);
            listView.setAdapter(adapter);
            initList();
        }
        return cachedView.get();

    }

}
