package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Mosaic editing of the picture at "intentkey_value": a finger stroke pixelates what it covers.
 * Done saves the result as a JPEG in /sdcard/NPCPanda and returns RESULT_OK with its path under
 * "intentkey_mark".
 */
public class MosaicViewActivity extends BaseAppActivity implements View.OnClickListener, View.OnTouchListener {

    /** Side of a mosaic cell, in picture pixels. */
    private static final int BLOCK = 16;
    private ImageView imageView;
    private Bitmap picture;
    private Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("马赛克");

        picture = BitmapUtils.decodeBitmap(getIntent().getStringExtra("intentkey_value")).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(picture);
        // The mosaic is the picture shrunk to one pixel per cell and blown back up unfiltered;
        // strokes paint it through a shader at the same place.
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / BLOCK), Math.max(1, picture.getHeight() / BLOCK), false);
        Bitmap mosaic = Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), false);
        paint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(BLOCK * 3);

        imageView = findViewById(R.id.mosaic_view_image);
        imageView.setImageBitmap(picture);
        imageView.setOnTouchListener(this);
        findViewById(R.id.mosaic_view_save).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // View coordinates to picture coordinates through the inverse of the image matrix.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] p = {event.getX() - imageView.getPaddingLeft(), event.getY() - imageView.getPaddingTop()};
        inverse.mapPoints(p);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            canvas.drawPoint(p[0], p[1], paint);
        } else {
            canvas.drawLine(lastX, lastY, p[0], p[1], paint);
        }
        lastX = p[0];
        lastY = p[1];
        imageView.invalidate();
        return true;
    }

    @Override
    public void onClick(View v) {
        File toDir = new File(Environment.getExternalStorageDirectory(), "NPCPanda");
        if (!toDir.exists()) {
            toDir.mkdirs();
        }
        File toFile = new File(toDir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(toFile);
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showText(this, "保存失败", 2000);
            return;
        }
        Intent data = new Intent();
        data.putExtra("intentkey_mark", toFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
