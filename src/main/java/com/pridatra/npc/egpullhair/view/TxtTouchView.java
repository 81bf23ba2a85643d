/*
 * Lays the text out in a StaticLayout no wider than 240 dp, adds 16 dp of padding, and returns
 * that box from the content size overrides. drawContent stretches the bubble over the box, or
 * draws a white rounded rectangle when the drawable could not be loaded, then draws the text
 * inside the padding. Until setImageResource is called, both sizes are 0 and nothing is drawn.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text layer of the emoji maker: a speech bubble (a drawable) with text in it, moved, scaled
 * and turned like an {@link ImageTouchView}. The text is written in the frame colour.
 */
public class TxtTouchView extends ImageTouchView {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int maxTextWidth;
    private Drawable bubble;
    private String text;
    private StaticLayout textLayout;
    private int contentWidth, contentHeight;

    public TxtTouchView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the 20 sp text follows the user's font size setting.
        textPaint.setTextSize(20 * scaledDensity);
        textPaint.setColor(getFrameColor());
        padding = (int) (16 * density);
        maxTextWidth = (int) (240 * density);
        fallbackPaint.setColor(Color.WHITE);
        fallbackPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows text inside the bubble drawable drawableId.
     */
    public void setImageResource(int drawableId, String text) {
        // Null text is treated as empty.
        this.text = text == null ? "" : text;
        try {
            bubble = ContextCompat.getDrawable(getContext(), drawableId);
        } catch (Resources.NotFoundException e) {
            // With no bubble, drawContent falls back to a white rounded rectangle.
            bubble = null;
        }
        // The one-line width is clamped to between 1 and maxTextWidth, then rounded up. At density
        // 2, a width of 300.4 px becomes 301, while 900 px is capped at 480 and the text wraps.
        // Empty text gets width 1.
        int width = (int) Math.ceil(Math.min(maxTextWidth, Math.max(1f, StaticLayout.getDesiredWidth(this.text, textPaint))));
        textLayout = new StaticLayout(this.text, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // At density 2, padding is 32, so 301 becomes 365.
        contentWidth = width + padding * 2;
        contentHeight = textLayout.getHeight() + padding * 2;
        // Called after both sizes are set, so they are up to date when it runs.
        onContentChanged();
    }

    @Override
    public void setFrameColor(int color) {
        super.setFrameColor(color);
        // Keeps the text the same colour as the frame.
        textPaint.setColor(color);
    }

    @Override
    protected int getContentWidth() {
        return textLayout == null ? 0 : contentWidth;
    }

    @Override
    protected int getContentHeight() {
        return textLayout == null ? 0 : contentHeight;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (textLayout == null) {
            return;
        }
        if (bubble != null) {
            // Bounds are set on every draw because the box changes with the text.
            bubble.setBounds(0, 0, contentWidth, contentHeight);
            bubble.draw(canvas);
        } else {
            // The corner radius equals the padding.
            canvas.drawRoundRect(new RectF(0, 0, contentWidth, contentHeight), padding, padding, fallbackPaint);
        }
        canvas.save();
        // Save and restore keep this offset from carrying over to later drawing on the same
        // canvas.
        canvas.translate(padding, padding);
        textLayout.draw(canvas);
        canvas.restore();
    }
}
