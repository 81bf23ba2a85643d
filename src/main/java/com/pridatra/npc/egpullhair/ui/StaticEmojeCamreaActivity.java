/*
 * Runs a camera screen that previews the camera through a GL filter view, overlays an animated
 * SVGA sticker picked from a horizontal list, and saves a shot that merges the two. The sticker
 * list comes first from a cached server response and then from a fresh request; either path
 * refills the shared resources list, selects the first item and hands its first image path to
 * loadSvga. On capture, the sticker view is drawn to a bitmap, scaled to the camera frame,
 * overlaid on it and written to a PNG on a worker thread. The saved path then goes through
 * messageHandler to open the preview screen. onResume resumes the camera view, and onStop stops
 * the camera and releases the view.
 */
package com.pridatra.npc.egpullhair.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.SpacesItemDecoration;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.CameraResAdapter;
import com.pridatra.npc.egpullhair.model.ImageItem;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.task.ImageSelectListener;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * Serves as the permission callback for EasyPermission and as the listener that CameraResAdapter
 * calls when the user picks a sticker item.
 */
public class StaticEmojeCamreaActivity extends AppCompatActivity implements EasyPermission.PermissionCallback, ImageSelectListener {
    @SuppressLint("AppCompatCustomView")
    public static class MyButtons extends Button {
        public String filterConfig;

        protected MyButtons() {
            super(null);
        }
    }
    private CameraRecordGLSurfaceView cameraView;
    private String currentFilterConfig;

    /**
     * Expects the clicked view to be a MyButtons. It applies that button's config to the camera
     * view and remembers it in currentFilterConfig.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyButtons btn = (MyButtons) v;
            cameraView.setFilterWithConfig(btn.filterConfig);
            currentFilterConfig = btn.filterConfig;
        }
    };

    /**
     * Index of the current custom native filter. customFilterClicked and the stitch filter button
     * advance it and wrap it at the library's filter count.
     */
    int filterIndex = 0;

    public String defaultSvgaUrl = "http://drawsvg.example/xxx_\u5c0f\u9e7f.svga";

    ImageView flashButton;
    @Override
    public void onPermissionResult(int requestCode, List<String> perms) {

    }
    /**
     * Set to the running activity in onCreate, so other code can reach it statically.
     */
    public static StaticEmojeCamreaActivity instance =null;

    LinearLayout bannerLayout=null;
    /**
     * Requests the whole permission set only on API 23 and later, where runtime permissions exist.
     * The result arrives in onPermissionResult, which takes no action on it.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            EasyPermission.with(this)
                    .requestCode(11)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.SET_WALLPAPER_HINTS,
                            Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_TASKS,
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.CAMERA)
                    .request();
        }
    }

    /**
     * Binds the horizontal sticker list to the shared resources list and then fills it. The cached
     * response is applied first, so items can show at once, and the network request replaces them
     * when it succeeds. Both paths can call loadSvga, so svgaView must already be assigned before
     * this runs.
     */
    private   void initList(){
        resList= findViewById(R.id.list_item);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        resList.setLayoutManager(layoutManager);
        // Uses 2 dp, converted to pixels, for both spacing values of the item decoration.
        SpacesItemDecoration decoration=new SpacesItemDecoration(DensityUtil.dip2px(this,2.0F),DensityUtil.dip2px(this,2.0F));
        resList.addItemDecoration(decoration);
        resAdapter=new CameraResAdapter(this);
        resAdapter.setData(resources);
        resAdapter.setListener(this);
        resList.setAdapter(resAdapter);
        loadCachedRes();
        loadRemoteRes();
        }
        private   void initBanner(){
            bannerLayout=findViewById(R.id.ad_banner);
            new NativeExpressAdLoader().loadAd(bannerLayout,this, "YOUR_AD_SLOT_ID");
        }
        CameraResAdapter  resAdapter;
        /**
         * Fetches the sticker list. If the parsed response has isRequest set, it replaces
         * resources, clears the adapter's loading state and saves the raw body in the cache under
         * the request URL, where loadCachedRes finds it on the next start. With or without
         * isRequest, it then selects the first item and loads that item's first SVGA. An empty
         * list or a missing image throws there, and the exception is only logged.
         */
        private   void loadRemoteRes(){

            HttpMannanger.getSafeHttp(StaticEmojeCamreaActivity.this, "http://api.example/eqpull/getMoreEmojeSvgaRes.php", new HttpCallBack() {
                @Override
                public void onBackListenerFailer(Object o) {
                    // Both failure callbacks only show the object's text in a toast, so the list
                    // keeps whatever the cache supplied.
                    ToastShowUtil.toast(StaticEmojeCamreaActivity.this, o.toString());
                }

                @Override
                public void onBackListenerSafeNetError(Object o) {
                    ToastShowUtil.toast(StaticEmojeCamreaActivity.this, o.toString());
                }

                @Override
                public void onBackListenerSuceesse(Object o) {
                    try {
                        final ListResponse listResponse = com.alibaba.fastjson.JSON.parseObject(o.toString(), ListResponse.class);
                        if(listResponse.isRequest){
                            resources.clear();
                            resources.addAll(listResponse.data);
                            resAdapter.setLoading(false);
                             resAdapter.setData(resources);
                             resAdapter.notifyDataSetChanged();
                             CacheUtil.saveCache(StaticEmojeCamreaActivity.this,o.toString(),"http://api.example/eqpull/getMoreEmojeSvgaRes.php");
                        }
                        resAdapter.notifyDataSetChanged();
                        try {
                            selectedRes=listResponse.data.get(0);
                            loadSvga(listResponse.data.get(0).imgName.arr.get(0).imgPath);
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
        /**
         * Applies the body that loadRemoteRes saved under the same URL key, in the same way as the
         * network path, but writes nothing back to the cache.
         */
        private void loadCachedRes(){
            if(CacheUtil.hasCache(StaticEmojeCamreaActivity.this,"http://api.example/eqpull/getMoreEmojeSvgaRes.php")){
                String response=  CacheUtil.getCache(StaticEmojeCamreaActivity.this,"http://api.example/eqpull/getMoreEmojeSvgaRes.php");
                final ListResponse listResponse=com.alibaba.fastjson.JSON.parseObject(response,ListResponse.class);
                if(listResponse.isRequest){
                    resources.clear();
                    resources.addAll(listResponse.data);
                    resAdapter.setLoading(false);
                    resAdapter.setData(resources);
                    resAdapter.notifyDataSetChanged();
                    try {
                        selectedRes=listResponse.data.get(0);
                        loadSvga(listResponse.data.get(0).imgName.arr.get(0).imgPath);
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            }
        }


        /**
         * Item picked most recently, either by the list loaders or by onImageSelected. Its id is
         * reported each time a non-null shot is taken.
         */
        ImageItem selectedRes;

        /**
         * Downloads and parses an SVGA file from the URL, then sets it as svgaView's drawable and
         * starts it on the UI thread. With no connection it only shows a toast and still attempts
         * the parse.
         */
        private  void loadSvga(String svgaUrl){

            if(!NetworkUtil.getInstance().isConnected(this)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(StaticEmojeCamreaActivity.this,"请检查网络情况", Toast.LENGTH_LONG);

                    }
                });
            }

            SVGAParser parser = new SVGAParser(this);
            try {

                // A malformed URL throws here and lands in the outer catch, so no sticker is
                // loaded for that call.
                parser.parse(new URL(svgaUrl), new SVGAParser.ParseCompletion() {
                    @Override
                    public void onError() {
                        Log.i("aa","onError=======");
                        ToastUtil.show(StaticEmojeCamreaActivity.this,"读取图片异常", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete(final SVGAVideoEntity videoItem) {
                        Log.i("aa","onComplete======="+videoItem.getFrames());

                        new SVGADynamicEntity();
                        try {

                            // The drawable is applied through runOnUiThread, so the view is
                            // touched on the main thread whichever thread delivers onComplete.
                            final SVGADrawable drawable = new SVGADrawable(videoItem);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    svgaView.setImageDrawable(drawable);
                                    svgaView.startAnimation();
                                }
                            });

                        }catch (Exception e){
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(StaticEmojeCamreaActivity.this,"读取图片异常", Toast.LENGTH_LONG);

                                }
                            });
                        }

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }


            // Each load replaces the callback set by the previous load. When a playback finishes,
            // the animation is stopped.
            svgaView.setCallback(new SVGACallback() {
                @Override
                public void onStep(int currentFrame, double percentage) {
                }

                @Override
                public void onRepeat() {
                    Log.i("dd","=====onRepeat===");
                }

                @Override
                public void onFinished() {
                    svgaView.stopAnimation();
                }
            });
        }

    /**
     * The same list object is handed to the adapter through setData, and the loaders clear and
     * refill it in place.
     */
    private List<ImageItem> resources = new ArrayList<>();
    /**
     * 把两个位图覆盖合成为一个位图，宽度取底层位图，高度取上层位图
     * @param backBitmap 在底部的位图
     * @param frontBitmap 盖在上面的位图
     */
    public static Bitmap overlayBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        // Builds a new ARGB_8888 bitmap with the back bitmap's width and the front bitmap's
        // height, then draws the back and the front at the origin, front on top. A 480x480 frame
        // under a sticker scaled to 480x480 gives a 480x480 result. A null back bitmap returns
        // null.
        if (backBitmap == null) {
            return null;
        }else  {
            int backBitmapWidth = backBitmap.getWidth();
            int backBitmapHeight = backBitmap.getHeight();
            int frontBitmapWidth = frontBitmap.getWidth();
            int frontBitmapHeight = frontBitmap.getHeight();
            Log.i("aa",frontBitmapWidth+"========="+frontBitmapHeight);
            Bitmap bitmap = Bitmap.createBitmap(backBitmapWidth, frontBitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(backBitmap, 0, 0, null);
            canvas.drawBitmap(frontBitmap, 0, 0, null);
             canvas.save();
            canvas.restore();
            return bitmap;
        }
    }

    /**
     * Writes the bitmap as a PNG into img_cache under the external cache directory and returns the
     * absolute path. The name is bitName followed by the current millisecond clock, so repeated
     * shots get distinct files.
     */
    public String saveBitmap(String bitName,Bitmap mBitmap) throws IOException {
        File f=new File( getExternalCacheDir().getPath()+"/img_cache/"+bitName+System.currentTimeMillis()+".png");
        if(f.exists()){
            f.delete();
        }
        // The directory has to exist before createNewFile, which throws IOException if the parent
        // is missing.
        File pp=new File( getExternalCacheDir().getPath()+"/img_cache");
        if(!pp.exists()){
            pp.mkdirs();
        }
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so the quality value 80 does not change the output.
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

    /**
     * Advances filterIndex and wraps it at the library's custom filter count: with 3 filters,
     * index 2 becomes 0. This needs a nonzero count. The native filter is created inside
     * queueEvent, so it is built and set on the camera view's GL thread.
     */
    public void customFilterClicked(View button) {
        filterIndex = ++filterIndex % CGENativeLibrary.cgeGetCustomFilterNum();
         cameraView.queueEvent(new Runnable() {
            @Override
            public void run() {
                 long filterAddress = CGENativeLibrary.cgeCreateCustomNativeFilter(filterIndex, 1.0f, true);
                cameraView.getRecorder().setNativeFilter(filterAddress);
                 }
        });
    }

    /**
     * Applies a fixed dynamic filter config through the same call as filterClickListener, but does
     * not store it in currentFilterConfig.
     */
    public void dynamicFilterClicked(View button) {
        cameraView.setFilterWithConfig("#unpack @dynamic mf 10 0");
     }

    /**
     * Called by the adapter when an item is tapped. It refreshes the list, loads the SVGA of the
     * item's first image and records the item for reporting on the next shot.
     */
    @Override
    public void onImageSelected(ImageItem item) {
        resAdapter.notifyDataSetChanged();
        loadSvga(item.imgName.arr.get(0).imgPath);
        selectedRes=item;
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_record_activity);
        requestPermissions();
        // 128 MB HTTP cache for downloaded SVGA files
        try {
            HttpResponseCache.install(new File(getExternalCacheDir().getPath() + "/svga", "http"), 1024 * 1024 * 128);
        } catch (IOException e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        FrameLayout rangeView =findViewById(R.id.svga_layout);
        Log.i("aa",screenWidth+"============"+rangeView.getWidth());

        // Makes the sticker frame square by giving it a height equal to the screen width, matching
        // the square 480x480 sizes preset on the camera below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rangeView.getLayoutParams();
        params.height = screenWidth;
        params.weight = screenWidth;
        rangeView.setLayoutParams(params);

        final ImageView captureButton = findViewById(R.id.btn_shot);
        flashButton = findViewById(R.id.flash_button);



        cameraView = findViewById(R.id.cameraView);

        SeekBar seekBar = findViewById(R.id.filter_intensity_seekbar);

        // On a shot, the sticker overlay is merged into the returned camera frame and saved. A
        // null frame is ignored.
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cameraView.takeShot(new CameraGLSurfaceView.TakePictureCallback() {
                    @Override
                    public void takePictureOK(final Bitmap bmp) {

                        if (bmp != null) {
                            Log.i("aa",bmp.getHeight()+"===="+bmp.getWidth());
                             // Each merged image is recycled by its save thread once written,
                             // which frees its pixel memory.
                            // The sticker view is drawn at its own size, then scaled to the
                            // frame's width and height. This way overlayBitmap yields an image
                            // exactly the frame's size.
                            compositeBitmap=captureView(svgaView);
                            compositeBitmap=scaleBitmap(compositeBitmap,bmp.getWidth(),bmp.getHeight());
                            compositeBitmap=overlayBitmap(bmp,compositeBitmap);
                            if(selectedRes!=null){
                                try {
                                    // The report call is wrapped so that a failure there cannot
                                    // stop the save that follows.
                                    reportResource(selectedRes.id);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // The disk write runs off the main thread, from this shot's own
                            // image. The path comes back through messageHandler with what = 2, so
                            // the preview starts on the main thread.
                            final Bitmap shot=compositeBitmap;
                            new Thread(){
                                @Override
                                public void run() {
                                    try {
                                        String fileName=saveBitmap("npc_",shot);
                                        shot.recycle();
                                        Message message=new Message();
                                        message.what=2;
                                        message.obj=fileName;
                                        messageHandler.sendMessage(message);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                });
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Divides the bar's progress by 100 to get the filter intensity, so progress 50
                // gives 0.5.
                float val = progress / 100.0f;
                Log.i("aa",val+"=================");
                cameraView.setFilterIntensity(val);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        instance = this;

        // After a switch, the flash button is shown only while the back camera is active.
        findViewById(R.id.btn_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.switchCamera();

                if (cameraView.isCameraBackForward()) {
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.GONE);
                }
            }
        });

        // Each click applies the current mode, then advances the index and wraps it over the five
        // modes. The first click sets auto, the fifth sets red-eye and the sixth sets auto again.
        flashButton.setOnClickListener(new View.OnClickListener() {
            String[] modes = new String[]{
                    Camera.Parameters.FLASH_MODE_AUTO,
                    Camera.Parameters.FLASH_MODE_ON,
                    Camera.Parameters.FLASH_MODE_OFF,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_RED_EYE,
            };
            int modeIndex = 0;
            @Override
            public void onClick(View v) {
                cameraView.setFlashLightMode(modes[modeIndex]);
                modeIndex = ++modeIndex % modes.length;
            }
        });

        // Both the recording size and the picture size are preset to a 480x480 square before the
        // camera starts.
        cameraView.presetRecordingSize(480, 480);
        cameraView.setPictureSize(480, 480, true);

        // Places the GL surface below the window but above other media surfaces, so ordinary views
        // such as the sticker overlay draw over the preview.
        cameraView.setZOrderOnTop(false);
        cameraView.setZOrderMediaOverlay(true);

        cameraView.presetCameraForward(false);

        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver() {
                Log.i("libCGE_java", "view onCreate");
            }

        });

        // Cycles the custom native filter the same way customFilterClicked does.
        findViewById(R.id.stitch_filter_test_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 filterIndex = ++filterIndex % CGENativeLibrary.cgeGetCustomFilterNum();
                 cameraView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                         long filterAddress = CGENativeLibrary.cgeCreateCustomNativeFilter(filterIndex, 1.0f, true);
                        cameraView.getRecorder().setNativeFilter(filterAddress);
                     }
                });
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });

        // Converts a tap to fractions of the view size: a tap at (540, 960) on a 1080x1920 view
        // focuses at (0.5, 0.5). Returning true consumes every touch event on the camera view.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                    Log.i("libCGE_java", String.format("Tap to focus: %g, %g", event.getX(), event.getY()));
                    final float focusX = event.getX() / cameraView.getWidth();
                    final float focusY = event.getY() / cameraView.getHeight();

                    cameraView.focusAtPoint(focusX, focusY, new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            //恢复为连续对焦模式
                            if(success) {
                                Log.e("libCGE_java", String.format("Focus OK, pos: %g, %g", focusX, focusY));
                            }
                            else {
                                Log.e("libCGE_java", String.format("Focus failed, pos: %g, %g", focusX, focusY));
                                cameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                        }
                    });
                }

                return true;
            }
        });

        findViewById(R.id.video_url_btn).setVisibility(View.GONE);
        // svgaView must be assigned before initList, because the cached list can call loadSvga,
        // which uses it.
        svgaView = findViewById(R.id.image);
        svgaView.setLayerType(View.LAYER_TYPE_NONE, null);
        initBanner();
        initList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

     }

    @Override
    public void onResume() {
        super.onResume();

        cameraView.onResume();
    }


    /**
     * Stops the camera instance and releases the view in onStop rather than in onPause. onResume
     * calls cameraView.onResume to bring the preview back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        org.wysaid.camera.CameraInstance.getInstance().stopCamera();
        Log.i("libCGE_java", "activity onPause...");
        cameraView.release(null);
        cameraView.onPause();
    }
    /**
     * Posts the resource id as ResId to the report endpoint. With a null callback, the response is
     * not handled.
     */
    public void reportResource(String id){
        Map<String,String > postDatas=new HashMap<String,String >();
        postDatas.put("ResId",id);
        HttpMannanger.getSafeFromPost(this,"http://api.example/eqpull/addMoreEmojeSvgaRes.php",postDatas,null);
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of the view's size. The bitmap is kept in
     * cameraCapture and recycled on the next call, so an earlier result must not be used after
     * another capture. A null view returns null.
     */
    public  Bitmap captureView(View view){
        if(view==null){
            return  null;
        }
        if(cameraCapture!=null){
            cameraCapture.recycle();
        }
        cameraCapture=Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(cameraCapture);
        view.draw(c);
        return  cameraCapture;

    }
    Bitmap cameraCapture;

    Bitmap compositeBitmap; // 合成图
    /**
     * 缩放位图
     *
     * @param newWidth
     *            要缩放的宽度
     * @param newHeight
     *            要缩放的高度,此高度是根据要合成的图片高度而定
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        // Scales each axis on its own, so the aspect ratio can change: a 720x720 view scaled to
        // 480x640 uses factors 0.667 and 0.889. Filtering is on for smoother resampling.
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight =  (float) newHeight /  height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
    SVGAImageView svgaView;
    RecyclerView resList;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there. A
     * message with what 2 carries the saved file path, which is passed to the preview activity
     * under intentkey_value with request code 10086. Other codes are ignored.
     */
    private   Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==2){
                    Intent intent=new Intent();
                    intent.setClass(StaticEmojeCamreaActivity.this, PreVeiwActivity.class);
                    intent.putExtra("intentkey_value",msg.obj.toString());
                    startActivityForResult(intent,10086);
            }
        }
    };
    
}
