/*
 * Builds its screen in code, a black frame with one centred VideoView and the standard media
 * controls, starts playback as soon as the activity is created and stops it when the activity is
 * destroyed.
 */
package com.pridatra.npc.egpullhair.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridatra.npc.egpullhair.App;

/**
 * Plays the video under "name": a local path, or a URL played through the app's proxy cache
 * (its cached copy once downloaded).
 */
public class VideoViewActivity extends BaseAppActivity {

    /**
     * Kept as a field so onDestroy stops the same view that onCreate started.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden so the black frame fills the screen.
        getSupportActionBar().hide();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // WRAP_CONTENT with CENTER gravity lets the view size itself to the video and sit in the
        // middle, leaving black around it.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        String path = getIntent().getStringExtra("name");
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(App.getProxyCache(this).getProxyUrl(path));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity goes away so the player does not keep running
        // for a dead screen.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
