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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * The controls laid over a {@link TxVideoPlayer}: a cover picture with a play button while idle,
 * a spinner while loading, and a bottom bar with play/pause, elapsed time, a seek bar, the length
 * and a full-screen switch. Tapping the picture shows or hides the bar, which hides itself after
 * a few seconds of playing. Errors and the end of the video offer to play again.
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final long HIDE_DELAY = 3000;
    private static final long PROGRESS_INTERVAL = 1000;

    private TxVideoPlayer player;
    private final ImageView cover;
    private final ImageView centerPlay;
    private final ProgressBar loading;
    private final TextView message;
    private final LinearLayout bottomBar;
    private final ImageView playPause;
    private final TextView position;
    private final SeekBar seekBar;
    private final TextView duration;
    private final TextView fullScreen;
    private boolean fullScreenOff;
    private boolean barVisible;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && (player.isPlaying() || player.isBufferingPlaying()
                    || player.isPaused() || player.isBufferingPaused())) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable barHider = new Runnable() {
        @Override
        public void run() {
            setBarVisible(false);
        }
    };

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

        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setGravity(Gravity.CENTER);
        message.setPadding(pad, pad, pad, pad);
        message.setBackgroundColor(0x80000000);
        message.setOnClickListener(this);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        bottomBar.setPadding(pad, 0, pad, 0);

        playPause = new ImageView(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(this);
        bottomBar.addView(playPause, new LinearLayout.LayoutParams(dp(36), dp(36)));

        position = timeLabel(context);
        bottomBar.addView(position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        duration = timeLabel(context);
        bottomBar.addView(duration, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fullScreen = timeLabel(context);
        fullScreen.setText("全屏");
        fullScreen.setPadding(pad, pad, 0, pad);
        fullScreen.setOnClickListener(this);
        bottomBar.addView(fullScreen, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));

        setOnClickListener(this);
        reset();
    }

    private TextView timeLabel(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setPadding(dp(4), 0, dp(4), 0);
        return tv;
    }

    private int dp(float value) {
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
     * The picture shown before playing.
     */
    public ImageView getCoverView() {
        return cover;
    }

    /**
     * Loads the picture shown before playing.
     */
    public void setImage(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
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
        removeCallbacks(progressUpdater);
        removeCallbacks(barHider);
        cover.setVisibility(View.VISIBLE);
        centerPlay.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        position.setText(format(0));
        duration.setText(format(0));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        fullScreen.setText("全屏");
        fullScreen.setVisibility(fullScreenOff ? View.GONE : View.VISIBLE);
        setBarVisible(false);
    }

    void onPlayStateChanged(int state) {
        switch (state) {
            case TxVideoPlayer.STATE_PREPARING:
                cover.setVisibility(View.VISIBLE);
                centerPlay.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                break;
            case TxVideoPlayer.STATE_PREPARED:
                removeCallbacks(progressUpdater);
                post(progressUpdater);
                break;
            case TxVideoPlayer.STATE_PLAYING:
                cover.setVisibility(View.GONE);
                centerPlay.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                playPause.setImageResource(android.R.drawable.ic_media_pause);
                removeCallbacks(progressUpdater);
                post(progressUpdater);
                scheduleHide();
                break;
            case TxVideoPlayer.STATE_PAUSED:
                loading.setVisibility(View.GONE);
                centerPlay.setVisibility(View.VISIBLE);
                playPause.setImageResource(android.R.drawable.ic_media_play);
                removeCallbacks(barHider);
                setBarVisible(true);
                break;
            case TxVideoPlayer.STATE_BUFFERING_PLAYING:
                loading.setVisibility(View.VISIBLE);
                centerPlay.setVisibility(View.GONE);
                playPause.setImageResource(android.R.drawable.ic_media_pause);
                break;
            case TxVideoPlayer.STATE_BUFFERING_PAUSED:
                loading.setVisibility(View.VISIBLE);
                playPause.setImageResource(android.R.drawable.ic_media_play);
                break;
            case TxVideoPlayer.STATE_COMPLETED:
                removeCallbacks(progressUpdater);
                updateProgress();
                loading.setVisibility(View.GONE);
                cover.setVisibility(View.VISIBLE);
                centerPlay.setVisibility(View.GONE);
                playPause.setImageResource(android.R.drawable.ic_media_play);
                message.setText("重新播放");
                message.setVisibility(View.VISIBLE);
                setBarVisible(false);
                break;
            case TxVideoPlayer.STATE_ERROR:
                removeCallbacks(progressUpdater);
                loading.setVisibility(View.GONE);
                centerPlay.setVisibility(View.GONE);
                message.setText("视频加载失败，点击重试");
                message.setVisibility(View.VISIBLE);
                setBarVisible(false);
                break;
            case TxVideoPlayer.STATE_IDLE:
            default:
                break;
        }
    }

    void onPlayModeChanged(int mode) {
        fullScreen.setText(mode == TxVideoPlayer.MODE_FULL_SCREEN ? "退出" : "全屏");
    }

    private void scheduleHide() {
        removeCallbacks(barHider);
        postDelayed(barHider, HIDE_DELAY);
    }

    private void setBarVisible(boolean visible) {
        barVisible = visible;
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int total = player.getDuration();
        int current = player.getCurrentPosition();
        position.setText(format(current));
        duration.setText(format(total));
        seekBar.setProgress(total > 0 ? (int) (100L * current / total) : 0);
        seekBar.setSecondaryProgress(player.getBufferPercentage());
    }

    private static String format(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    @Override
    public void onClick(View v) {
        if (player == null) {
            return;
        }
        if (v == centerPlay) {
            if (player.isIdle()) {
                player.start();
            } else {
                player.restart();
            }
        } else if (v == playPause) {
            if (player.isPlaying() || player.isBufferingPlaying()) {
                player.pause();
            } else if (player.isIdle()) {
                player.start();
            } else {
                player.restart();
            }
        } else if (v == message) {
            player.restart();
        } else if (v == fullScreen) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else {
                player.enterFullScreen();
            }
        } else if (v == this) {
            if (player.isPlaying() || player.isPaused() || player.isBufferingPlaying() || player.isBufferingPaused()) {
                setBarVisible(!barVisible);
                if (barVisible && (player.isPlaying() || player.isBufferingPlaying())) {
                    scheduleHide();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && player != null) {
            position.setText(format((int) ((long) player.getDuration() * progress / 100)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        removeCallbacks(barHider);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (player != null) {
            if (player.isBufferingPaused() || player.isPaused()) {
                player.restart();
            }
            player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / 100));
            scheduleHide();
        }
    }
}
