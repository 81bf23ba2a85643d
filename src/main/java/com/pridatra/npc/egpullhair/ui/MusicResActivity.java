/*
 * Shows a paged list of music items fetched over HTTP, and falls back to a cached copy of the
 * first page when the last request was recent or the device is offline. onCreate picks a
 * no-network layout or the list, and setupList wires the adapter, chooses between network and
 * cache, and registers pull-down (reload page 0) and bottom (next page) listeners. loadPage
 * requests one page; its success callback, like parseResponse for cached text, replaces the data
 * and saves the cache on page 0 or appends on later pages. The page field is shared by the
 * listeners and callbacks, and a page shorter than pageSize turns bottom loading off.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.MusicListAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.pridatra.npc.egpullhair.db.ProviderUris;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicResActivity extends AppCompatActivity implements View.OnClickListener {
    private DropDownListView listView;
    private MusicListAdapter adapter;
    private List<ContentValues> cursorValues;
    private ActionBar actionBar;
    /**
     * Serves both as the base of every request and as the key under which the first page is
     * cached.
     */
    String musicDataUrl="http://app.musicres.example/"+"/OldCode/getmusic_data.php";
    /**
     * Zero-based page index; page 0 replaces the list and refreshes the cache, higher pages
     * append.
     */
    private int page=0;
    private List<ContentItem> musicList=new ArrayList<>();

    //每页的大小
    private final int pageSize=50;

    private void setupList() {
        listView = findViewById(R.id.list);
        adapter = new MusicListAdapter();
        adapter.setContext(this);
        adapter.setData(musicList);
        listView.setAdapter(adapter);

        // 30 分钟内优先使用缓存数据
        long lastRequestTime= PrefsHelper.getInstance(this).getLong(MusicResActivity.class.getName()+"m_Http");
        long currentTime=System.currentTimeMillis();
        // Integer division gives whole minutes: 95,000 ms since the last request gives 1.
        long minutes=(currentTime-lastRequestTime)/1000/60;
        // A stored value of 0 is treated as no earlier request, so the list is fetched.
        if(lastRequestTime==0||minutes>30){
            loadPage(page);
            // The timestamp is stored when the request starts, not when it succeeds, and any
            // cached page is also shown right away.
            PrefsHelper.getInstance(this).putLong(MusicResActivity.class.getName()+"m_Http",System.currentTimeMillis());
            if(CacheUtil.hasCache(this,musicDataUrl)){
                String res=CacheUtil.readCache(this, musicDataUrl);
                parseResponse(res);
            }
        }else if(CacheUtil.hasCache(this,musicDataUrl)){
            String res=CacheUtil.readCache(this,musicDataUrl);
            parseResponse(res);
        }else{
            loadPage(page);
        }

        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener(){

            @Override
            public void onDropDown() {
                // Resetting to page 0 makes the response replace the list rather than append to
                // it.
                page=0;
                loadPage(page);
                Log.i("aa","setOnDropDownListener");

            }

        });
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(true);
        listView.setDropDownStyle(false);
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("aa","setOnBottomListener");

                // The field is advanced before the request, so each bottom load asks for the next
                // page; a failed load steps it back, so the next one asks for that page again.
                page++;
                loadPage(page);
            }
        });
    }
    private void parseResponse(String response){
        // Called before parsing, so the pull-down indicator is cleared even when the text cannot
        // be parsed.
        listView.onDropDownComplete();

        try {
            ItemsResult ird=JSON.parseObject(response, ItemsResult.class);
            if (ird.J_return){
                // Checks the shared field, which is 0 when cached text is parsed from setupList.
                if(page==0){
                    adapter.setData(ird.J_data);
                    CacheUtil.saveCache(this, response, musicDataUrl);
                }else{
                    List<ContentItem> lst=adapter.getData();
                    lst.addAll(ird.J_data);
                    adapter.setData(lst);
                }
                adapter.notifyDataSetChanged();

                try {
                    ird.J_data.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ToastUtil.show(this, R.string.load_error, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();

        // cursorValues stays null when the query returns no cursor or no rows.
        Uri uri = ProviderUris.subjectTypeUri;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursorValues= DatabaseHelper.getInstance(this).readSubjectTypes(cursor);
        }
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.health_animate);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorPrimary));
        NetworkUtil nu= NetworkUtil.getInstance();

        // The no-network layout is used only when offline with no cache; with a cache the list is
        // built even offline.
        if(!nu.isConnected(this)&&!CacheUtil.hasCache(this,musicDataUrl)){
            setContentView(R.layout.layout_no_net);
        }else{

            setContentView(R.layout.activity_list);
            // Must follow setContentView for the list layout, because setupList looks up the list
            // view in it.
            setupList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = null;
            try {
                intent = new Intent();
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Finishes without setting a result.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent=null;

                try {
                    intent=new Intent();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    public void loadPage(final int page) {

        // Page 2 gives a query of page=2 and size=50.
        String path=musicDataUrl+"?page="+page+"&size="+pageSize;
        Log.i("aa","path==="+path);
        // The callbacks read the final page parameter, not the field, so a step-back uses the page
        // that was actually requested.
        HttpMannanger.getSafeHttp(MusicResActivity.this, path, new HttpCallBack() {
            @Override
            public void onBackListenerSafeNetError(Object obj) {
                listView.onLoadComplete();
                // A failed request for page 3 sets the field to 2, so the next bottom load asks
                // for page 3 again; page 0 is left as is.
                if (page > 0) {
                    MusicResActivity.this.page = page - 1;
                }
                ToastShowUtil.toast(MusicResActivity.this, obj.toString());
            }

            @Override
            public void onBackListenerFailer(Object obj) {
                listView.onLoadComplete();
                if (page > 0) {
                    MusicResActivity.this.page = page - 1;
                }
                ToastShowUtil.toast(MusicResActivity.this, obj.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object obj) {
                // Called first on every outcome so the bottom loading indicator is cleared.
                listView.onLoadComplete();

                try {

                    ItemsResult ird = JSON.parseObject(obj.toString(), ItemsResult.class);
                    if (ird.J_return) {
                        // Page 0, from the first load or a pull-down, replaces the data and caches
                        // the raw response; later pages are appended to the adapter's list.
                        if (page == 0) {
                            adapter.setData(ird.J_data);
                            CacheUtil.saveCache(MusicResActivity.this, obj.toString(), musicDataUrl);
                        } else {
                            List<ContentItem> lst = adapter.getData();
                            lst.addAll(ird.J_data);
                            adapter.setData(lst);
                        }
                        adapter.notifyDataSetChanged();

                        try {
                            int len = ird.J_data.size();
                            //加载到了最后一页，可以关闭了
                            if (len < pageSize) {
                                listView.setOnBottomStyle(false);
                                listView.setAutoLoadOnBottom(false);
                                listView.setDropDownStyle(false);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                            // Reached when the item list is missing, which is also treated as the
                            // end of the data.
                            listView.setOnBottomStyle(false);
                            listView.setAutoLoadOnBottom(false);
                            listView.setDropDownStyle(false);
                            ToastUtil.show(MusicResActivity.this, R.string.load_complete, 2000);

                        }
                    } else {
                        // A response with J_return false shows the load-complete message here,
                        // while parseResponse shows the load-error message for the same case.
                        ToastUtil.show(MusicResActivity.this, R.string.load_complete, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @SuppressLint("InlinedApi")
    public void setTransparentStatusBar() {
        // On KitKat and later the status bar is made translucent; on older versions the navigation
        // bar flag is set instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
