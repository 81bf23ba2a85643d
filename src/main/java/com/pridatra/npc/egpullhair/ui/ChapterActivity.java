/*
 * Lists a book's chapters in a two-column grid with pull-to-refresh. onCreate reads a BookDetail
 * and an optional ContentValues mark from the intent, then builds the views, handing the mark to
 * the adapter. If a cache entry exists for the book's jstarthtml, it parses that JSON. Otherwise,
 * or when parsing fails, it fetches through BookListTask provided the device is online. Both paths
 * end in showChapters, the fetch by way of ChapterLoadCallback, and a pull-to-refresh always
 * fetches again.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.solmelix.baseactivity.BaseSwipeBackActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.NetworkUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ChapterAdapter;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.task.BookListTask;
import com.pridatra.npc.egpullhair.task.BookListener;
import com.pridatra.npc.egpullhair.util.RewardAdManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

public class ChapterActivity extends BaseSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ChapterAdapter adapter;
    private BookDetail contentInfo;
    private SwipeRefreshLayout refreshLayout;
    private ContentValues extras;
    /**
     * Initial, empty list given to the adapter; loaded chapters are passed to the adapter directly
     * and never stored here.
     */
    private List<BookChapter> chapters = new ArrayList<>();

    private void showChapters(List<BookChapter> chapters) {
        // A null result and an empty list are both treated as a failed load: the grid keeps its
        // previous items and a Snackbar is shown.
        if (chapters == null || chapters.size() == 0) {
            Snackbar.make(refreshLayout, R.string.please_check_your_network_connection, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            adapter.setItems(chapters);
            adapter.notifyDataSetChanged();
        }
        // Clears the spinner in either case, so a refresh that fails does not keep spinning.
        refreshLayout.setRefreshing(false);
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // This local two-column GridLayoutManager shadows the field and is the one attached, so
        // the vertical LinearLayoutManager configured above is not installed here.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(this);

        adapter = new ChapterAdapter();
        adapter.setActivity(this);
        adapter.setItems(chapters);
        // The mark is the same ContentValues received from the intent, or an empty one, so the
        // adapter never gets null.
        adapter.setMark(extras);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // Required: the title and jstarthtml are read from it below without a null check.
        contentInfo = (BookDetail) getIntent().getSerializableExtra("INTENTKEY_key");
        if (getIntent().hasExtra("intentkey_mark")) {
            extras = getIntent().getParcelableExtra("intentkey_mark");
        } else {
            extras = new ContentValues();
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(contentInfo.jtitle);

        setContentView(R.layout.activity_chapter);

        initViews();

        // Built once; only one of the branches below executes it.
        final AsyncTask<String, Integer, List<BookChapter>> loadTask = new BookListTask(this, new ChapterLoadCallback());

        Log.i("aa", contentInfo.jstarthtml + "=====chapter请求链接");

        // The cache is keyed by the chapter-list URL. Any exception while parsing it falls back to
        // the same online check and fetch as a cache miss.
        if (CacheUtil.hasCache(this, contentInfo.jstarthtml)) {
            String json = CacheUtil.readCache(this, contentInfo.jstarthtml);
            try {
                List<BookChapter> lists = JSON.parseArray(json, BookChapter.class);
                showChapters(lists);
            } catch (Exception e) {
                e.printStackTrace();
                NetworkUtil nut = NetworkUtil.getInstance();
                if (nut.isConnected(this)) {
                    // Posting defers the spinner until the layout has been attached and laid out,
                    // so it actually appears during onCreate.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                        }
                    });
                    loadTask.execute(contentInfo.jstarthtml);
                } else {
                    Snackbar.make(refreshLayout, R.string.please_open_network, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        } else {
            NetworkUtil nut = NetworkUtil.getInstance();
            if (nut.isConnected(this)) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                loadTask.execute(contentInfo.jstarthtml);
            } else {
                Snackbar.make(refreshLayout, R.string.please_open_network, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }

        // The ads are set up whichever load path was taken, including when the device is offline.
        RewardAdManager rewardAdManager = new RewardAdManager();
        rewardAdManager.prepareAd(this);
        rewardAdManager.prepareBannerAd(this,RewardAdManager.rewardCodeId, (RelativeLayout) findViewById(R.id.banner_ad_container));
    }

    @Override
    public void onRefresh() {
        // A refresh skips both the cache and the connectivity check, and uses a fresh task each
        // time.
        AsyncTask<String, Integer, List<BookChapter>> loadTask = new BookListTask(this, new ChapterLoadCallback());
        loadTask.execute(contentInfo.jstarthtml);
    }

    /**
     * Routes list results to showChapters; detail results are ignored here.
     */
    class ChapterLoadCallback implements BookListener {

        @Override
        public void onBookList(List<BookChapter> chapters) {
            showChapters(chapters);
        }

        @Override
        public void onBookDetail(BookDetail bookDetail) {

        }
    }
}
