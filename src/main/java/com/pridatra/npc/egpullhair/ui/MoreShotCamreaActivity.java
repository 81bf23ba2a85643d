/*
 * Runs a square camera screen that takes one photo for each animated SVGA overlay in a set, draws
 * that overlay's current frame onto the photo, and turns the saved shots into a GIF or a music
 * video. The set arrives as an ImageItem extra. loadSvga shows overlay currentIndex, and the
 * shutter composites the shot and saves it off the UI thread. frameHandler then records the path
 * and moves to the next overlay; once the set is used up it opens ChooseDialog. The choice returns
 * through onIndexChanged: either a GIF from capturedPaths, or a music pick whose result in
 * onActivityResult pads the frames and hands them to composeVideo.
 */
package com.pridatra.npc.egpullhair.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.impl.OnIndexChangeListener;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ThumbnailAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.task.Callback;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.FinishListener;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.util.VideoComposer;
import com.pridatra.npc.egpullhair.util.VideoMuxer;
import com.pridatra.npc.egpullhair.view.ChooseDialog;
import com.pridatra.npc.egpullhair.view.HorizontalListView;
import com.tdpanda.npclib.www.util.HttpMannanger;
import media.gif.encoder.core.AnimatedGifEncoder;
import media.svga.cache.SvgaCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * Implements OnIndexChangeListener so that ChooseDialog can report the user's choice back through
 * onIndexChanged.
 */
public class MoreShotCamreaActivity extends AppCompatActivity implements  EasyPermission.PermissionCallback,OnIndexChangeListener {
    private CameraRecordGLSurfaceView cameraView;
    /**
     * Set to the running activity in onCreate; onDestroy does not clear it.
     */
    public static MoreShotCamreaActivity instance;
    /**
     * Holds the last config applied through filterClickListener.
     */
    private String filterConfig;

    /**
     * A Button that carries a filter config string, which filterClickListener applies when the
     * button is clicked.
     */
    @SuppressLint("AppCompatCustomView")
    public static class MyButtons extends Button
    {

        protected MyButtons()
        {
            super(null);
        }

        public String filterConfig;
    }

    /**
     * Shows the count of shots still to take and spins the counter around its centre without end,
     * one turn per second.
     */
    private void showCount(int count) {
        countText = findViewById(R.id.count_text);
        countText.setVisibility(View.VISIBLE);
        countText.setText(count + "");
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(10);
        countText.setAnimation(animation);
    }


    // Repeats the captured frames until there is one frame per 200 ms of the given time in seconds.
    private LinkedList<String> padFrames(LinkedList<String> orign,int time){
        // temp is a pool of whole copies of the original list, used to top up orign in order.
        // Example with 3 frames and time 2: frameCount is 10, and temp grows to 3, 6, 9, then 12,
        // stopping once it is past 10.
        List<String>temp=new ArrayList<>();

        // This local shadows the frameCount field. It is a frame total, not a rate: for example, 3
        // seconds gives 15.
        int frameCount= (time*1000)/200;

        // At most 100 copies go into temp, so the padded list can grow to no more than 101 times
        // its original length, however large time is.
        for (int i=0;i<100;++i){
            if(temp.size()>frameCount){
                break;
            }
            temp.addAll(orign);
        }

        // Appends items from the start of temp until orign reaches frameCount. In the 3-frame
        // example, temp[0..6] are added and orign ends with 10 entries in cycle order. A list
        // already at or above frameCount is left unchanged, not cut down. An empty orign leaves
        // temp empty, so each get lands in the catch and nothing is added.
        for (int i=0;i<frameCount;++i){

            if(orign.size()>=frameCount){
                break;
            }
            try {
                orign.add(temp.get(i));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        temp.clear();

        // Returns the same list object, modified in place.
        return orign;

    }

    /**
     * Downloads and parses the SVGA at url, then plays it in svgaView in place of the overlay
     * shown before.
     */
    private void loadSvga(String url){
        // Being offline only shows a toast; the parse below is still attempted.
        if(!NetworkUtil.getInstance().isNetworkAvailable(MoreShotCamreaActivity.this)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(MoreShotCamreaActivity.this,"请检查网络情况",Toast.LENGTH_LONG);
                }
            });
        }

        SVGAParser parser = new SVGAParser(MoreShotCamreaActivity.this);
        try {
            // Results come back through callbacks. The drawable is set through runOnUiThread
            // because svgaView is a view.
            parser.parse(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    Log.i("aa","onComplete======="+svgaVideoEntity.getFrames());
                    new SVGADynamicEntity();

                    try {
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                svgaView.setImageDrawable(drawable);
                                svgaView.startAnimation();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(MoreShotCamreaActivity.this,"读取图片异常", Toast.LENGTH_LONG);
                            }
                        });
                    }
                }

                @Override
                public void onError() {
                    Log.i("aa","onError======="  );
                    ToastUtil.show(MoreShotCamreaActivity.this,"读取图片异常", Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback is set again on every load; onFinished stops playback of the current
        // overlay.
        svgaView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                svgaView.stopAnimation();
            }

            @Override
            public void onRepeat() {
                Log.i("dd", "=====onRepeat===");
            }

            @Override
            public void onStep(int i, double v) {

            }
        });

    }

    /**
     * Steps to the next native custom filter and wraps to 0 after the last. The index is
     * incremented before use, so with 4 filters successive clicks give 1, 2, 3, 0.
     */
    public void customFilterClicked(View v)
    {
        customFilterIndex = (++customFilterIndex) % CGENativeLibrary.cgeGetCustomFilterNum();
        // queueEvent runs the creation on the view's GL thread, where the native filter is made
        // and bound to the recorder.
        cameraView.queueEvent(new Runnable() {
            @Override
            public void run() {

                long id = CGENativeLibrary.cgeCreateCustomNativeFilter(customFilterIndex, 1.0f, true);
                cameraView.getRecorder().setNativeFilter(id);
            }
        });
    }

    /**
     * Applies a fixed config string to the preview; it changes neither customFilterIndex nor
     * filterConfig.
     */
    public void dynamicFilterClicked(View v)
    {
        cameraView.setFilterWithConfig("#unpack @dynamic mf 10 0");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 999 is the request code that onIndexChanged uses for MusicResActivity. Result code 1 is
        // the one this screen treats as a chosen track carried in the "name" extra.
        if(requestCode==999&& resultCode ==1){
            ContentItem item= (ContentItem) data.getSerializableExtra("name");
            if(item!=null){
            musicInfo=item;
         // frameSources is appended to, not reset, so the shot paths are added in capture order
         // after any earlier entries.
         for (String x:capturedPaths){
             frameSources.add(x);
         }
         // More captured frames give a higher video frame rate.
         if(frameSources.size()>8){
         // Thresholds: 9 or more shots give 12, 5 to 8 give 8, and up to 4 give 4. For example, 6
         // shots give 8.
         frameCount=12;
        }
            else if(frameSources.size()>4){
            frameCount=8;
        }else {
            frameCount=4;
        }

        if(musicInfo!=null){
                // time_size is parsed as the track length in whole seconds. A 10 s track pads the
                // list to 50 paths, which composeVideo then plays at frameCount per second.
                frameSources=padFrames(frameSources,Integer.parseInt(musicInfo.time_size));
                composeVideo();
        }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Frame rate passed to VideoComposer, chosen in onActivityResult from the number of shots.
     */
    int frameCount;
    /**
     * Latest shot with its overlay drawn in; it is handed to that shot's save thread.
     */
    Bitmap compositeBitmap;
    /**
     * Buffer reused by captureView; it is recycled when the next capture replaces it.
     */
    Bitmap viewBitmap;
    /**
     * Track picked in MusicResActivity. When its musicpath is empty, composeVideo skips muxing.
     */
    ContentItem musicInfo;
    /**
     * Silent video written by VideoComposer, before any audio is added.
     */
    File videoFile;
    LinearLayout adContainer;
    /**
     * Shared by customFilterClicked and the filter2Btn handler, so both advance the same sequence.
     */
    int customFilterIndex = 0;

/**
 * Order matters here: views are looked up before the handlers that use them are set, and
 * initFilterList creates the adapter before the overlay block at the end uses it.
 */
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_more_shot_camrea);
        // From API 23 this asks at runtime; setup continues without waiting for the answer.
        requestPermissions();
        ensureCacheDirs();
        // May be null. In that case no overlay loads and the counter stays hidden.
        resInfo= (ImageItem) getIntent().getSerializableExtra("name");


        try {
            // The 128 MB HTTP response cache lives under the external cache's svga/http folder;
            // install failures are only logged.
            File httpCacheDir = new File(getExternalCacheDir().getPath()+"/svga", "http");
            long httpCacheSize = 128 * 1024 * 1024;
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        FrameLayout cameraFrame=findViewById(R.id.camera_fl);
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) cameraFrame.getLayoutParams();
        // Setting the frame height to the screen width gives a square preview, matching the
        // 480x480 sizes set below.
        params.height=screenWidth;
        params.weight=screenWidth;
        cameraFrame.setLayoutParams(params);

        ImageView photoButton = findViewById(R.id.btn_photo);
        flashButton = findViewById(R.id.flash_mode_btn);

        cameraView = findViewById(R.id.camera_record_view);

        SeekBar intensityBar = findViewById(R.id.seekBar1);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              cameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
                  @Override
                  public void takePictureOK(Bitmap bmp) {
                      // A null still is ignored, so the overlay index does not advance.
                      if(bmp!=null){
                          Log.i("aa",bmp.getHeight()+"===="+bmp.getWidth());

                          // Each shot makes fresh bitmaps; its composite is recycled by its save
                          // thread once written.
                          // Order matters here. The current SVGA overlay is grabbed, stretched to
                          // the photo's size, then drawn over the photo.
                          compositeBitmap=captureView(svgaView);
                          compositeBitmap=  scaleTo(compositeBitmap,bmp.getWidth(),bmp.getHeight());
                          compositeBitmap= overlayBitmaps(bmp, compositeBitmap);

                          // Writing the file happens off the UI thread, from this shot's own
                          // bitmap. The path goes back to frameHandler as what == 2, which then
                          // moves to the next overlay.
                          final Bitmap shot=compositeBitmap;
                          Thread saveThread=new Thread(){
                              @Override
                              public void run() {
                                  try {

                                         // Files go to img_cache with a time-based name and no
                                         // extension.
                                         String path=saveBitmap("shaep" + System.currentTimeMillis(),shot);
                                         // Recycled only after saveBitmap has finished compressing
                                         // it.
                                         shot.recycle();
                                         Message message = new Message();
                                         message.what = 2;
                                         message.obj = path;
                                         // If saving throws, no message is sent. currentIndex then
                                         // stays where it is, so the same overlay remains up for
                                         // another shot.
                                         frameHandler.sendMessage(message);

                                  } catch (IOException e) {
                                      e.printStackTrace();
                                  }
                              }
                          };
                          saveThread.start();
                      }
                  }
              });
            }
        });

        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to filter intensity; for example, 75 becomes 0.75.
                float value = ((float) (progress))/100f;
                Log.i("aa",value+"=================");
                cameraView.setFilterIntensity(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        instance = this;
        findViewById(R.id.rotate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.switchCamera();
                // The flash control is shown only when the back camera is active.
                if (cameraView.isCameraBackForward()) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.GONE);
                }
            }
        });


        flashButton.setOnClickListener(new View.OnClickListener() {
            // Modes cycle in this order. Each click applies flashModes[index] and then advances,
            // so the first click sets auto and the sixth wraps back to auto.
            String[] flashModes = {
                    Camera.Parameters.FLASH_MODE_AUTO,
                    Camera.Parameters.FLASH_MODE_ON,
                    Camera.Parameters.FLASH_MODE_OFF,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_RED_EYE
            };
            int index = 0;
            @Override
            public void onClick(View v) {
                cameraView.setFlashLightMode(flashModes[index]);
                index = (index + 1) % flashModes.length;
            }
        });


        // Recording size and picture size are both set to 480x480.
        cameraView.presetRecordingSize(480, 480);
        cameraView.setPictureSize(480, 480, true);


        // As a media overlay rather than on top, the GL surface lets the window's normal views,
        // such as svgaView, draw above the preview.
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);
        cameraView.presetCameraForward(false);


        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback()
        {
            @Override
            public void createOver() {
                Log.i("libCGE_java", "view onCreate");
            }
        });


        // Same cycling as customFilterClicked, sharing customFilterIndex.
        findViewById(R.id.filter2Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customFilterIndex = (++customFilterIndex) % CGENativeLibrary.cgeGetCustomFilterNum();
                cameraView.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        long id = CGENativeLibrary.cgeCreateCustomNativeFilter(customFilterIndex, 1.0f, true);
                        cameraView.getRecorder().setNativeFilter(id);
                    }
                });
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             MoreShotCamreaActivity.this.finish();
            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN starts a focus. Returning true keeps the rest of the gesture
                // coming to this listener.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.i("libCGE_java", String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
                        // The tap is normalised to the view size; for example, x 540 on a
                        // 1080-wide view gives 0.5.
                        final float x = event.getX() / cameraView.getWidth();
                        final float y = event.getY() / cameraView.getHeight();

                        cameraView.focusAtPoint(x, y, new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if(success) {
                                    Log.e("libCGE_java", String.format("Focus OK, pos: %g, %g", x, y));
                                }
                                else {
                                    Log.e("libCGE_java", String.format("Focus failed, pos: %g, %g", x, y));

                                    // After a failed focus, the camera falls back to continuous
                                    // video focus.
                                    cameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                }



                            }
                        });
                    }
                    break;
                }

                return true;
            }
        });


       findViewById(R.id.download_btn).setVisibility(View.GONE);


        svgaView = findViewById(R.id.svgaView);
        svgaView.setLayerType(View.LAYER_TYPE_NONE, null);

        initAd();

        // Must run before the block below, which uses thumbnailAdapter.
        initFilterList();

        if(resInfo!=null){
            // The counter starts at the number of overlays in the set, which is also the number of
            // shots to take.
            showCount(resInfo.imgName.arr.size());
            loadSvga(resInfo.imgName.arr.get(currentIndex).imgPath);
            thumbnailAdapter.setCount(resInfo.imgName.arr.size());
            thumbnailAdapter.notifyDataSetChanged();

            try{
                // A failed report is only logged and does not stop setup.
                reportResId(resInfo.id);
            }catch (Exception e){
                e.printStackTrace();
            }
                   }else{
            Log.i("aa",resInfo+"=====null=======");
        }

    }

    /**
     * Called by ChooseDialog. Choice 1 writes a GIF from the shots at 200 ms per frame. Choice 2
     * asks for a track, whose result goes to onActivityResult. Other positions do nothing.
     */
    @Override
    public void onIndexChanged(int pos) {
        if(pos==1){
            // The GIF is built on the UI thread and fully written before finish, because onDestroy
            // deletes the shot files it reads.
            String gifFile=  createGif("gif_"+System.currentTimeMillis(),capturedPaths,200);
            Intent intent = new Intent();
            intent.putExtra("intentkey_value", gifFile);
            intent.setClass(MoreShotCamreaActivity.this, GifshowActivity.class);
            startActivity(intent);
            finish();
        }else  if(pos==2){
            Intent intent = new Intent();
            intent.setClass(MoreShotCamreaActivity.this, MusicResActivity.class);
            startActivityForResult(intent,999);
        }
    }

    @Override
    public void onPhotosChanged(int pos, List<String> photos) {

    }


    /**
     * Binds the thumbnail strip to imageInfos, the same list frameHandler appends to, so
     * notifyDataSetChanged shows each new shot.
     */
    private void initFilterList() {
         filterList = findViewById(R.id.filter_list);
         thumbnailAdapter = new ThumbnailAdapter();

        thumbnailAdapter.setContext(this);
        thumbnailAdapter.setData(imageInfos);
        filterList.setAdapter(thumbnailAdapter);
    }


    /**
     * Loads a native express ad into the ad container.
     */
    private void initAd() {
         adContainer = findViewById(R.id.ad_container);
        NativeExpressAdLoader loader = new NativeExpressAdLoader();
        loader.loadAd(adContainer, MoreShotCamreaActivity.this,"YOUR_AD_SLOT_ID");
    }


    /**
     * Writes frameSources to an mp4 at frameCount frames per second. If the track has a music
     * path, the audio is muxed in. The result opens in VideoViewActivity, and the loading dialog
     * stays up until either branch ends.
     */
    public void composeVideo(){
        LoadingDialogHelper.showDialog(this, "");
        String videoPath =getExternalCacheDir().getPath() + "/output/cache" + System.currentTimeMillis() + ".mp4";
        videoFile = new File(videoPath);
        // Any file already at the time-stamped path is removed first.
        if (videoFile.exists()) videoFile.delete();
        VideoComposer.compose(videoFile, Double.valueOf(frameCount),
                frameSources);


        // The finish listener is static on VideoComposer and is registered after the compose call.
        VideoComposer.setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                if(musicInfo !=null&& !TextUtils.isEmpty(musicInfo.musicpath)){
                    Log.i("aa","=======aaaaaaaaaaaaaa====");
                    ensureCacheDirs();
                    // The audio is looked up by the last path segment of musicpath in the cache's
                    // music folder, so the track must already be stored there.
                    String musicPath = getExternalCacheDir().getPath() + "/music/" + RewardAdManager.getLastSegment(musicInfo.musicpath);
                    String cacheMp4Path = getExternalCacheDir().getPath()+"/mp4/" + System.currentTimeMillis() + ".mp4";
                    File cacheMp4File=new File(cacheMp4Path);
                    if(cacheMp4File.exists()){
                        cacheMp4File.delete();
                    }
                    try {

                        // obj is taken as the path of the muxed file.
                        VideoMuxer.mux(videoPath, musicPath, cacheMp4Path, new Callback() {
                            @Override
                            public void onResult(Object obj) {


                                    Intent intent = new Intent();
                                    intent.putExtra("name", obj.toString());
                                    intent.setClass(MoreShotCamreaActivity.this, VideoViewActivity.class);
                                    startActivity(intent);
                                    LoadingDialogHelper.dismissDialog();
                                    PrefsHelper.getInstance(MoreShotCamreaActivity.this).putBoolean(DensityUtil.getPrefix()+ "YOUR_WX_APP_ID", true);
                                    // Only this branch finishes the activity; the silent-video
                                    // branch below leaves it open.
                                    finish();

                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        LoadingDialogHelper.dismissDialog();
                        ToastUtil.show(MoreShotCamreaActivity.this,"视频合成失败", Toast.LENGTH_LONG);
                    }
                }else{
                    // Without a track, the silent video is shown as it is.
                    Intent intent = new Intent();
                    intent.putExtra("name", videoFile.getAbsolutePath());
                    intent.setClass(MoreShotCamreaActivity.this, VideoViewActivity.class);
                    startActivity(intent);
                    LoadingDialogHelper.dismissDialog();
                    Log.i("aa","=======aaaaaaaaxxxxxaaaaaa====");
                }
            }
        });
    }


    /**
     * Shrinks both sides by the integer ratio; for example, 480x480 with ratio 2 becomes 240x240.
     * Integer division floors odd sizes, so 481 / 2 gives 240. A null bitmap passes through as
     * null.
     */
    public Bitmap scaleDown(Bitmap origin, int ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        int newWidth = width / ratio;
        int newHeight = height / ratio;
        Matrix matrix = new Matrix();
        matrix.preScale(((float) newWidth) / ((float) width), ((float) newHeight) / ((float) height));
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    /**
     * Stretches src to exactly width x height, scaling each axis on its own, so the aspect ratio
     * can change. For example, a 1080x1350 view onto a 480x480 photo scales x by about 0.44 and y
     * by about 0.36.
     */
    public Bitmap scaleTo(Bitmap src, int width, int height) {
        int dw = src.getWidth();
        int dh = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(width / ((float) dw), height / ((float) dh));
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, dw, dh, matrix, true);
        return bitmap;
    }



    /**
     * Writes the bitmap as PNG into the cache's img_cache folder, replacing any file of the same
     * name, and returns its absolute path. PNG is lossless, so the quality value 80 has no effect.
     */
    public String saveBitmap(String bitName, Bitmap mBitmap) throws IOException {
        File f = new File(getExternalCacheDir() + "/img_cache/" + bitName);
        if (f.exists()) {
            f.delete();
        }
        File fp = new File(getExternalCacheDir() + "/img_cache");
        if (!fp.exists()) {
            fp.mkdirs();
        }
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }



    ImageView flashButton;
    HorizontalListView filterList;
    /**
     * Overlay view; whatever frame it shows at the moment of a shot is what gets captured.
     */
    SVGAImageView svgaView;
    /**
     * Overlay set from the launching intent; imgName.arr lists one SVGA per shot.
     */
    ImageItem resInfo;
    TextView countText;
    ThumbnailAdapter thumbnailAdapter;
    /**
     * Expects the clicked view to be a MyButtons. It applies that button's config and records it
     * in filterConfig.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyButtons button = (MyButtons) v;
            cameraView.setFilterWithConfig(button.filterConfig);
            filterConfig = button.filterConfig;
        }
    };



    public String svgaUrl = "http://media.example/xxx_小鹿.svga";
    /**
     * Index into resInfo.imgName.arr of the overlay for the next shot; it advances only when a
     * shot has been saved.
     */
    int currentIndex=0;
    /**
     * Built on the main thread with the no-argument constructor, so messages sent from save
     * threads are handled on the UI thread.
     */
    private Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A shot saved after onDestroy has no list left to join.
            if (msg.what == 2 && capturedPaths != null) {
                ImageItem imageInfo = new ImageItem();
                imageInfo.imgpath = msg.obj.toString();
                imageInfo.name = "";
                imageInfos.add(imageInfo);
                capturedPaths.add(msg.obj.toString());
                thumbnailAdapter.notifyDataSetChanged();

                // Example with 3 overlays: after the first save, currentIndex is 1 and the counter
                // shows 2. After the third, it is 3, so the done text and the choice dialog
                // appear.
                currentIndex++;
                if(currentIndex<resInfo.imgName.arr.size()){
                    loadSvga(resInfo.imgName.arr.get(currentIndex).imgPath);
                    countText.setText(resInfo.imgName.arr.size()-currentIndex+"");
                }else{
                    countText.setText("完成");
                    showResultDialog(MoreShotCamreaActivity.this);
                    Log.i("aa","合成gif");
                }

            }
        }
    };
    /**
     * Paths of the saved shots in capture order. createGif and onActivityResult read them, and
     * onDestroy sets the list to null.
     */
    List<String> capturedPaths = new ArrayList<>();
    /**
     * Backs the thumbnail adapter; frameHandler adds one entry per saved shot.
     */
    private List<ImageItem> imageInfos = new ArrayList<>();
    /**
     * Deletes every saved shot file. The GIF and the video are separate files and are left in
     * place.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (String path : capturedPaths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        if (capturedPaths != null) {
            capturedPaths.clear();
            capturedPaths = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();



    }


    /**
     * Reopens the camera each time the screen returns, pairing with the release in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();


    }


    @Override
    protected void onStop() {
        super.onStop();
        SvgaCache.getInstance().release();

        Log.i("libCGE_java", "activity onPause...");
        // The camera is released once the screen is no longer visible and reopened by onResume.
        cameraView.release(null);
        cameraView.onPause();
    }


    /**
     * Posts the overlay set's id as the ResId field; no response is handled here.
     */
    public void reportResId(String id){
        Map<String,String> param=new HashMap<>();
        param.put("ResId",id);
        HttpMannanger.getSafeFromPost(this, "http://api.example/eqpull/addMoreEmojeSvgaRes.php", param, null);
    }

    /**
     * Frame paths for the video, filled and padded in onActivityResult.
     */
    LinkedList<String> frameSources = new LinkedList<>();
    /**
     * Renders view at its current size into an ARGB_8888 bitmap. The previous result is recycled
     * first, so each call makes the bitmap returned by the call before unusable. A view with zero
     * width or height makes createBitmap throw.
     */
    public Bitmap captureView(View view) {
        if (view == null) return null;
        if (viewBitmap != null) viewBitmap.recycle();
        viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(viewBitmap);
        view.draw(canvas);
        return viewBitmap;
    }

    /**
     * Draws topBitmap over bottomBitmap from the top-left corner onto a new bitmap as wide as
     * bottom and as tall as top. In the shot path both have the photo's size, so nothing is
     * cropped. A null bottom returns null.
     */
    public static Bitmap overlayBitmaps(Bitmap bottomBitmap, Bitmap topBitmap) {
        if (bottomBitmap == null) return null;
        int bottomW = bottomBitmap.getWidth(), bottomH = bottomBitmap.getHeight();
        int topW = topBitmap.getWidth(), topH = topBitmap.getHeight();
        Log.i("aa", topW + "=========" + topH);

        Bitmap bitmap = Bitmap.createBitmap(bottomW, topH, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Runtime prompts apply only from API 23; older versions grant permissions at install. Request
     * code 11 identifies the reply.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            EasyPermission.with(this)
                    .addRequestCode(11)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.SET_WALLPAPER_HINTS,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.CAMERA
                    )
                    .request();
        }
    }

    // Lowers the JPEG quality until the image is at most 100 KB.
    private Bitmap compressBitmap(Bitmap img) {
        if (img == null) {
            Log.i("aa", "img==null");
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100 and drops 10 per pass. For example, 250 KB at quality 100 leads to
        // tries at 90, 80 and so on, until the output is 100 KB or less.
        int options = 100;
        img.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();

            options -= 10;
            img.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the JPEG bytes, so it carries JPEG loss; it is not img
        // itself.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }


    /**
     * Reads the image size first without decoding pixels, then decodes with a sample size of the
     * longer side divided by 480, floored; for example, 1920x1080 gives 4. Equal sides skip both
     * branches and keep sample size 1, so 480x480 shots decode at full size. The result then goes
     * through compressBitmap.
     */
    public Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap temp = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int aspect = 1;
        if (options.outWidth > options.outHeight && options.outWidth > 480) {
            aspect = ((int) (((float) options.outWidth) / 480.0f));
        } else if (options.outWidth < options.outHeight && options.outHeight > 480) {
            aspect = ((int) (((float) options.outHeight) / 480.0f));
        }
        if (aspect <= 0) {
            aspect = 1;
        }
        options.inSampleSize = aspect;
        temp = BitmapFactory.decodeFile(path, options);

        return compressBitmap(temp);
    }





    /**
     * Shows ChooseDialog at full display width, with this activity as its listener so that its
     * choice reaches onIndexChanged. The width is applied after show.
     */
    public void showResultDialog(Activity activity) {
        ChooseDialog chooseDialog = new ChooseDialog(activity);
        chooseDialog.show();
        chooseDialog.setOnItemClickListener(this);
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = chooseDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        chooseDialog.getWindow().setAttributes(lp);
    }



    /**
     * Encodes the images at pathLst into a GIF that loops without end, with delay ms per frame. It
     * builds the GIF in memory, then writes it to img_cache as gifFileName plus .gif. The path is
     * returned even if writing fails.
     */
    public String createGif(String gifFileName, List<String> pathLst, int delay) {
        Log.i("aa", "=====createGif=====");

        AnimatedGifEncoder encoder = new AnimatedGifEncoder();


        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        encoder.start(bos);
        encoder.setRepeat(0);
        encoder.setDelay(delay);

        if (pathLst.size() > 0) {
            Bitmap bitmap;
            for (int i = 0; i < pathLst.size(); i++) {
                // Each frame is decoded small and then halved, so a 480x480 shot becomes 240x240.
                // Files that do not decode are skipped.
                bitmap = scaleDown(decodeScaled(pathLst.get(i)), 2);
                if (bitmap != null) {
                    encoder.addFrame(bitmap);
                }
            }
        }

        encoder.finish();

        File file = new File(getExternalCacheDir() + "//img_cache");
        if (!file.exists()) {
            file.mkdir();
        }

        String gifPath = getExternalCacheDir() + "//img_cache/" + gifFileName + ".gif";

        File file1 = new File(gifPath);
        if (file1.exists()) file1.delete();
        try {
            FileOutputStream fop = new FileOutputStream(gifPath);
            bos.writeTo(fop);
            bos.flush();
            fop.flush();
            bos.close();
            fop.close();

        } catch (Exception ex) {
            Log.i("aa", "gif======" + ex.getMessage() + "=============");
            ex.printStackTrace();
        }
        Log.i("aa", "gif======" + gifPath + "=============");
        return gifPath;
    }


    /**
     * Creates the music, cachebitmap and mp4 folders in the external cache and returns the mp4
     * folder; mkdirs on a folder that already exists does nothing.
     */
    public File ensureCacheDirs(){
        File musicCache=new File(getExternalCacheDir().getPath()+"/music");
        musicCache.mkdirs();

        File filterBitmapFile=new File(getExternalCacheDir().getPath()+"/cachebitmap");
        filterBitmapFile.mkdirs();

        File out=new File(getExternalCacheDir().getPath()+"/mp4");
        out.mkdirs();
        return out;
    }

}
