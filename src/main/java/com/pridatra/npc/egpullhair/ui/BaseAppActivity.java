/*
 * Base activity that adds an animated view inside a SmartRefreshLayout header, plays a slide-out
 * exit animation on Back, and finishes on the Up button. addAnimatedHeader installs a
 * ClassicsHeader and inflates header_animated into the header's view group. The frame animation is
 * started from a pre-draw listener rather than immediately.
 */
package com.pridatra.npc.egpullhair.ui;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pridatra.npc.egpullhair.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class BaseAppActivity extends AppCompatActivity {

    /**
     * Holds the drawable from the most recent addAnimatedHeader call; each call overwrites it.
     */
    private AnimationDrawable frameAnimation;

    /**
     * Installs a ClassicsHeader as the refresh header, then adds the inflated animated view inside that
     * header's own ViewGroup.
     */
    public void addAnimatedHeader(SmartRefreshLayout refreshLayout) {
        ClassicsHeader header = new ClassicsHeader(this);

        refreshLayout.setRefreshHeader(header);
        // Reads the header back, so it has to run after the header is set; the cast
        // assumes its view is a ViewGroup.
        ViewGroup vg = (ViewGroup) refreshLayout.getRefreshHeader().getView();

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.header_animated, null);
        ImageView imageViewAnime = view.findViewById(R.id.iv_header_animated);

        // Assumes the ImageView in header_animated has an AnimationDrawable as its drawable.
        frameAnimation = (AnimationDrawable) imageViewAnime.getDrawable();
        // The listener runs before every draw of the image, so start is called on each frame;
        // returning true lets the draw go ahead.
        imageViewAnime.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                frameAnimation.start();
                return true;
            }
        });

        // The header content fills the header's width and takes only the height it needs.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        vg.addView(view, params);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so it replaces the finishing transition: 0 means no enter animation,
        // and the closing screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes on Up, then still passes the item to the superclass.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
