/*
 * Collects the finger's stroke in a Path while the finger is down and draws it live over the sheet
 * bitmap. On release, the stroke is drawn into the bitmap through sheetCanvas and the path is
 * reset. onDraw paints the bitmap first and the live path on top, so the view shows finished
 * strokes plus the current one.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white sheet to write on with a finger. Strokes are kept in a bitmap of the size given at
 * construction (the screen size), so a capture of the view shows everything written so far.
 */
public class PaintView extends View {

    /**
     * A move shorter than 4 px on both axes is skipped and lastX/lastY stay put, so small jitters
     * add up until one axis reaches 4.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private final Bitmap sheet;
    private final Canvas sheetCanvas;
    private final Paint strokePaint;
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path path = new Path();
    private float lastX, lastY;
    private boolean moved;

    public PaintView(Context context, int width, int height) {
        super(context);
        // createBitmap rejects a width or height of 0, so each side is at least 1.
        sheet = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        sheetCanvas = new Canvas(sheet);
        sheetCanvas.drawColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // 8 dp: at density 3 this is 24 px, which also sets the tap dot below.
        strokePaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Wipes everything written so far.
     */
    public void clear() {
        // Paints white over the bitmap and drops any stroke in progress.
        path.reset();
        sheetCanvas.drawColor(Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(sheet, 0, 0, bitmapPaint);
        // the stroke still being written
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                moved = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                    // The last point is the control point and the midpoint is the end, which
                    // rounds off corners: from (10,10) to (20,10) the curve ends at (15,10).
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    moved = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Closes the half segment left after the last midpoint, up to the last accepted
                // point rather than the lift position.
                path.lineTo(lastX, lastY);
                // a tap without movement still leaves a dot
                if (!moved) {
                    // A circle of radius w/4 stroked w wide reads as a solid disc of radius 3w/4:
                    // with w = 24 that is 18 px, at the lift point.
                    path.addCircle(x, y, strokePaint.getStrokeWidth() / 4, Path.Direction.CW);
                }
                // The stroke is committed before the path is reset, so onDraw never draws it
                // twice.
                sheetCanvas.drawPath(path, strokePaint);
                path.reset();
                invalidate();
                break;
            default:
                // getAction is unmasked, so pointer and other actions land here and are declined.
                return false;
        }
        return true;
    }
}
