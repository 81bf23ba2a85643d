/*
 * Shatters views into fading particles drawn on an overlay that covers the activity's content.
 * attach adds one field to the content frame. explode takes a bitmap snapshot of a view, converts
 * its screen position into the overlay's coordinates and starts an Explosion. Each Explosion's
 * animator drives progress from 0 to 1 and invalidates the overlay on every frame. onDraw paints
 * every explosion in the shared list. When an animator ends, its explosion is removed from that
 * list and its bitmap recycled.
 */
package com.solmelix.uitl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A transparent overlay over an activity's window that shatters a view into particles: the
 * view's pixels are sampled on a grid and each sample flies outwards and falls while it fades.
 */
public class ExplosionField extends View {

    /**
     * Animation length in milliseconds, which is also how long each snapshot bitmap lives before
     * it is recycled.
     */
    private static final long DURATION = 1024;
    /**
     * Samples per side of the grid, so each explosion has 15 × 15 = 225 particles.
     */
    private static final int PARTICLE_GRID = 15;

    /**
     * Explosions in flight: added by explode, iterated by onDraw, removed by the animator's end
     * listener.
     */
    private final List<Explosion> explosions = new ArrayList<>();
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ExplosionField(Context context) {
        super(context);
    }

    /**
     * Adds a field over the whole window content of the activity and returns it.
     */
    public static ExplosionField attach(Activity activity) {
        // The content frame spans the window content, so MATCH_PARENT makes the overlay cover it,
        // and being added last puts it above the earlier children.
        ViewGroup root = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    /**
     * Shatters what the view shows now, at its place on screen. The view itself is left as it is.
     */
    public void explode(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out has no pixels to sample, and Bitmap.createBitmap
        // throws on a zero width or height.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Rect bound = new Rect();
        int[] location = new int[2];
        // Subtracting the overlay's own screen position moves the view into overlay coordinates;
        // for example, an overlay at (0, 80) and a view at (100, 300) give a bound whose left and
        // top are (100, 220).
        getLocationOnScreen(location);
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        bound.set(viewLocation[0] - location[0], viewLocation[1] - location[1],
                viewLocation[0] - location[0] + width, viewLocation[1] - location[1] + height);

        final Explosion explosion = new Explosion(bitmap, bound);
        explosions.add(explosion);
        // Cleanup waits for the last frame, because draw keeps using this explosion until then.
        explosion.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                explosions.remove(explosion);
                explosion.bitmap.recycle();
                invalidate();
            }
        });
        explosion.animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Explosion explosion : explosions) {
            explosion.draw(canvas);
        }
    }

    private class Explosion {
        final Bitmap bitmap;
        final ValueAnimator animator;
        final float[] startX;
        final float[] startY;
        final float[] velocityX;
        final float[] velocityY;
        final int[] colors;
        final float[] radius;
        float progress;

        Explosion(Bitmap bitmap, Rect bound) {
            this.bitmap = bitmap;
            int count = PARTICLE_GRID * PARTICLE_GRID;
            startX = new float[count];
            startY = new float[count];
            velocityX = new float[count];
            velocityY = new float[count];
            colors = new int[count];
            radius = new float[count];
            // Float cell sizes let the grid span the whole bound; a 300 px wide view gives cellW
            // 20 and sample columns at 10, 30 and so on up to 290.
            float cellW = bound.width() / (float) PARTICLE_GRID;
            float cellH = bound.height() / (float) PARTICLE_GRID;
            float spread = Math.max(bound.width(), bound.height());
            for (int i = 0; i < PARTICLE_GRID; i++) {
                for (int j = 0; j < PARTICLE_GRID; j++) {
                    int k = i * PARTICLE_GRID + j;
                    // The clamp keeps sample points inside the bitmap; px and py are bitmap
                    // coordinates, and adding bound.left and bound.top places them on the overlay.
                    int px = (int) Math.min(bitmap.getWidth() - 1, j * cellW + cellW / 2);
                    int py = (int) Math.min(bitmap.getHeight() - 1, i * cellH + cellH / 2);
                    colors[k] = bitmap.getPixel(px, py);
                    startX[k] = bound.left + px;
                    startY[k] = bound.top + py;
                    // Horizontal speed lies in [-0.5, 0.5) times spread and vertical speed in
                    // [-0.8, 0.2) times spread, so most particles head upward. With spread 300, a
                    // particle travels at most 150 px sideways and up to 240 px up before gravity.
                    velocityX[k] = (random.nextFloat() - 0.5f) * spread;
                    velocityY[k] = (random.nextFloat() - 0.8f) * spread;
                    // Half the smaller cell side, but at least 2 px; draw shrinks it to half of
                    // this by the end.
                    radius[k] = Math.max(2f, Math.min(cellW, cellH) / 2f);
                }
            }
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(DURATION);
            // The accelerate curve makes progress start slowly and speed up.
            animator.setInterpolator(new AccelerateInterpolator(0.6f));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // invalidate here is the overlay's, so all explosions are redrawn with their
                    // current progress.
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        void draw(Canvas canvas) {
            // The fall grows with the square of progress, up to the overlay's full height at the
            // end; at progress 0.5 a particle has dropped a quarter of the height.
            float gravity = getHeight() * progress * progress;
            // Fades linearly from 255 to 0; the min below keeps a translucent sample from becoming
            // more opaque than its pixel.
            int alpha = (int) (255 * (1f - progress));
            for (int k = 0; k < colors.length; k++) {
                // A color value of 0 is a fully transparent pixel, so there is nothing to draw.
                if (colors[k] == 0) {
                    continue;
                }
                paint.setColor(colors[k]);
                paint.setAlpha(Math.min(alpha, android.graphics.Color.alpha(colors[k])));
                float x = startX[k] + velocityX[k] * progress;
                float y = startY[k] + velocityY[k] * progress + gravity;
                canvas.drawCircle(x, y, radius[k] * (1f - progress * 0.5f), paint);
            }
        }
    }
}
