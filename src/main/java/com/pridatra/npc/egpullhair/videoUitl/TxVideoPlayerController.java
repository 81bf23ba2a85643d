/*
 * Builds its views in code, stacked from bottom to top: the cover, a spinner, a round play button
 * and a full-screen label in the bottom-end corner. The player drives what is visible through
 * reset, onPlayStateChanged and onPlayModeChanged, and clicks go back to the player given by
 * setVideoPlayer.
 */
package com.pridatra.npc.egpullhair.videoUitl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The controls laid over a {@link TxVideoPlayer}: a cover picture with a play button while idle,
 * a spinner while loading, and a full-screen switch in the bottom corner.
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    private TxVideoPlayer player;
    private final ImageView cover;
    private final ImageView centerPlay;
    private final ProgressBar loading;
    private final TextView fullScreen;
    /**
     * Remembered so that reset() keeps the switch hidden after a release.
     */
    private boolean fullScreenOff;

    public TxVideoPlayerController(Context context) {
        super(context);
        int pad = dp(8);

        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loading = new ProgressBar(context);
        loading.setIndeterminate(true);
        addView(loading, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        centerPlay = new ImageView(context);
        centerPlay.setImageResource(android.R.drawable.ic_media_play);
        centerPlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0x80000000);
        centerPlay.setBackground(round);
        centerPlay.setOnClickListener(this);
        addView(centerPlay, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        fullScreen = new TextView(context);
        fullScreen.setTextColor(Color.WHITE);
        fullScreen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        fullScreen.setBackgroundColor(0x80000000);
        fullScreen.setPadding(pad, pad, pad, pad);
        fullScreen.setOnClickListener(this);
        addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        // Gives the idle look before any player is attached.
        reset();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, e.g. density 2.0 makes dp(40) = 80.5, which truncates to
        // 80.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * true hides the full-screen switch, false shows it.
     */
    public void setFullScreenOff(boolean off) {
        fullScreenOff = off;
        fullScreen.setVisibility(off ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the picture shown before playing.
     */
    public void setImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // A null or empty address loads nothing and leaves the current picture in place.
            Glide.with(getContext()).load(imageUrl).into(cover);
        }
    }

    void setVideoPlayer(TxVideoPlayer player) {
        this.player = player;
    }

    /**
     * Back to the look of an idle player.
     */
    void reset() {
        cover.setVisibility(View.VISIBLE);
        centerPlay.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        // Back to the enter-full-screen label.
        fullScreen.setText("全屏");
        fullScreen.setVisibility(fullScreenOff ? View.GONE : View.VISIBLE);
    }

    void onPlayStateChanged(int state) {
        switch (state) {
            // The play button makes way for the spinner, while the cover stays until playback
            // begins.
            case TxVideoPlayer.STATE_PREPARING:
                centerPlay.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                break;
            case TxVideoPlayer.STATE_PLAYING:
                cover.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                break;
            // The idle look comes from reset(), which the player calls in release().
            default:
                break;
        }
    }

    void onPlayModeChanged(int mode) {
        fullScreen.setText(mode == TxVideoPlayer.MODE_FULL_SCREEN ? "退出" : "全屏");
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setVideoPlayer has been called.
        if (player == null) {
            return;
        }
        if (v == centerPlay) {
            // Only takes effect from idle, since start() ignores every other state.
            player.start();
        } else if (v == fullScreen) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else {
                player.enterFullScreen();
            }
        }
    }
}
