/*
 * Lists emoji packs from a paged JSON API in a DropDownListView, 20 items per request, starting at
 * page 0. onCreate inflates the layout and binds the adapter to an empty list, onActivityCreated
 * sets up the listeners and loads the first page, and onCreateView returns the view made earlier.
 * Pulling down goes back to page 0 and a bottom load moves to the next page. Each response is
 * parsed with fastjson into an ItemsResult: page 0 replaces the adapter data and later pages
 * append to it. A page with fewer than 20 items switches bottom loading off.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.EmojiPackAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.ItemsResult;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NewFragment extends Fragment {


    private View rootView;

    private DropDownListView listView;

    private EmojiPackAdapter adapter;

    /**
     * The API counts pages from 0, so 0 is the first page, and a drop-down resets to it.
     */
    private int page = 0;

    private List<ContentItem> items = new ArrayList<ContentItem>();



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            LayoutInflater inflater =  getActivity().getLayoutInflater();
            // Inflated in onCreate with no parent, so onCreateView only hands back this one view.
            // Any exception here is only printed, which leaves listView and adapter null for the
            // calls that follow.
            rootView = inflater.inflate(R.layout.fmt_one,null );
            listView = rootView.findViewById(R.id.lv_children);
             adapter = new EmojiPackAdapter();
            adapter.setContext(getActivity());
            adapter.setData(items);
            listView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * The first loadPage call is asynchronous, so the listeners are attached before its response
     * can arrive.
     */
    private void setupListeners() {
        loadPage(page);
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                page = 0 ;
                loadPage(page);
                Log.i("aa","setOnDropDownListener");
            }
        });
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(true);
        listView.setDropDownStyle(false);
        listView.setOnBottomListener(new View.OnClickListener() { // 底部加载更多监听器
            @Override
            public void onClick(View v) {
                Log.i("aa","setOnBottomListener");
               // The page number goes up before the request is sent, and the outcome of the
               // request does not change it.
               page++;
               loadPage(page);
            }
        });
    }


    /**
     * Builds the request URL; for example, page 2 ends in get_egpull_ls.php?page=2&size=20.
     */
    public void loadPage(final int page){
        StringBuffer path = new StringBuffer("http://api.example//OldCode/");
        path.append("get_egpull_ls.php?page=");
        path.append(page);
        path.append("&size=20");
        Log.i("aa","path==="+path.toString());
        FinalHttp http = new FinalHttp();
        http.get( path.toString(),new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {

                ToastUtil.showText(getActivity(),strMsg, 2000);
                super.onFailure(t, errorNo, strMsg);
            }

            public void onSuccess(Object t) {
                Log.i("aa", t.toString()+"<<<<<<back");
                // Ends the list's loading state on every success before parsing. The failure path
                // only shows a toast with the error message.
                listView.onLoadComplete();
                try{
                    ItemsResult result = com.alibaba.fastjson.JSON.parseObject(t.toString(), ItemsResult.class);
                    // A false J_return leaves the data unchanged and only shows the today_no_more
                    // message.
                    if(result.J_return){

                        if(page==0){
                            adapter.setData(result.J_data);
                        }else{
                            // Appends into the adapter's own list and sets it back, so earlier
                            // pages stay in front of the new items.
                            List<ContentItem> items = adapter.getData();
                            items.addAll(result.J_data);
                            adapter.setData(items);
                        }
                        adapter.notifyDataSetChanged();
                        try{
                            // Fewer than 20 items marks the last page, and bottom loading is
                            // switched off. If size() throws here, the catch switches it off in
                            // the same way and also shows today_no_more.
                            if(result.J_data.size()<20){
                                listView.setOnBottomStyle(false);
                                listView.setAutoLoadOnBottom(false);
                                listView.setDropDownStyle(false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            listView.setOnBottomStyle(false);
                            listView.setAutoLoadOnBottom(false);
                            listView.setDropDownStyle(false);
                            ToastUtil.showRes(getActivity(), R.string.today_no_more, 2000);
                        }


                    }else{
                        ToastUtil.showRes(getActivity(), R.string.today_no_more, 2000);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


                super.onSuccess(t);
            }
        });

    }


    /**
     * Returns the view built in onCreate; the inflater and container passed in are not used.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

}
