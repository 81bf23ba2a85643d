/*
 * An SVGAImageView that forces a square size. After the normal measure, it logs both incoming
 * specs and sets width and height to the width spec's size.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.opensource.svgaplayer.SVGAImageView;

public class XSvgaView extends SVGAImageView {
    //构造函数
    public XSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, and its result is then overwritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Log.i("SquareGLSurfaceView", "specify width mode:" + MeasureSpec.toString(widthMeasureSpec) + " size:" + width);
        Log.i("SquareGLSurfaceView", "specify height mode:" + MeasureSpec.toString(heightMeasureSpec) + " size:" + height);
        // The height spec is ignored; a 500 by 900 spec measures as 500 by 500.
        setMeasuredDimension(width, width);
    }



}
