/*
 * Searches a remote emoji service by keyword and shows the results as pages of 20 in a pull-down
 * list. A search from the keyboard or the menu sets page to 0 and calls loadEmoje. Its callback
 * replaces the adapter's data for page 0 or appends to it otherwise, then turns bottom
 * auto-loading on or off depending on whether a full page came back. Pulling down reloads page 0
 * with the current keyword, and reaching the bottom increments page and loads the next one, so
 * keyword and page are state shared by the listeners and loadEmoje. initViews runs only after the
 * search layout is set, so with the error layout the list and search views stay null.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.EmojiPackAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.pridatra.npc.egpullhair.db.ProviderUris;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.List;

public class SreachEmojeActivity extends AppCompatActivity implements View.OnClickListener {

    private ActionBar actionBar;
    private EditText searchEdit;
    /**
     * The last submitted search text, reused by the pull-down and bottom listeners; it is null
     * until a search is made.
     */
    String keyword;
    private DropDownListView listView;
    private EmojiPackAdapter adapter;
    private List<ContentValues> contentValues;
    /**
     * Used only as the cache key for page-0 responses and for the cache check in onCreate;
     * loadEmoje builds its own request URL.
     */
    String searchUrl = "http://app.example//OldCode/emoje_controll/getSearchEgpullEmoje_V2.php?temp=";
    /**
     * Zero-based page index. It is reset to 0 by a new search or a pull-down and incremented by
     * the bottom listener.
     */
    private int page = 0;
    /**
     * The empty list the adapter starts with; page-0 results replace it through setData.
     */
    private List<ContentItem> emojeList = new ArrayList<>();
    private void initViews() {
        listView = findViewById(R.id.listView);
        adapter = new EmojiPackAdapter();
        adapter.setContext(SreachEmojeActivity.this);
        adapter.setData(emojeList);
        listView.setAdapter(adapter);
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // Restarting at page 0 makes the callback replace the list instead of appending to
                // it.
                page = 0;
                loadEmoje(page,keyword);
                Log.i("aa", "setOnDropDownListener");
            }
        });

        // Bottom auto-loading starts on and drop-down styling off; the callback of each load sets
        // them again from the page size.
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(true);
        listView.setDropDownStyle(false);
        listView.setFooterDefaultText("请输入你需要搜索的表情");
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("aa", "setOnBottomListener");
                // The page is advanced before the request, so the callback sees a non-zero page
                // and appends.
                page++;
                loadEmoje(page,keyword);
            }
        });

        searchEdit = findViewById(R.id.searchEdit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//如果是搜索
                    keyword =  searchEdit.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast(getBaseContext(), "搜索条件未输入", 1);
                    } else {
                        // Only this path strips spaces, so "cute cat" is sent as "cutecat". The
                        // menu search sends the text as typed.
                        keyword = keyword.replace(" ", "");//去除空格
                        LoadingDialogHelper.showDialog(SreachEmojeActivity.this, "请稍等....");
                        page = 0;
                        loadEmoje(page,keyword);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();

        Cursor cursor = getContentResolver().query(ProviderUris.subjectTypeUri, null, null, null, null);
        // Subject types are read only when the cursor exists and has rows; otherwise contentValues
        // stays null.
        if (cursor != null && cursor.getCount() != 0) {
            contentValues = DatabaseHelper.getInstance(SreachEmojeActivity.this).readSubjectTypes(cursor);
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.emoje_search);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(SreachEmojeActivity.this, R.color.top_bar_bg));

        // The search layout is used when the network is up or a cached page-0 response exists
        // under searchUrl. Otherwise the error layout is shown and initViews is skipped.
        if(NetworkUtil.getInstance().isNetworkAvailable(this)||
                CacheUtil.hasCache(this,searchUrl)){
            setContentView(R.layout.activity_reflash_to_search_emoje);
            initViews();
        }else{
            setContentView(R.layout.network_error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search_emoje, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case R.id.menu_search:
                // Without a network the error layout has no search field to read.
                if (searchEdit == null) {
                    break;
                }
                // Same flow as the keyboard search, but spaces are kept in the keyword.
                keyword = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showToast(getBaseContext(), "搜索条件未输入", 1);
                } else {
                    LoadingDialogHelper.showDialog(SreachEmojeActivity.this, "请稍等....");
                    page = 0;
                    loadEmoje(page, keyword);
                }
                break;
            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        // Every item, handled or not, still goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    public void loadEmoje(int pageNo,String keyword){
        // For keyword "cat" and page 2 this yields "...temp=cat&page=2&size=20". The keyword is
        // URL-encoded, and size=20 must match the short-page test below.
        String url = "http://app.example//OldCode/emoje_controll/getSearchEgpullEmoje_V2.php?temp="+Uri.encode(keyword)+"&page="+pageNo+"&size=20";
        Log.i("aa","path==="+url);

                // Every callback first dismisses the dialog and calls onLoadComplete, so the
                // list's loading state ends whatever the outcome.
                HttpMannanger.getSafeHttp(SreachEmojeActivity.this, url, new HttpCallBack() {
                    @Override
                    public void onBackListenerSuceesse(Object o) {
                        LoadingDialogHelper.dismissDialog();
                        listView.onLoadComplete();
                        try {
                            // Any exception while parsing or updating, such as from malformed
                            // JSON, is printed and swallowed, leaving the list as it was. A false
                            // J_return shows the server-error toast.
                            ItemsResult result = com.alibaba.fastjson.JSON.parseObject(o.toString(),ItemsResult.class);
                            if(result.J_return){
                                // Page 0 replaces the data and caches the raw response under
                                // searchUrl. Later pages append, so a page 0 of 20 items followed
                                // by a page 1 of 7 gives 27 rows and turns loading off.
                                if(pageNo==0){
                                    adapter.setData(result.J_data);
                                    CacheUtil.saveCache(SreachEmojeActivity.this,o.toString(),searchUrl);
                                }else{
                                    // The adapter's current list is extended in place and then
                                    // handed back before the refresh below.
                                    List<ContentItem> itemList = adapter.getData();
                                    itemList.addAll(result.J_data);
                                    adapter.setData(itemList);
                                }
                                adapter.notifyDataSetChanged();
                                try {
                                    // fewer than a full page means there is nothing more to load;
                                    // a full one (of this or a new search) turns loading on again
                                    if(result.J_data.size()<20){
                                        listView.setOnBottomStyle(false);
                                        listView.setAutoLoadOnBottom(false);
                                        listView.setDropDownStyle(false);
                                    }else{
                                        listView.setOnBottomStyle(true);
                                        listView.setAutoLoadOnBottom(true);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    listView.setOnBottomStyle(false);
                                    listView.setAutoLoadOnBottom(false);
                                    listView.setDropDownStyle(false);
                                    ToastUtil.showToastRes(SreachEmojeActivity.this,R.string.network_server_error,2000);
                                }
                            }else{
                                ToastUtil.showToastRes(SreachEmojeActivity.this,R.string.network_server_error,2000);
                            }
                        }catch (Exception e){e.printStackTrace();}
                    }
                    @Override
                    public void onBackListenerSafeNetError(Object o) {
                        LoadingDialogHelper.dismissDialog();
                        listView.onLoadComplete();
                        ToastShowUtil.toast(SreachEmojeActivity.this,o.toString());
                    }

                    @Override
                    public void onBackListenerFailer(Object o) {
                        LoadingDialogHelper.dismissDialog();
                        listView.onLoadComplete();ToastShowUtil.toast(SreachEmojeActivity.this,o.toString());
                    }
                });
    }
    @SuppressLint("InlinedApi")
    public void setTranslucentStatus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
