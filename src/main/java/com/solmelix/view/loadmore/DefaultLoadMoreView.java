/*
 * Load-more footer that draws a grey ring with a green arc that grows on each draw, with the
 * localized loading text next to it, below the last attached child. Together with the base class's
 * delayed invalidate, the arc keeps moving while the last item is visible.
 */
package com.solmelix.view.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hotpost.www.jyxcodelibrary.R;

/**
 * 默认加载更多View
 */

public class DefaultLoadMoreView extends BaseLoadMoreView {

    private int radius = 25;
    /**
     * Share of the ring covered, in percent; it starts at 30 and grows by 5 on each draw.
     */
    private int progress = 30;
    /**
     * How far left of centre the ring sits, in pixels.
     */
    private int offset = 70;
    private Paint paint = new Paint();

    private RectF arcRect = new RectF();

    public DefaultLoadMoreView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        setText(context.getString(R.string.loading));
    }

    @Override
    public void drawFooter(Canvas c, RecyclerView parent) {
        // From 30 it takes 14 steps to reach 100, where it goes back to 0; values stay multiples
        // of 5, so 100 is always reached.
        progress += 5;
        if (progress == 100) {
            progress = 0;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // Anchors to the last attached child; with no child there is nothing to draw under. The
        // circle centre sits half the footer height below it.
        View child = parent.getChildAt(parent.getChildCount() - 1);
        if (child == null) {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Example: child bottom 900, bottom margin 0 and footerHeight 100 give a centre line of
        // 950.
        int top = child.getBottom() + params.bottomMargin + getFooterHeight() / 2;
        //绘制圆圈
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        // Example: width 1080 with no padding gives center 540, so the ring is centred at x 470
        // and the text starts at 540.
        int center = (right - left) / 2;
        c.drawCircle(center - offset, top, radius, paint);
        //绘制彩色线圈
        paint.setColor(Color.GREEN);
        arcRect.set(center - offset - radius, top - radius, center - offset + radius, top + radius);
        // A start angle of -90 degrees is the top of the ring; progress 50 sweeps 180 degrees.
        c.drawArc(arcRect, -90, progress / 100f * 360, false, paint);
        // reset clears the stroke style, colour and anti-alias flag, so the text is drawn with a
        // fresh fill paint.
        paint.reset();
        paint.setStrokeWidth(3);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);
        c.drawText(getText(), center, top + 10, paint);
    }
}
