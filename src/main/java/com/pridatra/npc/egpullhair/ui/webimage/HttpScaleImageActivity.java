/*
 * Builds one PhotoView per item up front, each loading its own URL through Glide, and pages them
 * in a ViewPager created in code. The action bar title follows the current page's titleName, both
 * for the opening page and on every swipe. The up arrow finishes the activity.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.solmelix.view.photoview.PhotoView;
import com.pridatra.npc.egpullhair.adapter.GuidePageAdapter;
import com.pridatra.npc.egpullhair.ui.webimage.list.ImageListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, zoomable pages of the web images under "intentkey_mark", opened at "from". The
 * caller passes the list position (placeholders counted) with a one-item list, so "from" is
 * kept inside the list. Images load with the same desktop User-Agent as the page scraping.
 */
public class HttpScaleImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<ImageListBean.ImageItemBean> items = (List<ImageListBean.ImageItemBean>) getIntent().getSerializableExtra("intentkey_mark");
        // The index is clamped into the list: with a one-item list and from 7, min(7, 0) gives 0,
        // and max keeps a negative from at 0.
        int from = Math.max(0, Math.min(getIntent().getIntExtra("from", 0), items.size() - 1));
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        ArrayList<View> pageViews = new ArrayList<>();
        for (ImageListBean.ImageItemBean item : items) {
            PhotoView photoView = new PhotoView(this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.enable();
            // The header is attached to each GlideUrl, so it applies to these loads only, not to
            // other Glide requests.
            GlideUrl glideUrl = new GlideUrl(item.pic_url, new LazyHeaders.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3100.0 Safari/537.36")
                    .build());
            Glide.with(this).load(glideUrl).into(photoView);
            pageViews.add(photoView);
        }
        ViewPager viewPager = new ViewPager(this);
        // A view made in code has no id; a generated one lets the pager save and restore its
        // state.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new GuidePageAdapter(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setTitle(items.get(position).titleName);
            }
        });
        setContentView(viewPager);
        viewPager.setCurrentItem(from);
        // Set directly because the listener is not relied on for the opening page; with from 0 the
        // page never changes, so onPageSelected may not fire.
        actionBar.setTitle(items.get(from).titleName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the viewer; super is still called for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
