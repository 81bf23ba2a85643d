/*
 * A GL camera-record surface that forces a square size. After the parent class measures, it logs
 * the incoming width and height specs and sets both dimensions to the width spec's size.
 */
package com.pridatra.npc.egpullhair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import org.wysaid.view.CameraRecordGLSurfaceView;

public class XCameraView extends CameraRecordGLSurfaceView {
    //构造函数

    public XCameraView(Context context, AttributeSet attrs) {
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
        // The height spec is ignored; for example, a 1080 by 1920 spec measures as 1080 by 1080.
        setMeasuredDimension(width, width);
    }
}
