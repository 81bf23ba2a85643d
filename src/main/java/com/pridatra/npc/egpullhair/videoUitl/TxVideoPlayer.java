/*
 * Plays one address with MediaPlayer into a TextureView kept in an inner black container, with the
 * controller stacked above it in that same container. start() registers this player with
 * VideoPlayerManager, attaches the TextureView and prepares asynchronously, and onPrepared then
 * starts playback. Completion, errors and a failed open all end in release(), which tears
 * everything down and returns to idle. The surface and the MediaPlayer can become ready in either
 * order, and whichever comes second connects them. Full screen moves only the container, so the
 * TextureView and the controller travel together.
 */
package com.pridatra.npc.egpullhair.videoUitl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video player view: Android's MediaPlayer drawing into a TextureView, with a
 * {@link TxVideoPlayerController} laid over it. It goes idle → preparing → playing; at the end
 * of the video or on an error it is released and idle again. Only one player plays at a time,
 * see {@link VideoPlayerManager}. In full screen its content is moved into the activity's
 * content view; the SurfaceTexture is kept across the move so the picture survives.
 */
public class TxVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "TxVideoPlayer";

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;

    /**
     * Holds the TextureView at index 0 with the controller above it, and is the only view moved
     * between this layout and the activity's content view.
     */
    private final FrameLayout container;
    private TextureView textureView;
    /**
     * Held from the first onSurfaceTextureAvailable until release(), so a TextureView attached
     * again after a move can be given the same texture.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private TxVideoPlayerController controller;
    private String url;
    /**
     * Changed through setState so the controller hears of it, except in release(), which sets idle
     * directly and resets the controller instead.
     */
    private int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    /**
     * Zero until MediaPlayer reports a size; while either is zero the TextureView measures with
     * plain default sizes.
     */
    private int videoWidth, videoHeight;

    public TxVideoPlayer(Context context) {
        this(context, null);
    }

    public TxVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        // The black shows as bars wherever the picture's aspect ratio leaves space unfilled.
        container.setBackgroundColor(0xff000000);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The address (http URL or file path) to play.
     */
    public void setUp(String url) {
        this.url = url;
    }

    public void setController(TxVideoPlayerController newController) {
        // The old controller is taken out of the container so two overlays are never stacked.
        if (controller != null) {
            container.removeView(controller);
        }
        controller = newController;
        if (controller != null) {
            // Reset before attaching, so a controller coming from another player shows the idle
            // look.
            controller.reset();
            controller.setVideoPlayer(this);
            container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public TxVideoPlayerController getController() {
        return controller;
    }

    /**
     * Starts playing from idle; in any other state it does nothing.
     */
    public void start() {
        // Any non-idle state returns here, so extra clicks while preparing or playing never open
        // the media a second time.
        if (state != STATE_IDLE) {
            return;
        }
        // Registered first, then the view and then the player; openMediaPlayer sets the surface
        // only if the texture already exists.
        VideoPlayerManager.getInstance().setCurrentPlayer(this);
        addTextureView();
        openMediaPlayer();
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isFullScreen() {
        return mode == MODE_FULL_SCREEN;
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.onPlayStateChanged(newState);
        }
    }

    private void addTextureView() {
        // Created once and kept across releases; release() only detaches it from the container.
        if (textureView == null) {
            textureView = new TextureView(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // keep the video's aspect ratio inside the space given
                    int width = getDefaultSize(videoWidth, widthMeasureSpec);
                    int height = getDefaultSize(videoHeight, heightMeasureSpec);
                    if (videoWidth > 0 && videoHeight > 0) {
                        // Integer math, e.g. a 1920x1080 video in a 1000x1000 space: 1920*1000 >
                        // 1000*1080, so height = 1000*1080/1920 = 562 and width stays 1000.
                        if (videoWidth * height > width * videoHeight) {
                            height = width * videoHeight / videoWidth;
                        } else {
                            width = height * videoWidth / videoHeight;
                        }
                    }
                    setMeasuredDimension(width, height);
                }
            };
            textureView.setSurfaceTextureListener(this);
        }
        // After release() it has no parent, so a new start() adds it back; index 0 keeps it under
        // the controller.
        if (textureView.getParent() == null) {
            container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    private void openMediaPlayer() {
        // Null after every release(), so each start() from idle builds a new MediaPlayer with the
        // four listeners.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        try {
            mediaPlayer.setDataSource(url);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // Returns at once; onPrepared or onError follows as a callback.
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + url, e);
            release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surfaceTexture == null) {
            // The Surface wraps this texture for MediaPlayer and lives until release().
            surfaceTexture = texture;
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } else if (textureView != null) {
            // back from a move (full screen): keep showing the same texture
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // kept while this player holds it, so a re-attached TextureView can reuse it
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as preparation ends; there is no paused state.
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (textureView != null) {
            // Asks for a new layout so onMeasure fits the TextureView to the new ratio.
            textureView.requestLayout();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error " + what + "/" + extra + " for " + url);
        release();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private Activity findActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity appears; null if the chain ends without
        // one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Moves the picture and controls over the whole activity.
     */
    public void enterFullScreen() {
        if (mode == MODE_FULL_SCREEN) {
            return;
        }
        Activity activity = findActivity();
        if (activity == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the container moves; this view stays in its own parent, empty, until
        // exitFullScreen.
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hides the status bar while in full screen.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mode = MODE_FULL_SCREEN;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
    }

    /**
     * Back from full screen into this view; true if it was full screen.
     */
    public boolean exitFullScreen() {
        if (mode != MODE_FULL_SCREEN) {
            return false;
        }
        Activity activity = findActivity();
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        // While in full screen the parent is the activity's content view.
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mode = MODE_NORMAL;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
        return true;
    }

    /**
     * Stops and frees the MediaPlayer and the picture; the player is idle again and can be
     * started anew.
     */
    public void release() {
        // Called first so the container is back inside this view before teardown; when not in full
        // screen it just returns false.
        exitFullScreen();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
        if (textureView != null) {
            container.removeView(textureView);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        videoWidth = 0;
        videoHeight = 0;
        if (controller != null) {
            controller.reset();
        }
        // The manager drops this player as its current one.
        VideoPlayerManager.getInstance().forget(this);
    }
}
