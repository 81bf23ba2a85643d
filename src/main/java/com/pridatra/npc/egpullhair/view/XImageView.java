/*
 * An ImageView that forces a square size. After the normal measure, it logs both incoming specs
 * and sets width and height to the width spec's size, whatever the image's own proportions.
 */
package com.pridatra.npc.egpullhair.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class XImageView extends ImageView {
    //构造函数
    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets ImageView measure first; the result is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Log.i("SquareGLSurfaceView", "specify width mode:" + MeasureSpec.toString(widthMeasureSpec) + " size:" + width);
        Log.i("SquareGLSurfaceView", "specify height mode:" + MeasureSpec.toString(heightMeasureSpec) + " size:" + height);
        // The height spec is ignored; a 720 by 400 spec measures as 720 by 720, and a width size
        // of 0 gives 0 by 0.
        setMeasuredDimension(width, width);
    }
}
