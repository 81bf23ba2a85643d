/*
 * Shows the app logo and a progress bar that grows by the increments passed to sendProgress. Each
 * increment travels as a Message to the handler, which adds it to the bar on the thread that
 * created the dialog.
 */
package com.pridatra.npc.egpullhair.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;

public class LoadingDialog extends Dialog {

    private Context context = null;
    private ImageView logoImage;
    private ProgressBar progressBar;
    /**
     * Parses msg.obj back to an int and adds it to the current progress; progressBar is null until
     * onCreate has run, so messages must arrive after the dialog is shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int increment = Integer.parseInt(msg.obj.toString());
            //这里是一个增加的数值
            LoadingDialog.this.progressBar.setProgress(LoadingDialog.this.progressBar.getProgress() + increment);
            Log.i("aa", "====handler=======" + LoadingDialog.this.progressBar.getProgress());
            super.handleMessage(msg);
        }
    };

    public LoadingDialog(Context context, int theme) {
        super(context, R.style.loading_dialog);
        this.context = context;
    }

    /**
     * The int is boxed into obj, so its toString yields the digits the handler parses.
     */
    public void sendProgress(int increment) {
        Log.i("aa", "===========" + increment);
        Message msg = new Message();
        msg.what = 0;
        //把一个数值赋给obj(obj这个类型是Object类型)
        msg.obj = increment;
        //handler开始传输数据
        handler.sendMessage(msg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_loading);
        logoImage = findViewById(R.id.logoIv);
        progressBar = findViewById(R.id.progress_circular);
        Glide.with(this.context).load(R.mipmap.emje_logo).into(logoImage);
    }
}
