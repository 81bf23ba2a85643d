/*
 * Displays one chapter's HTML text, with buttons for the next and previous pages and a menu for
 * the catalog, copy and share. onCreate reads a BookChapter and an optional ContentValues mark,
 * then initViews binds the views and calls loadContent. loadContent shows a cached parse or
 * fetches through ChapterTask, and both routes reach showContent. showContent renders the text,
 * reveals the navigation buttons whose URLs are present, and writes the current title and URL into
 * the mark and the database. Navigating starts a new ContentActivity for the target page and
 * finishes this one, carrying the same mark along.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.solmelix.baseactivity.BaseSwipeBackActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.DensityUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.task.BookListener;
import com.pridatra.npc.egpullhair.task.ChapterTask;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.util.RewardAdManager;

import java.util.List;

import net.tsz.afinal.core.AsyncTask;

public class ContentActivity extends BaseSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView contentView;
    /**
     * These buttons are only ever made visible by showContent, never hidden again.
     */
    private ImageView downButton, upButton;
    private BookChapter chapter;
    private SwipeRefreshLayout refreshLayout;
    private ContentValues extras;

    private void showContent(BookDetail bookDetail) {
        // Any exception is printed and swallowed, and the steps after the failing one are skipped.
        try {
            contentView.setText(Html.fromHtml(bookDetail.jcontent));
            getSupportActionBar().setTitle(bookDetail.jtitle);
            refreshLayout.setRefreshing(false);

            // The buttons carry the loaded BookDetail so onClick can read its downhtml and uphtml.
            downButton.setTag(bookDetail);
            upButton.setTag(bookDetail);
            if (!DensityUtil.isEmpty(bookDetail.downhtml)) {
                downButton.setVisibility(View.VISIBLE);
            }
            if (!DensityUtil.isEmpty(bookDetail.uphtml)) {
                upButton.setVisibility(View.VISIBLE);
            }
            // Progress is recorded only when text actually arrived; empty content is reported as a
            // network problem instead.
            if (DensityUtil.isEmpty(bookDetail.jcontent)) {
                Snackbar.make(refreshLayout, R.string.please_check_your_network_connection, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else {
                // Stores the page title and chapter URL in the mark. The mark then goes to
                // updateRow with the table name, the column "tags" and the mark's own "tags"
                // value. The same mark is passed to the next activity, so these values travel
                // forward.
                extras.put("real_Answer", bookDetail.jtitle);
                extras.put("Name", chapter.jhtml);
                DatabaseHelper.getInstance(this).updateRow(extras, "db_table_name_subject", "tags", extras.getAsString("tags"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadContent(String url) {
        // Created up front but executed only when there is no usable cache.
        AsyncTask<String, Integer, BookDetail> loadTask = new ChapterTask(this, new ContentLoadCallback());
        Log.i("aa", url + "=====请求链接");
        // A cached copy is shown without touching the network; only onRefresh forces a fresh load.
        // A cached copy that does not parse (cut short) is loaded afresh instead.
        if (CacheUtil.hasCache(this, url)) {
            String json = CacheUtil.readCache(this, url);
            try {
                // Only JSONException is caught here; the fallback fetch skips the connectivity
                // check and the spinner.
                BookDetail contentInfo = JSON.parseObject(json, BookDetail.class);
                showContent(contentInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                loadTask.execute(url);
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
                loadTask.execute(url);
            } else {
                Snackbar.make(refreshLayout, R.string.please_open_network, Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        }
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        contentView = findViewById(R.id.content);
        downButton = findViewById(R.id.down);
        upButton = findViewById(R.id.up);
        downButton.setOnClickListener(this);
        upButton.setOnClickListener(this);

        // Called last so the refresh layout and text view are already bound when content arrives
        // from the cache.
        loadContent(chapter.jhtml);
    }

    @Override
    public void onClick(View v) {
        BookChapter nextChapter = new BookChapter();

        BookDetail detail = (BookDetail) v.getTag();
        // The new chapter takes the current page's title, not the target page's; the target's own
        // title replaces it once showContent runs.
        nextChapter.jtitle = detail.jtitle;
        Intent intent = new Intent();
        // A link to index.html closes the reader instead of opening another page
        switch (v.getId()) {
            case R.id.down:
                Log.i("aa", detail.downhtml + "==========");
                if (detail.downhtml.endsWith("index.html")) {
                    finish();
                    return;
                }
                nextChapter.jhtml = detail.downhtml;
                // The mark is forwarded so the next page keeps updating the same record. Finishing
                // this page leaves a single reader on the back stack.
                intent.putExtra("intentkey_value", nextChapter);
                intent.putExtra("intentkey_mark", extras);
                intent.setClass(ContentActivity.this, ContentActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.up:
                if (detail.uphtml.endsWith("index.html")) {
                    finish();
                    return;
                }
                nextChapter.jhtml = detail.uphtml;
                intent.putExtra("intentkey_value", nextChapter);
                intent.putExtra("intentkey_mark", extras);
                intent.setClass(ContentActivity.this, ContentActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();

        // Required: its title and jhtml are used below without a null check.
        chapter = (BookChapter) getIntent().getSerializableExtra("intentkey_value");
        if (getIntent().hasExtra("intentkey_mark")) {
            extras = getIntent().getParcelableExtra("intentkey_mark");
        } else {
            extras = new ContentValues();
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(chapter.jtitle);

        setContentView(R.layout.activity_content);

        initViews();

        RewardAdManager rewardAdManager = new RewardAdManager();
        // Only the banner is prepared here; prepareAd is not called, unlike the other activities.
        rewardAdManager.prepareBannerAd(this,RewardAdManager.expressCodeId, (RelativeLayout) findViewById(R.id.banner_ad_container));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_content, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_catalog:
                // Rebuilds the book from the mark: "image" becomes the title and "tags" the
                // chapter-list URL. ChapterActivity is opened on top of this page, which stays
                // open.
                BookDetail contentInfo = new BookDetail();
                contentInfo.jtitle = extras.getAsString("image");
                contentInfo.jstarthtml = extras.getAsString("tags");
                Log.i("aa", contentInfo.jstarthtml + "=====================");
                Intent intent = new Intent();
                intent.setClass(this, ChapterActivity.class);
                intent.putExtra("INTENTKEY_key", contentInfo);
                intent.putExtra("intentkey_mark", extras);
                startActivity(intent);
                break;
            case R.id.menu_copy:
                // Reads the text currently shown, so copy and share do nothing before content
                // loads.
                String content = contentView.getText().toString();
                if (!DensityUtil.isEmpty(content)) {
                    DensityUtil.copyText(content, this);
                    Snackbar.make(contentView, R.string.copied, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                break;
            case R.id.menu_share:
                String content2 = contentView.getText().toString();
                if (!DensityUtil.isEmpty(content2)) {
                    DensityUtil.shareText(this, content2, getResources().getString(R.string.share_content));
                }
                break;
        }
        // Returns true for every item, so the superclass handler is never reached.
        return true;
    }

    @Override
    public void onRefresh() {
        // Unlike the first load, a refresh always goes to the network when online and never reads
        // the cache.
        NetworkUtil nut = NetworkUtil.getInstance();
        if (nut.isConnected(this)) {
            AsyncTask<String, Integer, BookDetail> loadTask = new ChapterTask(this, new ContentLoadCallback());
            loadTask.execute(chapter.jhtml);
        } else {
            Snackbar.make(refreshLayout, R.string.please_open_network, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    /**
     * Routes detail results to showContent; list results are ignored here.
     */
    class ContentLoadCallback implements BookListener {

        @Override
        public void onBookList(List<BookChapter> chapters) {

        }

        @Override
        public void onBookDetail(BookDetail bookDetail) {
            showContent(bookDetail);
        }
    }
}
