// Stand-in for the SVGAPlayer view (com.opensource.svgaplayer.SVGAImageView), which is not rebuilt.
// A plain ImageView: it shows its drawable as any ImageView does (an SVGADrawable is transparent) and
// plays the movie's timeline only to report the callbacks: onStep for every frame at the movie's frame
// rate, onRepeat at the end of each loop, onFinished when the loops run out or the animation is stopped.
// Layout attribute read (ids in R$styleable): loopCount (0 = loop forever). Clearing after a stop has
// nothing to clear, since the stand-in's drawable draws nothing.
package com.opensource.svgaplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int loops;
    private SVGACallback callback;

    private boolean animating;
    private SVGAVideoEntity playing;
    private int currentFrame;
    private int loopsPlayed;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R$styleable.SVGAImageView, 0, 0);
            loops = a.getInt(R$styleable.SVGAImageView_loopCount, 0);
            a.recycle();
        }
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** Plays the SVGADrawable set on this view from frame 0; does nothing without one. */
    public void startAnimation() {
        if (!(getDrawable() instanceof SVGADrawable)) {
            return;
        }
        handler.removeCallbacks(nextFrame);
        playing = ((SVGADrawable) getDrawable()).getVideoItem();
        animating = true;
        currentFrame = 0;
        loopsPlayed = 0;
        if (playing.getFrames() <= 0) {
            finish();
            return;
        }
        report(currentFrame);
        handler.postDelayed(nextFrame, frameMillis());
    }

    /** Stops a running animation and reports onFinished. */
    public void stopAnimation() {
        if (animating) {
            finish();
        }
    }

    /** As stopAnimation(); the stand-in's transparent drawable leaves nothing on screen to clear. */
    public void stopAnimation(boolean clear) {
        stopAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private void step() {
        if (!animating) {
            return;
        }
        currentFrame++;
        if (currentFrame >= playing.getFrames()) {
            loopsPlayed++;
            if (loops > 0 && loopsPlayed >= loops) {
                finish();
                return;
            }
            currentFrame = 0;
            if (callback != null) {
                callback.onRepeat();
            }
        }
        report(currentFrame);
        handler.postDelayed(nextFrame, frameMillis());
    }

    private void report(int frame) {
        invalidate();
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) playing.getFrames());
        }
    }

    private void finish() {
        animating = false;
        handler.removeCallbacks(nextFrame);
        if (callback != null) {
            callback.onFinished();
        }
    }

    private long frameMillis() {
        return Math.max(1, 1000L / playing.getFps());
    }
}
