/*
 * Shows one book subject's cover, title and introduction, along with up to three horizontal cover
 * lists that are filled from a BookDetail. onCreate reads the BookChapter passed as
 * "INTENTKEY_key". If CacheUtil holds an entry keyed by its jhtml, it shows that; otherwise, when
 * online, it fetches the detail with a BookDetailTask. Pull-to-refresh always fetches again, and
 * every load path ends in showDetail, which fills the three adapters and reveals the start card.
 * Tapping that card records the subject in "db_table_name_subject", opens ChapterActivity with the
 * detail and the saved row, and closes this screen.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelix.baseactivity.BaseSwipeBackActivity;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.CoverAdapter;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.model.BookChapter;
import com.pridatra.npc.egpullhair.model.BookDetail;
import com.pridatra.npc.egpullhair.task.BookDetailTask;
import com.pridatra.npc.egpullhair.task.BookListener;
import com.pridatra.npc.egpullhair.util.RewardAdManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IntordactionActivity extends BaseSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    private TextView introText;
    private ImageView coverImage;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView1;
    private CoverAdapter adapter1;
    private RecyclerView recyclerView2;
    private RecyclerView recyclerView3;
    /**
     * The subject passed in, or an empty BookChapter. Its jhtml is both the cache key and the load
     * argument, and its jimageurl and jtitle feed the cover, the title and the saved row.
     */
    private BookChapter subject;
    private CoverAdapter adapter2;
    private CoverAdapter adapter3;
    private TextView section1Label;
    private TextView section2Label;
    private TextView section3Label;
    private CardView startCard;

    /**
     * Shared starting list for all three adapters until showDetail gives each adapter its own
     * section list.
     */
    List<BookChapter> subjects = new ArrayList<>();
    /**
     * Built once in onCreate for the first network load; onRefresh builds a new task on each swipe
     * instead of reusing this one.
     */
    private BookDetailTask loader;

    /**
     * An empty introduction does not stop the update; the snackbar only warns. Each section's list
     * and label change only when that section's list is non-null. For example, if jcontent2 is
     * null, adapter2 keeps the shared subjects list and section2Label keeps its current
     * visibility.
     */
    private void showDetail(BookDetail detail) {
        if (DensityUtil.isEmpty(detail.indroduction)) {
            Snackbar.make(refreshLayout, R.string.intro_empty, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
        try {
            introText.setText(detail.indroduction);
            List<BookChapter> items1 = detail.jcontent1;
            if (items1 != null) {
                adapter1.setItems(items1);
                adapter1.notifyDataSetChanged();
                section1Label.setVisibility(View.VISIBLE);
            }
            List<BookChapter> items2 = detail.jcontent2;
            if (items2 != null) {
                adapter2.setItems(items2);
                adapter2.notifyDataSetChanged();
                section2Label.setVisibility(View.VISIBLE);
            }
            List<BookChapter> items3 = detail.jcontent3;
            if (items3 != null) {
                adapter3.setItems(items3);
                adapter3.notifyDataSetChanged();
                section3Label.setVisibility(View.VISIBLE);
            }
            // Stops the spinner started in onCreate or by the swipe gesture, once the sections are
            // filled.
            refreshLayout.setRefreshing(false);
            // The card carries the detail as its tag so onClick can read jstarthtml. Without a
            // start page the card is never made visible here, so it cannot be tapped into
            // ChapterActivity.
            if (!DensityUtil.isEmpty(detail.jstarthtml)) {
                startCard.setTag(detail);
                startCard.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, since every findViewById reads the inflated layout; onCreate
     * calls it right after.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.swipe_layout);
        coverImage = findViewById(R.id.image);
        introText = findViewById(R.id.intro);
        titleText = findViewById(R.id.title);

        recyclerView1 = findViewById(R.id.list1);
        recyclerView1.setHasFixedSize(true);

        startCard = findViewById(R.id.startcard);
        startCard.setOnClickListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView1.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);
        adapter1 = new CoverAdapter();
        adapter1.setActivity(this);
        adapter1.setItems(subjects);
        recyclerView1.setAdapter(adapter1);


        recyclerView2 = findViewById(R.id.list2);
        recyclerView2.setHasFixedSize(true);

        recyclerView3 = findViewById(R.id.list3);
        recyclerView3.setHasFixedSize(true);
        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time.
        final LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        final LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView3.setLayoutManager(layoutManager3);

        adapter2 = new CoverAdapter();
        adapter2.setActivity(this);
        adapter2.setItems(subjects);
        recyclerView2.setAdapter(adapter2);

        adapter3 = new CoverAdapter();
        adapter3.setActivity(this);
        adapter3.setItems(subjects);
        recyclerView3.setAdapter(adapter3);

        section1Label = findViewById(R.id.section1);
        section2Label = findViewById(R.id.section2);
        section3Label = findViewById(R.id.section3);
    }

    @Override
    public void onClick(View view) {
        // The detail comes from the tag set in showDetail, so the card only responds after a
        // detail has been shown.
        if (view.getId() == R.id.startcard) {
            BookDetail detail = (BookDetail) view.getTag();
            ContentValues mark = new ContentValues();
            mark.put("image_id", subject.jimageurl);
            mark.put("image", subject.jtitle);
            mark.put("tags", detail.jstarthtml);
            // Deleting rows whose "image" equals the title before inserting keeps one saved row
            // per title in this table.
            DatabaseHelper.getInstance(IntordactionActivity.this)
                    .deleteRow("db_table_name_subject", "image", subject.jtitle);
            DatabaseHelper.getInstance(IntordactionActivity.this).insertRow(mark, "db_table_name_subject");
            // Copies the subject's title onto the detail so ChapterActivity receives it along with
            // jstarthtml.
            detail.jtitle = subject.jtitle;
            Intent intent = new Intent();
            intent.setClass(IntordactionActivity.this, ChapterActivity.class);
            intent.putExtra("INTENTKEY_key", detail);
            intent.putExtra("intentkey_mark", mark);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, an empty BookChapter is used, so the cover, title and cache lookups
        // below run on its default field values.
        if (getIntent().hasExtra("INTENTKEY_key")) {
            subject = (BookChapter)
                    getIntent().getSerializableExtra("INTENTKEY_key");
        } else {
            subject = new BookChapter();
        }
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.intro_title);
        setContentView(R.layout.activity_intordaction);
        initViews();

        // FinalBitmap loads the cover from jimageurl into coverImage.
        FinalBitmap.create(IntordactionActivity.this).display(coverImage, subject.jimageurl);
        titleText.setText(subject.jtitle);

        loader = new BookDetailTask(this, new BookListener() {
            @Override
            public void onBookList(List<BookChapter> books) {
            }

            @Override
            public void onBookDetail(BookDetail detail) {
                showDetail(detail);
            }
        });
        Log.i("aa", subject.jhtml + "");
        // A cached detail wins over the network: it is parsed with fastjson and shown without a
        // spinner or a fetch, so only pull-to-refresh fetches newer data.
        if (CacheUtil.hasCache(IntordactionActivity.this,subject.jhtml)){
            String json = CacheUtil.readCache(this, subject.jhtml);
            BookDetail detail = com.alibaba.fastjson.JSON.parseObject(json,BookDetail.class);
            showDetail(detail);
        }else if (NetworkUtil.getInstance().isConnected(IntordactionActivity.this)) {
        // setRefreshing is posted to the view's queue so it runs after onCreate has finished
        // setting up the layout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loader.execute(subject.jhtml);
        } else {
            // Offline with no cache, only a snackbar appears; the title and cover are still shown.
            Snackbar.make(refreshLayout, R.string.intro_no_network, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }

        // Places a banner ad in the activity's RelativeLayout.
        new RewardAdManager().prepareBannerAd(this,RewardAdManager.rewardCodeId, (RelativeLayout)findViewById(R.id.activity_intordaction_rel));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {

        Log.i("aa", "rung===========");
        new BookDetailTask(this, new BookListener() {
            @Override
            public void onBookList(List<BookChapter> books) {
            }

            @Override
            public void onBookDetail(BookDetail detail) {
                showDetail(detail);
            }
        }).execute(subject.jhtml);
    }
}
