// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout.header.BezierRadarHeader):
// a coloured header whose lower edge bends into a Bezier wave as it is pulled (the wave's crest
// follows the finger when horizontal drag is on), with dots that grow with the pull and a rotating
// radar arc while refreshing.
package com.scwang.smartrefresh.layout.header;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class BezierRadarHeader extends View implements RefreshHeader {

    /**
     * Both colours are fixed in this stub, while the library's BezierRadarHeader lets callers
     * change them with setPrimaryColor and setAccentColor.
     */
    private static final int PRIMARY_COLOR = 0xff283645;
    private static final int ACCENT_COLOR = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF arcBounds = new RectF();

    private boolean enableHorizontalDrag = false;
    private float waveX = 0.5f;
    private float percent;
    private RefreshState state = RefreshState.None;
    private float radarAngle;
    private ValueAnimator radarAnimator;

    public BezierRadarHeader(Context context) {
        this(context, null);
    }

    public BezierRadarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (100 * getResources().getDisplayMetrics().density));
    }

    /** Whether the wave's crest follows the finger sideways (off by default: it stays centred). */
    public BezierRadarHeader setEnableHorizontalDrag(boolean enable) {
        this.enableHorizontalDrag = enable;
        if (!enable) {
            waveX = 0.5f;
        }
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onHorizontalDrag(float percentX) {
        if (enableHorizontalDrag) {
            waveX = percentX;
            invalidate();
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        state = newState;
        if (newState == RefreshState.Refreshing) {
            startRadar();
        } else if (newState != RefreshState.RefreshFinish) {
            stopRadar();
        }
        invalidate();
    }

    private void startRadar() {
        stopRadar();
        radarAnimator = ValueAnimator.ofFloat(0f, 360f);
        radarAnimator.setDuration(1000);
        radarAnimator.setRepeatCount(ValueAnimator.INFINITE);
        radarAnimator.setInterpolator(new LinearInterpolator());
        radarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radarAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        radarAnimator.start();
    }

    private void stopRadar() {
        if (radarAnimator != null) {
            radarAnimator.cancel();
            radarAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRadar();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Body with a Bezier lower edge: the deeper the pull, the deeper the wave.
        float wave = state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                ? Math.min(1f, percent) * h * 0.25f : 0f;
        float base = h - wave;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, base);
        path.quadTo(w * waveX, base + 2 * wave, 0, base);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(PRIMARY_COLOR);
        canvas.drawPath(path, paint);

        float cx = w / 2f;
        float cy = base / 2f + h / 4f;
        float unit = h / 20f;
        paint.setColor(ACCENT_COLOR);
        switch (state) {
            case PullDownToRefresh:
            case ReleaseToRefresh:
                // Seven dots, growing with the pull.
                float r = unit * 0.4f * Math.min(1f, percent);
                for (int i = -3; i <= 3; i++) {
                    canvas.drawCircle(cx + i * unit * 2.2f * Math.min(1f, percent), cy, r, paint);
                }
                break;
            case Refreshing:
            case RefreshFinish:
                float radius = unit * 3;
                arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(unit * 0.5f);
                if (state == RefreshState.Refreshing) {
                    canvas.drawArc(arcBounds, radarAngle, 270, false, paint);
                } else {
                    canvas.drawArc(arcBounds, 0, 360, false, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, unit * 0.6f, paint);
                break;
            default:
                break;
        }
    }
}
