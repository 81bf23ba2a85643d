/*
 * Shows a pull-down, auto-loading list of emoji-pack items for one category, which is given by a
 * title and a type. On first display it either reads the cached first page or requests it,
 * depending on how long ago the last request for this category was made. Pages hold up to 20
 * items: page 0 replaces the list and is written to the cache, while later pages are appended. A
 * pull-down resets to page 0, and reaching the bottom requests the next page until a short page
 * arrives.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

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

import java.util.ArrayList;
import java.util.List;

public class EmojeFragment extends Fragment {


    /**
     * Set by newInstance and restored from the arguments in onCreate, so it survives re-creation
     * of the fragment.
     */
    private int type;
    private View rootView;
    private DropDownListView listView;
    private EmojiPackAdapter adapter;
    private String sectionTitle = "";
    /**
     * Only used as the cache key for the first page; loadData rebuilds it once type is known.
     */
    String requestUrl = "http://app.backend.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type" + type;

    /**
     * Despite its name, this is called on an existing instance before it is added. It stores title
     * and type in the arguments so onCreate can restore them.
     */
    public void newInstance(String title, int type) {
        sectionTitle = title;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("section_number", title);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * The current page as seen by parseResponse; requestPage's callback uses its own parameter of
     * the same name instead.
     */
    private int page = 0;
    private List<ContentItem> items = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void loadData() {
        requestUrl = "http://app.backend.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type" + type;
        // Read from the timestamp that requestPage stores under the class name, "_Http_", the type
        // and the title; it is 0 if this category was never requested.
        long time = PrefsHelper.getInstance(getActivity()).getLong(EmojeFragment.class.getName() + "_Http_" + type + sectionTitle);
        long time_offline = System.currentTimeMillis() - time;
        int LoadHttpCaching_MAX = 5;
        // Reload from the server unless the last request is at most five minutes old
        if (time == 0 || (time_offline / 1000 / 60) > LoadHttpCaching_MAX) {
            // While the fresh request is pending, any cached first page is shown straight away.
            requestPage(page, sectionTitle);
            if (CacheUtil.hasCache(getContext(), requestUrl)) {
                String text = CacheUtil.readCache(getContext(), requestUrl);
                parseResponse(text);
            }


        } else {
            if (CacheUtil.hasCache(getContext(), requestUrl)) {
                String text = CacheUtil.readCache(getContext(), requestUrl);
                parseResponse(text);
            } else {
                requestPage(page, sectionTitle);
            }
        }
        // A pull-down always restarts from page 0, which replaces the list and refreshes the
        // cache.
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                page = 0;
                requestPage(page, sectionTitle);

                Log.i("aa", "setOnDropDownListener");
            }
        });
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(true);
        listView.setDropDownStyle(false);
        // Called when the list reaches the bottom; page is advanced before the request so the
        // callback receives the next page number.
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("aa", "setOnBottomListener");
                page++;
                requestPage(page, sectionTitle);

            }
        });
    }

    /**
     * Applies cached JSON with the same rules as a server reply: page 0 replaces the items and
     * saves the cache again, while other pages are appended.
     */
    private void parseResponse(String text) {
        listView.finishLoading();
        try {
            ItemsResult result = JSON.parseObject(text.toString(),
                    ItemsResult.class);
            if (result.J_return) {
                if (page == 0) {
                    adapter.setItems(result.J_data);
                    CacheUtil.saveCache(getActivity(), text, requestUrl);
                } else {
                    // The adapter's current list is extended in place with the new items and then
                    // set back on the adapter.
                    List<ContentItem> oldList = (List<ContentItem>) adapter.getItems();
                    oldList.addAll(result.J_data);
                    adapter.setItems(oldList);
                }
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showRes(getActivity(), R.string.no_more_data, 2000);
                listView.finishLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionTitle = getArguments().getString("section_number");
            type = getArguments().getInt("type");
        }

        try {
            // The view is built here with no parent, so that listView and adapter exist before
            // onActivityCreated calls loadData and can be returned by onCreateView.
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_emoje_list, null);
            listView = rootView.findViewById(R.id.listView);
            adapter = new EmojiPackAdapter();
            adapter.init(getActivity());
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view prepared in onCreate, or null if its inflation threw.
        return rootView;
    }

    public void requestPage(final int page, String title) {
        // The time is stored before the request is sent, so loadData measures freshness from the
        // last attempt, whether or not it succeeded.
        PrefsHelper.getInstance(getActivity()).putLong(EmojeFragment.class.getName() + "_Http_" + this.type + title, System.currentTimeMillis());
        // The title is placed in single quotes as the type parameter, and each page asks for 20
        // items.
        String path = "http://app.backend.example//OldCode/emoje_controll/getegpullTypeEmoje_V2.php?page=" + page + "&size=20&type='" + title + "'";
        Log.i("aa", "path===" + path);
        HttpMannanger.getSafeHttp(getActivity(), path, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {
                listView.finishLoading();
                try {
                    ItemsResult result = JSON.parseObject(o.toString(),
                            ItemsResult.class);
                    if (result.J_return) {
                        if (page == 0) {
                            adapter.setItems(result.J_data);
                            CacheUtil.saveCache(getActivity(), o.toString(), requestUrl);
                        } else {
                            List<ContentItem> oldList = (List<ContentItem>) adapter.getItems();
                            oldList.addAll(result.J_data);
                            adapter.setItems(oldList);
                        }
                        adapter.notifyDataSetChanged();
                        try {
                            // A page shorter than 20 items is taken as the last one, so bottom
                            // loading is switched off; e.g. 12 items stops further page requests.
                            // If J_data is null, size() throws and the catch switches loading off
                            // in the same way and shows a toast.
                            if (result.J_data.size() < 20) {
                                listView.setOnBottomStyle(false);
                                listView.setAutoLoadOnBottom(false);
                                listView.finishLoading();
                                listView.setDropDownStyle(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listView.setOnBottomStyle(false);
                            listView.setAutoLoadOnBottom(false);
                            listView.setDropDownStyle(false);
                            listView.finishLoading();
                            ToastUtil.showRes(getActivity(), R.string.load_data_failed, 2000);
                        }
                    } else {
                        ToastUtil.showRes(getActivity(), R.string.load_data_failed, 2000);
                        listView.finishLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackListenerFailer(Object o) {
                // Both failure callbacks end the loading indicator and show the message they
                // receive.
                listView.finishLoading();
                ToastShowUtil.toast(getActivity(), o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                listView.finishLoading();
                ToastShowUtil.toast(getActivity(), o.toString());
            }
        });
    }

}
