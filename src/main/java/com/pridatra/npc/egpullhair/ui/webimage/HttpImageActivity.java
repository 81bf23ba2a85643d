/*
 * Shows a single remote image. initData gives the action bar an up button and an empty title, then
 * has Glide load a fixed image URL into the bound ImageView. The request sends a custom User-Agent
 * header. initListener does nothing, and getLayoutId supplies the layout.
 */
package com.pridatra.npc.egpullhair.ui.webimage;

import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.BaseActivity;

public class HttpImageActivity extends BaseActivity {


    @BindView(R.id.imageview)
    ImageView imageview;

    @Override
    public void initData() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");


        String imageUrl = "https://wapimg.aitaotu.cc:8090/Pics/2020/1116/5b688f285cde55696c0c9ef1423222f9.jpg";

        // Wrapping the URL in a GlideUrl with LazyHeaders makes Glide send the header with the
        // image request.
        GlideUrl glideUrl = new GlideUrl(
                imageUrl,
                new LazyHeaders.Builder()
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3100.0 Safari/537.36")
                        .build());

        Glide.with(this).load(glideUrl).into(imageview);

    }

    @Override
    public void initListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_http_image;
    }

}
