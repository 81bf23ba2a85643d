package com.solmelix.baseactivity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

/**
 * AppCompatActivity that closes on a swipe to the right starting at the left edge: the content
 * follows the finger and the activity finishes when it is let go past a third of the width,
 * otherwise it slides back.
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

    /** Width of the left edge strip, in dp, where a swipe may start. */
    private static final int EDGE_DP = 24;

    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    /** Hides the shadow of the action bar supplied by the theme; the bar, its title and up arrow stay. */
    protected void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    /** Shows the action bar with an up arrow that closes the screen. */
    protected void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private View content() {
        return findViewById(Window.ID_ANDROID_CONTENT);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                tracking = ev.getX() <= edge;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (!dragging) {
                        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                        if (dx > slop && dx > Math.abs(dy)) {
                            dragging = true;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        } else if (Math.abs(dy) > slop) {
                            tracking = false;
                        }
                    }
                    if (dragging) {
                        content.setTranslationX(Math.max(0, dx));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    tracking = false;
                    if (content.getTranslationX() > content.getWidth() / 3f
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        content.animate().translationX(content.getWidth()).setDuration(150)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }).start();
                    } else {
                        content.animate().translationX(0).setDuration(150).start();
                    }
                    return true;
                }
                tracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
