/*
 * A FrameLayout that forces itself square. It measures normally, logs both incoming specs, then
 * sets width and height to the width spec's size.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class XRelayoutView extends FrameLayout {
    //构造函数
    public XRelayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here against the original height spec, not the square size set
        // afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Log.i("SquareGLSurfaceView", "specify width mode:" + MeasureSpec.toString(widthMeasureSpec) + " size:" + width);
        Log.i("SquareGLSurfaceView", "specify height mode:" + MeasureSpec.toString(heightMeasureSpec) + " size:" + height);
        // The height spec is ignored; a 1080 by 600 spec measures as 1080 by 1080.
        setMeasuredDimension(width, width);
    }
}
