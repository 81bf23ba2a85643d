package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker layer of the emoji maker: it fills its container and shows one picture that the
 * user can drag, pinch, and turn. While editable, a frame in the frame colour is drawn round the
 * picture with two corner handles: dragging the control handle scales and rotates the picture
 * about its centre, and the delete handle (shown only when a delete listener is set and the delete
 * flag is not 1) reports the view to {@link OnDeleteClickListener#deleteviewonclick(View)}.
 * Touches outside the picture fall through to the layers below. Touching the picture makes the
 * layer editable again and brings it to the front.
 */
public class ImageTouchView extends View {

    /** Corners, clockwise from the top left; the delete handle sits opposite the control handle. */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTTOM = 2;
    public static final int LEFT_BOTTOM = 3;

    /** Delete flag of a layer that may not be deleted. */
    private static final int FLAG_NOT_DELETABLE = 1;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_CONTROL = 2;
    private static final int MODE_PINCH = 3;
    private static final int MODE_DELETE = 4;

    private Bitmap bitmap;
    private int controlLocation = RIGHT_BOTTOM;
    private int frameColor = Color.WHITE;
    private int deleteflag;
    private boolean editable = true;
    private OnDeleteClickListener deleteListener;

    /** Picture centre in view coordinates, its scale and its rotation in degrees. */
    private float centerX, centerY;
    private float scale = 1f;
    private float rotation;
    private boolean placed;

    private final float handleRadius;
    private final float minSize;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float pinchDistance, pinchAngle;

    public ImageTouchView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        minSize = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(frameColor);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(frameColor);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setColor(Color.WHITE);
    }

    /**
     * Picks the corner of the control (scale and rotate) handle, {@link #LEFT_TOP} to
     * {@link #LEFT_BOTTOM}.
     */
    public void setControlLocation(int location) {
        controlLocation = location & 3;
        invalidate();
    }

    /**
     * Shows this picture; the position, scale and rotation are kept.
     */
    public void setImageBitamp(Bitmap bitmap) {
        this.bitmap = bitmap;
        onContentChanged();
    }

    public void setDeleteViewOnclick(OnDeleteClickListener listener) {
        deleteListener = listener;
        invalidate();
    }

    /**
     * 1 marks a layer that may not be deleted: it shows no delete handle.
     */
    public void setDeleteflag(int flag) {
        deleteflag = flag;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        framePaint.setColor(color);
        handlePaint.setColor(color);
        invalidate();
    }

    /**
     * false hides the frame and the handles (e.g. before the container is captured).
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    protected int getFrameColor() {
        return frameColor;
    }

    /** Width of the content before scaling. */
    protected int getContentWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Height of the content before scaling. */
    protected int getContentHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Draws the content into the box (0, 0, getContentWidth(), getContentHeight()). */
    protected void drawContent(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }

    /** Called when the content size changed, so a first placement can be made. */
    protected void onContentChanged() {
        if (!placed) {
            place();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            place();
        }
    }

    /**
     * First placement: centred in the view, scaled down to at most half the view's width or
     * height.
     */
    private void place() {
        int w = getContentWidth();
        int h = getContentHeight();
        if (getWidth() == 0 || getHeight() == 0 || w == 0 || h == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        scale = Math.min(1f, Math.min(getWidth() / 2f / w, getHeight() / 2f / h));
        rotation = 0;
        placed = true;
    }

    private Matrix contentMatrix() {
        Matrix m = new Matrix();
        m.postTranslate(-getContentWidth() / 2f, -getContentHeight() / 2f);
        m.postScale(scale, scale);
        m.postRotate(rotation);
        m.postTranslate(centerX, centerY);
        return m;
    }

    /** The four corners in view coordinates, clockwise from the top left. */
    private float[] corners() {
        float w = getContentWidth();
        float h = getContentHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        contentMatrix().mapPoints(pts);
        return pts;
    }

    private boolean deleteShown() {
        return deleteListener != null && deleteflag != FLAG_NOT_DELETABLE;
    }

    private int deleteLocation() {
        return (controlLocation + 2) & 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getContentWidth() == 0 || getContentHeight() == 0) {
            return;
        }
        if (!placed) {
            place();
        }
        canvas.save();
        canvas.concat(contentMatrix());
        drawContent(canvas);
        canvas.restore();

        if (!editable) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) & 3;
            canvas.drawLine(c[i * 2], c[i * 2 + 1], c[j * 2], c[j * 2 + 1], framePaint);
        }
        float r = handleRadius;
        float cx = c[controlLocation * 2];
        float cy = c[controlLocation * 2 + 1];
        canvas.drawCircle(cx, cy, r, handlePaint);
        // control handle: a double arrow along the diagonal
        float a = r * 0.45f;
        canvas.drawLine(cx - a, cy - a, cx + a, cy + a, markPaint);
        canvas.drawLine(cx + a, cy + a, cx + a, cy, markPaint);
        canvas.drawLine(cx + a, cy + a, cx, cy + a, markPaint);
        canvas.drawLine(cx - a, cy - a, cx - a, cy, markPaint);
        canvas.drawLine(cx - a, cy - a, cx, cy - a, markPaint);
        if (deleteShown()) {
            float dx = c[deleteLocation() * 2];
            float dy = c[deleteLocation() * 2 + 1];
            canvas.drawCircle(dx, dy, r, handlePaint);
            canvas.drawLine(dx - a, dy - a, dx + a, dy + a, markPaint);
            canvas.drawLine(dx - a, dy + a, dx + a, dy - a, markPaint);
        }
    }

    private boolean nearCorner(float x, float y, int corner) {
        float[] c = corners();
        float dx = x - c[corner * 2];
        float dy = y - c[corner * 2 + 1];
        float reach = handleRadius * 1.5f;
        return dx * dx + dy * dy <= reach * reach;
    }

    private boolean insideContent(float x, float y) {
        Matrix inverse = new Matrix();
        if (!contentMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getContentWidth() && p[1] <= getContentHeight();
    }

    private static float distance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    /** Scale and rotation that put the control corner under (x, y). */
    private void controlTo(float x, float y) {
        float w = getContentWidth();
        float h = getContentHeight();
        float[] local = {0, 0, w, 0, w, h, 0, h};
        float vx = local[controlLocation * 2] - w / 2f;
        float vy = local[controlLocation * 2 + 1] - h / 2f;
        float baseLength = (float) Math.sqrt(vx * vx + vy * vy);
        float tx = x - centerX;
        float ty = y - centerY;
        float length = (float) Math.sqrt(tx * tx + ty * ty);
        if (baseLength == 0) {
            return;
        }
        float newScale = length / baseLength;
        if (newScale * Math.min(w, h) >= minSize) {
            scale = newScale;
        }
        rotation = (float) (Math.toDegrees(Math.atan2(ty, tx)) - Math.toDegrees(Math.atan2(vy, vx)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getContentWidth() == 0 || getContentHeight() == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (editable && deleteShown() && nearCorner(x, y, deleteLocation())) {
                    mode = MODE_DELETE;
                } else if (editable && nearCorner(x, y, controlLocation)) {
                    mode = MODE_CONTROL;
                } else if (insideContent(x, y)) {
                    mode = MODE_DRAG;
                } else {
                    mode = MODE_NONE;
                    return false;
                }
                lastX = x;
                lastY = y;
                if (!editable) {
                    editable = true;
                }
                bringToFront();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2 && mode != MODE_DELETE) {
                    mode = MODE_PINCH;
                    pinchDistance = distance(event);
                    pinchAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_CONTROL) {
                    controlTo(x, y);
                    invalidate();
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    if (pinchDistance > 0) {
                        float newScale = scale * d / pinchDistance;
                        if (newScale * Math.min(getContentWidth(), getContentHeight()) >= minSize) {
                            scale = newScale;
                        }
                    }
                    float a = angle(event);
                    rotation += a - pinchAngle;
                    pinchDistance = d;
                    pinchAngle = a;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // continue as a drag with the finger that stays down
                    int up = event.getActionIndex();
                    int stay = up == 0 ? 1 : 0;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                    mode = MODE_DRAG;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_DELETE && deleteShown() && nearCorner(x, y, deleteLocation())) {
                    mode = MODE_NONE;
                    deleteListener.deleteviewonclick(this);
                    return true;
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return mode != MODE_NONE;
        }
    }
}
