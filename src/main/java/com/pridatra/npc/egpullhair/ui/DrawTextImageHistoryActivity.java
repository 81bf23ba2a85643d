/*
 * Lists the drawing history in a ListView, one group per record file. loadHistoryAsync shows a
 * progress dialog and scans the shared image folder on a worker thread, and loadDrawings turns
 * each dotless plain file there into an ImageFolder holding its parsed ImageRecord list. The
 * result travels in a what 1 message to handler on the main thread, which fills the adapter, jumps
 * to the last group and cancels the dialog. The sound service is bound in onResume and unbound in
 * onStop.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.DateGroupAdapter;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.model.ImageRecord;
import com.pridatra.npc.egpullhair.util.SoundService;
import com.pridatra.npc.egpullhair.util.SoundServiceConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class DrawTextImageHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView listView;
    private  DateGroupAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Built on the main thread with the default constructor, so the list from the worker is
     * applied there. setSelection targets the last row, which is -1 when no folders were found.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){



                    List<ImageFolder> folders=(List<ImageFolder>)msg.obj;
                    adapter.setData(folders);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    try {
                        listView.setSelection(adapter.getCount()-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(progressDialog!=null){
                        progressDialog.cancel();
                    }
            }
        }

    };
    private ServiceConnection connection ;


    /**
     * The dialog is kept in progressDialog so that handler can cancel it once the list arrives.
     */
    private void loadHistoryAsync(){
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                final List<ImageFolder> historyList=loadDrawings(Environment.getExternalStorageDirectory() + "/" + CountTestActivity.imageDirName);
                Message msg=new Message();
                msg.what=1;
                msg.obj=historyList;
                handler.sendMessage(msg);
                super.run();
            }
        }.start();

    }

    /**
     * Reads lines the same way as CountTestActivity.readFile but takes a full path. Lines come
     * back joined by newlines, and any exception returns what was read so far, an empty string for
     * a missing file.
     */
    public static String readFile(String filePath) {
        BufferedReader reader = null;
        File file=new File(filePath);
        StringBuilder builder=new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                builder.append(tempString+"\n");// 每次读取一行

            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Returns an empty list when the folder is missing or cannot be listed. An entry is parsed
     * only if it is not a directory and its name has no dot, so the .jpg snapshots stored
     * alongside are skipped and only extensionless record files are read. Each becomes one
     * ImageFolder holding its filename, path and the records fastjson parses, in the order
     * listFiles returns.
     */
    List<ImageFolder>  loadDrawings(String path){
        List<ImageFolder> historyList =new ArrayList<ImageFolder>();
        File drawingsfolder=new File(path);
        if(!drawingsfolder.exists()) return historyList;
        File[] files = drawingsfolder.listFiles();
        if(files==null) return historyList;



        for ( File file: files){
            ImageFolder historyrecord=new ImageFolder();
            if(!file.isDirectory()&& !TextUtils.isEmpty(file.getName())&& !TextUtils.isEmpty(file.getAbsolutePath())&& !file.getName().contains(".")){
                historyrecord.filename=file.getName();
                Log.i("aa",historyrecord.filename+"=================");
                historyrecord.path=file.getAbsolutePath();
                String jsondata= readFile(file.getAbsolutePath());
                Log.i("aa",jsondata);
                List<ImageRecord> drawrecords= com.alibaba.fastjson.JSON.parseArray(jsondata,ImageRecord.class);
                historyrecord.drawImageBeenlist=drawrecords;
                historyList.add(historyrecord);
            }
        }
        return historyList;

    }

    @SuppressLint("InlinedApi")
    public void setStatusBarTransparent(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;


            case R.id.delete:
                new AlertDialog.Builder(this).setTitle(getString(R.string.warm_prompt))
                        .setMessage(R.string.image_clear_tip)//设置显示的内容
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {//添加取消
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                        dialog.cancel();
                    }
                }).show();
                break;
        }

    }



    /**
     * adapter and listView are set before loadHistoryAsync starts, because handler uses both when
     * the worker's message arrives.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTransparent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textgraph_drawings);
        listView=findViewById(R.id.listview);
        adapter=new DateGroupAdapter();
        adapter.setContext(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        loadHistoryAsync();





    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();
        connection = new SoundServiceConnection();
        bindService(new Intent(this, SoundService.class), connection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("aa","stop");
        unbindService(connection);


    }
}
