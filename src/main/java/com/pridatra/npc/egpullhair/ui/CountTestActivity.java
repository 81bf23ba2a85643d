/*
 * Runs a drawing screen: a PaintView fills a frame, a text view shows a random one-digit sum or
 * difference, and a grid lists earlier snapshots. A Timer started in onResume posts to
 * questionHandler, which sets the question on the main thread. Sharing captures the frame and the
 * whole content layout and writes both as JPEGs on worker threads, and saveBitmap reports back
 * through saveHandler. Only the timestamped page image becomes an ImageRecord, and the record list
 * is then saved as JSON by saveJson under a name from DensityUtil.getDate(), the same file
 * hasRecords and loadRecords read at start.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.ExplosionField;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.DrawHistoryAdapter;
import com.pridatra.npc.egpullhair.model.ImageRecord;
import com.pridatra.npc.egpullhair.util.SoundService;
import com.pridatra.npc.egpullhair.util.SoundServiceConnection;
import com.pridatra.npc.egpullhair.view.PaintView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CountTestActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared folder under the external storage root: saveBitmap writes images and saveJson writes
     * record files into it, and DrawTextImageHistoryActivity scans it for history.
     */
    public static String imageDirName="draw_image";
    private String answer;
    private ExplosionField explosionField;
    private FrameLayout container;
    /**
     * Replaced after each delete or share: the old view is exploded, cleared and removed, and
     * addPaintView puts a fresh one into container.
     */
    private PaintView paintView;
    /**
     * Read from the display metrics in onCreate before the first addPaintView, which sizes each
     * PaintView with them.
     */
    private int screenWidth;
    private int screenHeight;
    TimerTask timerTask;
    Timer timer;
    private ServiceConnection connection ;
    private boolean resumed=true;//表示是否是待在当前界面
    private TextView questionText;
    private RelativeLayout contentLayout;
    private SharedPreferences preferences ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;

        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    private GridView gridView;
    private DrawHistoryAdapter adapter;

    /**
     * Overwrites the file path/CacheUtil.toFileName(userid) with records. Any old file is deleted
     * and recreated first, so although the stream opens in append mode it starts empty. A failure
     * to create the file is only printed, and the write still runs. The bytes use the platform
     * default charset, which readFile's FileReader also uses.
     */
    public static void saveJson(String records,String path,String userid){
        File file=new File(path+"/"+ CacheUtil.toFileName(userid));
        if(file.exists())file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out= null;
        try {
            out = new FileOutputStream(file,true);
            out.write(records.getBytes());

          out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    private void addPaintView() {
        paintView = new PaintView(this, screenWidth, screenHeight);

        container.addView(paintView);
        paintView.requestFocus();
    }


    /**
     * Renders view into a bitmap through its drawing cache. The old cache is dropped first so an
     * earlier capture is not returned. The view is then measured at exactly its current size and
     * laid out at (0,0) in its parent, so a 1080x600 frame gives a 1080x600 bitmap.
     */
    private Bitmap captureView(View view){
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return Bitmap.createBitmap(view.getDrawingCache());
    }


    /**
     * Built on the main thread, so messages sent from the Timer's background thread run
     * generateQuestion where it may touch questionText; only what 1 is handled.
     */
    private Handler questionHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                generateQuestion();
            }
        }
    };
    /**
     * Lowered once per timer tick. The first tick runs at once (2 to 1) and the second a second
     * later (1 to 0), which posts the question. Nothing resets it in onResume, so later ticks take
     * it below zero and the timer posts no further question.
     */
    int countdown=2;
    @Override
    protected void onResume() {
        super.onResume();
        resumed=true;
        connection = new SoundServiceConnection();
        // Bound here and unbound in onPause, which comes before every next resume.
        bindService(new Intent(this, SoundService.class), connection, Context.BIND_AUTO_CREATE);
        timer=new Timer();
        timerTask=new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if(countdown==0){
                    questionHandler.sendEmptyMessage(1);
                }
            }
        };
        // A new timer is made on every resume. onPause and onDestroy cancel it, and the null checks
        // let either run second.
        timer.schedule(timerTask,0,1000);



    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(connection);

        if(timerTask!=null) {
            timerTask.cancel();
            timerTask=null;
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        resumed=false;

    }

    /**
     * Reads path/CacheUtil.toFileName(fileName) line by line and adds a newline after every line,
     * the last one included. Any exception, a missing file among them, is printed, and the text
     * read so far is returned, so a missing file gives an empty string.
     */
    public static String readFile(String filePath,String fileName) {
        BufferedReader reader = null;
        File file=new File(filePath+"/"+ CacheUtil.toFileName(fileName));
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
     * Fills the grid from the record file for the current DensityUtil.getDate() value, or with an
     * empty list when hasRecords finds no such file. Either way the adapter is attached and
     * refreshed. It must run after the adapter is created in onCreate.
     */
    private void loadRecords(){

        if(hasRecords(this)){

            String path = Environment.getExternalStorageDirectory() + "/" + imageDirName;
            String jsondata = readFile(path,DensityUtil.getDate());

            Log.i("aa",jsondata);
            List<ImageRecord> records= com.alibaba.fastjson.JSON.parseArray(jsondata,ImageRecord.class);
            adapter.setData(records);


        }else {
            Log.i("aa","false===========");
            adapter.setData(new ArrayList<ImageRecord>());
        }
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the same path that readFile and saveJson use for the current date key, and checks
     * only that the file exists.
     */
    public static boolean hasRecords(Context context){
        String path = Environment.getExternalStorageDirectory() + "/" + imageDirName+"/"+CacheUtil.toFileName(DensityUtil.getDate());
        File file=new File(path);
        return file.exists();
    }



    /**
     * Picks two operands from 0 to 9 and an operator from nextInt(2), which yields only 0 or 1.
     * Sums run from 0 to 18 and differences from -9 to 9: with 3, 7 and flag 1 the text is "3 - 7
     * = " and answer holds "-4".
     */
    private void generateQuestion() {
        Random random=new Random();
        int leftnum= random.nextInt(10);
        int rightnum=random.nextInt(10);
        int flag=random.nextInt(2);
        switch (flag){
            case  0:
                questionText.setText(leftnum+" + "+rightnum+" = ");
                this.answer=""+(leftnum+rightnum);
                break;
            case 1:
                questionText.setText(leftnum+" - "+rightnum+" = ");
                this.answer=""+(leftnum-rightnum);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;


            case R.id.share:
                // Both views are captured here on the main thread; the two files are then written in
                // parallel with no ordering between them. The container goes to the fixed
                // "recode.jpg", and the whole content layout gets a timestamped file that becomes a
                // history record.
                final Bitmap drawing = captureView(container);
                final Bitmap page = captureView(contentLayout);
                new Thread(){
                    @Override
                    public void run() {
                        saveBitmap(CountTestActivity.this,drawing,2);
                    }
                }.start();

                new Thread() {
                    @Override
                    public void run() {
                        saveBitmap(CountTestActivity.this, page, 0);
                    }
                }.start();


                break;
            // Plays the explosion on the current view, then swaps in a blank PaintView. Removing
            // the old view keeps a single PaintView in container.
            case R.id.delete:
                explosionField.explode(paintView);
                paintView.clear();
                container.removeView(paintView);
                addPaintView();
                break;
        }

    }


    /**
     * Closes this screen when a child started with request code 1 returns result code 1.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == 1) finish();

    }

    /**
     * Window flags are set before super.onCreate and setContentView. Screen size is read before
     * addPaintView, and adapter is created before loadRecords, which uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTransparent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_test);
        explosionField = ExplosionField.attach(this); //粉碎效果
        findViewById(R.id.back).setOnClickListener(this);

      
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        container = findViewById(R.id.frame);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        addPaintView();

        questionText = findViewById(R.id.questiontext);
        contentLayout = findViewById(R.id.content_layout);
        preferences=getSharedPreferences("com.iflytek.setting",Context.MODE_PRIVATE);

        gridView= findViewById(R.id.grid);
        adapter=new DrawHistoryAdapter();
        adapter.setContext(CountTestActivity.this);
        loadRecords();
    }

    /**
     * Built on the main thread, so the worker threads in saveBitmap post here and the UI changes
     * run on the main thread. A what 2 message, for the fixed drawing file, goes straight to
     * super. A what 1 message carries the page image path and adds that path as the newest record.
     */
    private Handler saveHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final String path=msg.obj.toString();
            if(msg.what == 1) {
                ImageRecord record=new ImageRecord();
                record.datatime=DensityUtil.getDate();
                record.imagepath=path;
                Log.i("aa",path+"============");
                // Index 0 keeps the newest record first in the grid and in the saved JSON.
                adapter.dataList.add(0,record);
                adapter.notifyDataSetChanged();
                explosionField.explode(paintView);
                paintView.clear();
                container.removeView(paintView);
                addPaintView();

                try {
                    // The list is serialised after the add, so the written file includes the new
                    // record. saveJson replaces the whole file for the current date key.
                    new Thread(){
                        @Override
                        public void run() {
                            String jsonstring=com.alibaba.fastjson.JSON.toJSONString(adapter.dataList);
                            Log.i("aa",jsonstring);
                            saveJson(jsonstring,Environment.getExternalStorageDirectory() + "/" + imageDirName,DensityUtil.getDate());
                            super.run();
                        }
                    }.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Writes mBitmap as a JPEG at quality 100 into the image folder, creating only that last
     * directory when it is absent. Flag 2 uses the fixed name recode.jpg, so each share overwrites
     * it; any other flag names the file from the current time in milliseconds. The path is posted
     * to saveHandler even when writing failed.
     */
    public void saveBitmap(Context context, Bitmap mBitmap, int flag) {
        File filePic;
        File path = new File(Environment.getExternalStorageDirectory(), imageDirName);
        if (!path.exists()) {
            path.mkdir();
        }
        String filename=System.currentTimeMillis() + ".jpg";
        if(flag==2){
            filename="recode.jpg";
        }

        filePic = new File(path, filename);
        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(flag==2){
            Message message=new Message();
            message.what=2;
            message.obj=filePic.getAbsolutePath();
            saveHandler.sendMessage(message);
        }
        else {
            Message message=new Message();
            message.what=1;
            message.obj=filePic.getAbsolutePath();
            saveHandler.sendMessage(message);

        }

    }




    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * KitKat and later get a translucent status bar; older versions set the translucent navigation
     * flag instead.
     */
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
    protected void onStop() {
        super.onStop();
        Log.i("aa","stop");


    }
}
