/*
 * Builds an animated face-swap emoji from a template and a photo. onCreate starts chained loader
 * threads that fill frameList and faceFrameList with each template frame's body image and face
 * mask, in order. A photo from the camera or gallery is decoded on a worker that first joins the
 * last loader, then checked by FaceDetector. composeFrames masks the photo, or its first face,
 * into each face mask under each body frame. encodeHandler then writes a GIF plus, with the
 * mp4_face preference, frame files that saveHandler turns into a video with optional music.
 * Main-thread Handlers carry worker results back to the UI, and stickers and text bubbles live in
 * container.
 */
package com.pridatra.npc.egpullhair.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.BitmapSaver;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ImageListAdapter;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.db.DatabaseHelper;
import com.pridatra.npc.egpullhair.model.ColoredText;
import com.pridatra.npc.egpullhair.task.Callback;
import com.pridatra.npc.egpullhair.util.BitmapUtils;
import com.pridatra.npc.egpullhair.util.GifSaver;
import com.pridatra.npc.egpullhair.util.Marker;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.util.VideoComposer;
import com.pridatra.npc.egpullhair.util.VideoMuxer;
import com.pridatra.npc.egpullhair.view.HorizontalListView;
import com.pridatra.npc.egpullhair.view.ImageTouchView;
import com.pridatra.npc.egpullhair.view.OnDeleteClickListener;
import com.pridatra.npc.egpullhair.view.OnValuesSetListener;
import com.pridatra.npc.egpullhair.view.TxtTouchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 生成表情的页面
 *
 */
public class MadeEmojeActivity extends FragmentActivity implements View.OnClickListener, OnValuesSetListener, OnDeleteClickListener, EasyPermission.PermissionCallback {
    /**
     * 所有的效果View容器
     */
    private ViewGroup container;


    /**
     * 相对缩小的效果展示图
     */
    private ImageView previewImage;
    /**
     * 显示选择的模板的listview
     */
    private HorizontalListView emojiList;

    private ImageListAdapter emojiAdapter;
    /**
     * 模板信息
     */
    private ContentItem emojiInfo;
    /**
     * Replaced by each showLoading call and dismissed when faces are found, when a build fails and
     * before the GIF screen opens. It is null until the first photo is loaded, which
     * updateProgress tolerates.
     */
    LoadingDialog loadingDialog;

    /**
     * 最近一次合成或加载的结果图
     */
    Bitmap resultBitmap;
    /**
     * 上次点击“返回键”的时间
     */
    public long lastBackPressTime;
    /**
     * 拍照返回的图片文件
     */
    File cameraFile;

    /**
     * The decoded photo, or, after detectFaces, its one-pixel-wider copy when the width was odd;
     * recycled in onDestroy.
     */
    Bitmap scaledBitmap;
    /**
     * Size of the bitmap handed to FaceDetector, read after any width adjustment so the detector
     * and the bitmap agree.
     */
    private int imageWidth, imageHeight;
    private FaceDetector faceDetector;
    /**
     * Filled by findFaces; only the first faceCount entries are set, and cropFaces reads just
     * those.
     */
    private FaceDetector.Face[] detectedFaces;
    /**
     * Set by cropFaces from each face in turn; the first face's value decides the size of the crop
     * square.
     */
    float eyesDistance;
    /**
     * Number of faces findFaces reported; zero sends the whole photo straight to composeFrames.
     */
    int faceCount;
    /**
     * Shows the saved message as a Snackbar anchored on emojiList and as a toast, then closes the
     * activity; if showing either throws, the exception is printed and finish is not reached.
     */
    private Handler finishHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {


            try {
                Snackbar.make(emojiList, R.string.msg_save, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                ToastUtil.show(getBaseContext(), R.string.msg_save, Toast.LENGTH_LONG);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Body frames in template order, appended by loadFrameAsync; composeFrames reads entry i - 1
     * for frame number i, so the order matters. Recycled in onDestroy.
     */
    private LinkedList<Bitmap> frameList = new LinkedList<Bitmap>();
    /**
     * Face masks kept parallel to frameList: the same index holds the mask for the same frame.
     */
    private LinkedList<Bitmap> faceFrameList = new LinkedList<Bitmap>();
    /**
     * Opens the next screen for a capture written by saveAndSend: what 1 opens the preview
     * (request 20), what 2 the mosaic editor (request 10087), and obj is the saved JPEG path.
     * Posting here lets saveAndSend run on a worker while startActivityForResult runs on the main
     * thread.
     */
    private Handler activityResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {

                case 1:
                    intent.setClass(MadeEmojeActivity.this, PreVeiwActivity.class);
                    intent.putExtra("intentkey_value", msg.obj.toString());
                    startActivityForResult(intent, 20);
                    break;
                case 2:
                    intent.setClass(MadeEmojeActivity.this, MosaicViewActivity.class);
                    intent.putExtra("intentkey_value", msg.obj.toString());
                    startActivityForResult(intent, 10087);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Sticker views currently in container, kept so clear, delete and the mosaic result can reach
     * each one.
     */
    private List<ImageTouchView> imageTouchViews = new ArrayList<ImageTouchView>();
    private List<TxtTouchView> txtTouchViews = new ArrayList<TxtTouchView>();

    /**
     * 添加文本View
     *
     * @param coloredTex
     */
    private void addTextView(ColoredText coloredTex) {
        // A text without a tag is new and gets a fresh bubble; one with a tag is an edit, and
        // every bubble whose tag equals it is updated in place.
        if ((coloredTex.tag == null)) {
            TxtTouchView textView = new TxtTouchView(MadeEmojeActivity.this);
            textView.setControlLocation(2);
            textView.setFrameColor(ContextCompat.getColor(MadeEmojeActivity.this, coloredTex.color));
            textView.setImageResource(R.drawable.text_bubble, coloredTex.Txt);
            textView.setDeleteViewOnclick(MadeEmojeActivity.this);
            // The creation time in milliseconds becomes the bubble's identity; an edited
            // ColoredText brings this value back as its tag so the bubble can be found.
            textView.setTag(System.currentTimeMillis());
            container.addView(textView);
            txtTouchViews.add(textView);
        } else {

            for (TxtTouchView txtTouchView : txtTouchViews) {
                if (txtTouchView.getTag().equals(coloredTex.tag)) {
                    txtTouchView.setImageResource(R.drawable.text_bubble, coloredTex.Txt);
                    txtTouchView.setFrameColor(ContextCompat.getColor(MadeEmojeActivity.this, coloredTex.color));
                    txtTouchView.invalidate();
                }
            }
        }


    }

    /**
     * Runs on the main thread for a photo with faces; it closes the loading dialog so the question
     * can be asked.
     */
    private Handler faceDetectHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Bitmap b = (Bitmap) msg.obj;
            showFaceDialog(b);

            super.handleMessage(msg);
        }

    };
    private int maxFaces = 5;

    /**
     * Yes opens a new loading dialog and crops the first face before composing; No composes the
     * whole photo at once. Both run from the dialog's click, so composition then happens on the
     * main thread.
     */
    private void showFaceDialog(final Bitmap b) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("人脸识别提示");
        builder.setMessage("识别到人脸，请问是否用人脸替换原图？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                updateProgress(10);
                cropFaces(b);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                composeFrames(frameList, faceFrameList, b);
            }
        });
        builder.show();
    }

    /**
     * Forces a measure and layout at the view's current size, rebuilds the drawing cache and makes
     * a bitmap from it, so the capture shows the current stickers and text. Called from onClick on
     * the main thread.
     */
    private Bitmap captureView(final View v) {
        Bitmap bitmap = null;
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        bitmap = Bitmap.createBitmap(v.getDrawingCache());
        return bitmap;
    }

    /**
     * Returns a new ARGB bitmap of the mask's size that holds the photo only where the mask is
     * opaque. The mask is drawn first, then the photo with SRC_IN, which keeps the photo's colour
     * and the mask's alpha. In composeFrames the photo is already stretched to the mask's size, so
     * the cover scaling keeps its size.
     */
    private Bitmap compositeFace(Bitmap face, Bitmap face1) {
        // dst 第一个参数fac1
        face = scaleBitmapTo(face, face.getWidth(), face.getHeight());
        // Cover-scales the photo to the mask's box. Example: a 100×120 mask and a 200×200 photo
        // give a 120×120 photo whose right 20 pixels fall outside the 100×120 canvas.
        face1 = scaleBitmapTo(face1, face.getWidth(), face.getHeight());
        // src 第二个参数 face1

        int w = face.getWidth();
        int h = face.getHeight();

        Paint paint = new Paint();  //建立画笔
        paint.setAntiAlias(true);   //抗锯齿
        Bitmap newb = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);   //创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(face, 0, 0, paint);// 在 0，0坐标开始画入dst
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置 Xfermode
        // w and h are the mask's own size, so both offsets are 0 and the photo is drawn from the
        // top-left corner.
        cv.drawBitmap(face1, (face.getWidth() - w) / 2, (face.getHeight() - h) / 2, paint);     //画入src
        return newb;
    }

    /**
     * The loader of the last template frame asked for; the photo is composed only after it ends.
     */
    private Thread faceLoader;

    /**
     * Loads one template frame (body and face mask, by URL) on its own thread. Each loader waits
     * for the one before it before adding, so frameList and faceFrameList stay in frame order.
     */
    private void loadFrameAsync(final String bodyUrl, final String faceUrl) {

        // Captured before faceLoader is replaced, so the new thread waits for exactly the loader
        // started before it.
        final Thread previous = faceLoader;
        faceLoader = new Thread() {
            public void run() {
                // Both downloads run without waiting, so frames load in parallel; only the appends
                // below are serialized.
                Bitmap body = BitmapUtils.decodeUrl(bodyUrl);
                Bitmap face = BitmapUtils.decodeUrl(faceUrl);
                try {
                    // Joining the previous loader before appending keeps list order equal to call
                    // order, even when a later download finishes first. An interrupted join is
                    // printed and the append goes ahead.
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                frameList.add(body);
                faceFrameList.add(face);
                super.run();
            }
        };
        faceLoader.start();

    }

    /**
     * Runs on the loadImage worker, which decodes the photo as RGB_565, the format
     * FaceDetector.findFaces requires.
     */
    private void detectFaces(Bitmap b) {
        imageWidth = b.getWidth();
        imageHeight = b.getHeight();

        // FaceDetector 需要偶数宽度
        if (imageWidth % 2 != 0) {
            // An odd width is stretched by one pixel, for example 401×300 to 402×300, and
            // scaledBitmap then points at the copy.
            scaledBitmap = scaleBitmapExact(b, imageWidth + 1, imageHeight);
            b = scaledBitmap;
            imageWidth = b.getWidth();
            imageHeight = b.getHeight();
        }
        // A fresh detector is made for each photo because a FaceDetector is built for one fixed
        // width and height.
        detectedFaces = new FaceDetector.Face[maxFaces];
        faceDetector = new FaceDetector(imageWidth, imageHeight, maxFaces);
        faceCount = faceDetector.findFaces(b, detectedFaces);
        // With no face the frames are composed right here on the worker thread; otherwise the main
        // thread is asked to show the face dialog.
        if (faceCount == 0) {
            composeFrames(frameList, faceFrameList, b);

        } else {
            Message msg = new Message();
            msg.obj = b;
            msg.what = 1;
            faceDetectHandler.sendMessage(msg);
        }
    }

    /**
     * Scales b by a single factor so it covers src_width × src_height, with the overflowing side
     * longer. A relatively narrower b is fitted to the width, any other to the height. Example:
     * 200×100 into 100×100 has ratio 2, not below 1, so it is fitted to the height and stays
     * 200×100.
     */
    private Bitmap scaleBitmapTo(Bitmap b, float src_width, float src_height) {


        if ((float) b.getWidth() / b.getHeight() < src_width / src_height) {
            // 用宽铺满
            return Bitmap.createScaledBitmap(b, (int) src_width, (int) (src_width
                    / b.getWidth() * b.getHeight()), false);
        } else {
            // 用高铺满
            return Bitmap.createScaledBitmap(b, (int) (src_height
                    / b.getHeight() * b.getWidth()), (int) (src_height),
                    false);
        }

    }


    private final int maxFrames = 20;
    private String keyPrefix = "Key_";


    /**
     * For every frame number from start_id to end_id, stretches the photo to that frame's face
     * mask, cuts it to the mask, optionally filters it and draws it under the body frame at the
     * frame's point. The frames go to encodeHandler as what 1. Any exception, such as a bad number
     * or a missing frame, sends what 2 with whatever was built.
     */
    private void composeFrames(List<Bitmap> bodyFrame, List<Bitmap> faceFrame, Bitmap b) {
        // Results of an earlier build are dropped from the list before the new frames are added.
        faceBitmapList.clear();
        try {


            // Points come as x,y pairs joined by '-'. A single pair serves every frame; otherwise
            // frame i uses pair i - 1, so "120,80-125,82" places frame 2 at (125, 82).
            String[] points = emojiInfo.points.split("-");

            updateProgress(10);
            for (int i = Integer.parseInt(emojiInfo.start_id); i <= Integer.parseInt(emojiInfo.end_id); i++) {


                Log.i("aa", (i - 1) + "=i-1=");


                updateProgress(1);
                // Frame number i maps to index i - 1 in lists filled in the order loadFrameAsync
                // was called.
                Bitmap backFrame = bodyFrame.get(i - 1);
                Bitmap foreFrame = faceFrame.get(i - 1);
                // The previous frame's face bitmap has already been drawn into its own result by
                // drawFrame, so it can be recycled before being replaced.
                if (frameBitmap != null) {
                    frameBitmap.recycle();
                    frameBitmap = null;
                }
                // The photo is stretched to exactly the mask's size, ignoring its aspect ratio.
                frameBitmap = scaleFrame(b, foreFrame.getWidth(), foreFrame.getHeight());
                String[] point;
                if (points.length == 1) {
                    point = points[0].split(",");
                } else {
                    point = points[i - 1].split(",");
                }
                Thread.sleep(5);

                frameBitmap = compositeFace(foreFrame, frameBitmap);
                // The flag_face preference switches on the pixel filter of applyFaceFilter.
                if (PrefsHelper.getInstance(MadeEmojeActivity.this).getFlag("flag_face")) {
                    frameBitmap = applyFaceFilter(frameBitmap);
                }
                // drawFrame centres the face on this point; trim allows spaces around the numbers.
                resultBitmap = drawFrame(backFrame, frameBitmap, Integer.parseInt(point[0].trim()), Integer.parseInt(point[1].trim()));
                faceBitmapList.add(resultBitmap);


            }
            updateProgress(10);
            Message msg = new Message();
            msg.obj = faceBitmapList;
            msg.what = 1;
            encodeHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = faceBitmapList;
            msg.what = 2;
            encodeHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread. what 1 hands the finished frames to a worker that writes the GIF
     * and, for more than one frame, saves each frame as a file for the video. what 2 closes the
     * loading dialog and reports a failed build.
     */
    private Handler encodeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {

                    updateProgress(10);
                    new Thread() {
                        public void run() {
                            try {
                                // A single frame only becomes a GIF; frame files and the video are
                                // made only for animations.
                                if (faceBitmapList.size() > 1) {
                                    String key = "test" + System.currentTimeMillis();
                                    String gifPath = GifSaver.saveBitmapsAsGif(key, faceBitmapList, 1);
                                    Log.i("aa", "===========");
                                    pathList.clear();
                                    for (int i = 0; i < faceBitmapList.size(); i++) {
                                        updateProgress(2);
                                        // Files are named by frame index under the cachebitmap
                                        // folder that ensureDirectories creates, so each build
                                        // overwrites the files of the one before.
                                        String path = getExternalCacheDir().getPath() + "/NPCPanda/cachebitmap/" + i;

                                        Log.i("aa", "===========" + path);
                                        pathList.add(path);
                                        BitmapSaver.getInstance().save(faceBitmapList.get(i), path);
                                    }

                                    // The step follows the frame count: more than 8 frames gives
                                    // 12, 5 to 8 frames give 8, and up to 4 frames give 4.
                                    int step = 4;
                                    updateProgress(10);
                                    if (faceBitmapList.size() > 8) {
                                        step = 12;
                                    } else if (faceBitmapList.size() > 4) {
                                        step = 8;
                                    }


                                    boolean mp4Enabled = PrefsHelper.getInstance(MadeEmojeActivity.this).getBoolean("mp4_face");
                                    updateProgress(10);
                                    if (mp4Enabled) {
                                        Log.i("aa", "======ismp4=====" + mp4Enabled);
                                        if (bgMusicInfo!=null) {
                                            Log.i("aa", "====no_null==mp4BgMusicBean=====");
                                            // With music, the frame paths are repeated until there
                                            // are time_size × step of them. Example: 6 frames give
                                            // step 8, and a time_size of 3 pads the list to 24
                                            // paths.
                                            pathList = padPathList(pathList, Integer.parseInt(bgMusicInfo.time_size) * step);
                                            updateProgress(10);
                                        }
                                        frameStep = step;
                                        // Message 3 is queued before message 1 on the same
                                        // handler, so the video is started before the GIF screen
                                        // opens.
                                        saveHandler.sendEmptyMessage(3);
                                    }
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = gifPath;
                                    saveHandler.sendMessage(msg);
                                } else {
                                    String key = "test" + System.currentTimeMillis();
                                    String gifPath = GifSaver.saveBitmapsAsGif(key, faceBitmapList, 1);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = gifPath;
                                    saveHandler.sendMessage(msg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure anywhere while writing is reported like a failed
                                // composition.
                                encodeHandler.sendEmptyMessage(2);
                            }
                            super.run();
                        }

                    }
                            .start();
                    break;
                }
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(getBaseContext(), R.string.msg_build_error, Toast.LENGTH_LONG);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * The silent video written by VideoComposer; deleted after a successful mux.
     */
    File tempVideoFile;
    /**
     * Main-thread handler. what 3 composes the frame files into an mp4 and recycles the frame
     * bitmaps; any other what closes the loading dialog and opens the GIF screen with the path in
     * obj.
     */
    private Handler saveHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3: {
                    String localName = "cache" + System.currentTimeMillis() + ".mp4";

                    String path = Environment.getExternalStorageDirectory().getPath() + "/AppMedia/output/" + localName;
                    Log.i("aa", "========rfile===" + bgMusicInfo);

                    tempVideoFile = new File(path);
                    // A leftover file with the same name is removed before composing.
                    if (tempVideoFile.exists()) {
                        tempVideoFile.delete();
                    }
                    updateProgress(10);

                    updateProgress(10);
                    updateProgress(10);
                    Log.i("aa", tempVideoFile.getAbsolutePath() + "===========" + (double) frameStep + "======" + pathList.size());
                    // The frame files are passed in pathList order, together with the step chosen
                    // in encodeHandler.
                    VideoComposer.compose(tempVideoFile, (double) frameStep, pathList);
                    Log.i("aa", "========mp4file===" + tempVideoFile.getAbsolutePath());
                    VideoComposer.setFinishListener(new com.pridatra.npc.egpullhair.util.Callback() {

                        @Override
                        public void onFinished() {
                            Log.i("aa", "========0k===");
                            // With music, the silent video and the audio file are muxed into a new
                            // mp4 whose path is kept in outputPath, then the silent file is
                            // deleted. Without music, or when muxing fails, the silent file is the
                            // result and is sent to the media scanner.
                            if (bgMusicInfo != null && !TextUtils.isEmpty(bgMusicInfo.musicpath)) {
                                updateProgress(10);
                                ensureDirectories();
                                // The value derived from musicpath is used as the audio file's
                                // name in the cache music folder.
                                String mp4BgSong = RewardAdManager.getLastSegment(bgMusicInfo.musicpath);
                                Log.i("aa", mp4BgSong + "=====mp4bgsong");
                                String outPath = Environment.getExternalStorageDirectory().getPath() + "/AppMedia/output/" + System.currentTimeMillis() + ".mp4";
                                Log.i("aa", outPath + "=====outrfilepath");
                                // The audio is read where MusicResActivity downloads it.
                                String audioPath = getExternalCacheDir().getPath() + "/music/" + mp4BgSong;
                                Log.i("aa", audioPath + "=====audiopath");
                                File out = new File(outPath);
                                if (out.exists()) {
                                    out.delete();
                                }
                                updateProgress(10);
                                try {


                                    VideoMuxer.mux(new String[]{tempVideoFile.getAbsolutePath(), audioPath},
                                            outPath, new com.pridatra.npc.egpullhair.task.Callback() {

                                                @Override
                                                public void onResult(Object obj) {

                                                }

                                            });
                                    // outputPath is static, so the final video path stays readable
                                    // from outside this instance.
                                    outputPath = outPath;
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(out)));
                                    tempVideoFile.delete();


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // the silent video stays the result
                                    outputPath = tempVideoFile.getAbsolutePath();
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempVideoFile)));
                                }

                                updateProgress(10);

                            } else {
                                outputPath = tempVideoFile.getAbsolutePath();
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempVideoFile)));
                            }


                        }
                    });
                    VideoComposer.setMarker(new Marker() {

                    });
                    // By now the worker has written the GIF and every frame file, and the composer
                    // is given file paths, so the frame bitmaps are no longer needed.
                    for (Bitmap b : faceBitmapList) {
                        b.recycle();
                    }
                    faceBitmapList.clear();
                    break;
                }
                // Reached with what 1 from encodeHandler's worker, carrying the GIF path.
                default: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String gifPath = msg.obj.toString();
                    Intent intent = new Intent();
                    intent.setClass(MadeEmojeActivity.this, GifshowActivity.class);
                    intent.putExtra("intentkey_value", gifPath);
                    startActivity(intent);
                }
                break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Step chosen by encodeHandler for the last build and passed to the video composer.
     */
    int frameStep;
    /**
     * Face bitmap of the frame being composed; composeFrames recycles the previous one at the
     * start of each frame.
     */
    Bitmap frameBitmap;

    /**
     * Frame file paths of the last build, in frame order, possibly padded by repetition to fit the
     * music length.
     */
    private LinkedList<String> pathList = new LinkedList<String>();

    /**
     * Builds padList from whole copies of pathList until it is longer than need, at most 100
     * copies, then appends padList's entries from the start until pathList has need entries. It
     * changes and returns the same list. Example: 6 paths and need 24 give a padList of 30 and 18
     * appended entries, so the 6 paths repeat four times in order. A need no larger than the list
     * adds nothing.
     */
    private LinkedList<String> padPathList(LinkedList<String> pathList, int need) {
        List<String> padList = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            if (padList.size() > need) {
                break;
            }
            padList.addAll(pathList);
        }

        for (int i = 0; i < need; i++) {
            if (pathList.size() >= need) {
                break;
            }
            pathList.add(padList.get(i));
        }
        padList.clear();
        return pathList;
    }

    /**
     * Returns an RGB_565 bitmap the size of the body frame, filled white, with the face centred on
     * (tx, ty) and the body frame drawn over it, so the face shows where the body frame is
     * transparent. Example: an 80×80 face at (120, 90) is drawn from (80, 50).
     */
    private Bitmap drawFrame(Bitmap back, Bitmap face, int tx, int ty) {

        Bitmap newb = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.RGB_565); //创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        // 没有坐标时把脸移出画面
        if (tx == 0 && ty == 0) {
            ty = 999999;
        }
        cv.drawColor(ContextCompat.getColor(MadeEmojeActivity.this, R.color.white));

        int left = tx - face.getWidth() / 2;
        int top = ty - face.getHeight() / 2;

        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(13);
        // 画背景
        cv.drawColor(ContextCompat.getColor(MadeEmojeActivity.this, R.color.transparent));

        cv.drawBitmap(face, left, top, null);
        cv.drawBitmap(back, new Matrix(), null);
        return newb;
    }

    /**
     * Only the first detected face is used. The crop is a square 2 × eyesDistance wide, starting
     * eyesDistance left of the eye midpoint and half of it above. Midpoint (200, 150) with
     * distance 40 gives the 80×80 square at (160, 130). Bitmap.createBitmap needs that square to
     * lie inside b, so near the left or top edge it starts at the edge, and near the right or
     * bottom one it is made smaller.
     */
    private void cropFaces(Bitmap b) {
        for (int i = 0; i < faceCount; i++) {
            FaceDetector.Face face = detectedFaces[i];
            PointF mid = new PointF();
            face.getMidPoint(mid);
            eyesDistance = face.eyesDistance();
            if (i == 0) {

                int left = Math.max(0, (int) (mid.x - eyesDistance));
                int top = Math.max(0, (int) (mid.y - (eyesDistance / 2)));
                int side = Math.min((int) (2 * eyesDistance), Math.min(b.getWidth() - left, b.getHeight() - top));
                Bitmap newFace = Bitmap.createBitmap(b, left, top, side, side);
                // This runs from the face dialog's Yes click, so the frames are composed on the
                // main thread.
                composeFrames(frameList, faceFrameList, newFace);
            }

        }
    }

    /**
     * Opens the music list with request 999; onActivityResult keeps the chosen item in bgMusicInfo
     * for the video.
     */
    private void showMusicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("添加视频背景声音");
        builder.setMessage("去添加一个背景声音？");
        builder.setPositiveButton("去", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(MadeEmojeActivity.this, MusicResActivity.class);
                startActivityForResult(intent, 999);
            }
        });
        builder.setNegativeButton("不添加", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * On API 23 and above the camera needs the CAMERA permission, and without it only a toast is
     * shown; the gallery choice needs no check here.
     */
    private void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("换头像");
        builder.setMessage("你可以从？");
        builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!EasyPermission.hasPermissions(
                            MadeEmojeActivity.this,
                            Manifest.permission.CAMERA)) {
                        ToastUtil.showText(MadeEmojeActivity.this, "请开启照相机权限", Toast.LENGTH_LONG);
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }


            }
        });
        builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        });
        builder.show();
    }

    String[] permissions = {Manifest.permission.CAMERA};

    /**
     * Each call makes a new dialog and replaces loadingDialog. The width is set after show so the
     * dialog spans the display's width.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(this, R.style.Theme_AppCompat_Light_Dialog);

        loadingDialog.show();
        Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.width = defaultDisplay.getWidth();
        loadingDialog.getWindow().setAttributes(params);
    }


    /**
     * Forwards the value to the current loading dialog; before the first showLoading it does
     * nothing.
     */
    private void updateProgress(int progress) {
        if (loadingDialog != null) {
            loadingDialog.sendProgress(progress);
        }
    }

    /**
     * 灰色算法：b(bold 粗)
     */
    public Bitmap blendPixels(int[] mask, int[] base, int w, int h) {
        // Writes each gray value of base into the red, green and blue channels and takes the alpha
        // from the matching pixel of mask, the original picture. Values in base must lie between 0
        // and 255 or they spill into the other channels. Example: gray 200 with alpha 0xFF gives
        // 0xFFC8C8C8. base is overwritten, then wrapped in a new ARGB_8888 bitmap.
        int len = mask.length;
        int a, r, g, b;
        for (int i = 0; i < len; i++) {
            b = base[i];
            a = mask[i] & 0xFF000000;
            r = b << 16;
            g = b << 8;
            b = b << 0;
            base[i] = a | r | g | b;
        }
        return Bitmap.createBitmap(base, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 返回filter处理的图片,注意这不要修改传入的bitmap，我们另外生成一个对象
     */
    public Bitmap applyFaceFilter(Bitmap b) {
        // The pixels go through gray, inverted, blurred, dodge-blended with the gray and darkened,
        // then get back their original alpha. getPixels copies into a new array, so b is not
        // changed, and the result is a new bitmap of the same size.
        int w = b.getWidth();
        int h = b.getHeight();
        // 得到图片的像素数组
        int[] img = new int[w * h];
        b.getPixels(img, 0, w, 0, 0, w, h);
        int[] gray = toGrayscale(img, w, h);
        return blendPixels(img, applyAlphaMask(blurPixels(invertPixels(gray), w, h), gray, w, h), w, h);
    }

    /**
     * 保证目录存在
     */
    public File ensureDirectories() {
        // Creates the NPCPanda folder and its output, cachebitmap and output_audio subfolders in
        // the external cache, leaving existing ones as they are, and returns the output_audio
        // folder.
        File toDir = new File(getExternalCacheDir().getPath() + "/NPCPanda");
        toDir.mkdirs();
        toDir = new File(getExternalCacheDir().getPath() + "/NPCPanda/output");
        toDir.mkdirs();
        toDir = new File(getExternalCacheDir().getPath() + "/NPCPanda/cachebitmap");
        toDir.mkdirs();
        toDir = new File(getExternalCacheDir().getPath() + "/NPCPanda/output_audio");
        toDir.mkdirs();
        return toDir;
    }

    /**
     * 颜色减淡混合后再按亮度压暗
     */
    public int[] applyAlphaMask(int[] mask, int[] base, int w, int h) {
        // Colour dodge of base by mask, base + base × mask / (256 − mask), then multiplied by (v /
        // 255)², which darkens all but the brightest values, and capped at 255. A mask of at most
        // 255 keeps the divisor at 1 or more. Example: base 128 and mask 127 give 128 + 126 = 254,
        // then 254 × 0.992 ≈ 252.
        int v = 0;
        int output[] = new int[mask.length];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int index = j * w + i;
                int maskValue = mask[index];
                int baseValue = base[index];
                v = baseValue + baseValue * maskValue / (256 - maskValue);
                v = Math.min((int) (v * (v * v * 1.0f / 255f / 255f)), 255);
                output[index] = v;
            }
        }
        return output;
    }

    /**
     * 灰度算法
     */
    int[] toGrayscale(int[] rgbSrc, int width, int height) {
        // Gray from the RGB channels with weights 3:6:1 out of 10; alpha is dropped. Example: R
        // 200, G 100, B 50 give (600 + 600 + 50) / 10 = 125.
        int[] rgbDst = new int[width * height];
        for (int i = 0; i < width - 1; i++) {
            for (int j = 0; j < height - 1; j++) {
                int k = j * width + i;
                int gray = (((rgbSrc[k] & 0x00FF0000) >> 16) * 3 + ((rgbSrc[k] & 0x0000FF00) >> 8) * 6 + (rgbSrc[k] & 0x000000FF) * 1) / 10;
                rgbDst[k] = gray;
            }
        }
        return rgbDst;
    }

    /**
     * Maps each gray value v from 0 to 255 to 255 − v, in a new array.
     */
    public int[] invertPixels(int[] pixels) {
        int[] output = new int[pixels.length];
        int v = 0;

        for (int i = 0, len = pixels.length; i < len; i++) {
            v = 255;
            output[i] = v - pixels[i];
        }
        return output;
    }

    /**
     * 关键颜色模糊算法
     */
    public int[] blurPixels(int[] pixels, int w, int h) {
        // A 3×3 blur with weights 1-2-1, 2-4-2, 1-2-1 that add up to 16, so a flat area keeps its
        // value: nine 100s give 1600 / 16 = 100. Border pixels lack a full neighbourhood and are
        // set to 0.
        int[] output = new int[pixels.length];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int index = j * w + i;
                if (i == 0 || i == w - 1 || j == 0 || j == h - 1) {

                    output[index] = 0;
                } else {
                    int x = pixels[(j - 1) * w + i - 1];
                    int x1 = pixels[(j - 1) * w + i];
                    int x2 = pixels[(j - 1) * w + i + 1];
                    int x3 = pixels[j * w + i - 1];
                    int x4 = pixels[j * w + i];
                    int x5 = pixels[j * w + i + 1];
                    int x6 = pixels[(j + 1) * w + i - 1];
                    int x7 = pixels[(j + 1) * w + i];
                    int x8 = pixels[(j + 1) * w + i + 1];
                    output[index] = (x + (x1 << 1) + x2 + (x3 << 1) + (x4 << 2) + (x5 << 1) + x6 + (x7 << 1) + x8) / 16;
                }
            }
        }
        return output;
    }

    /**
     * 缩放到指定宽高
     */
    public Bitmap scaleFrame(Bitmap b, int nw, int nh) {
        // Stretches b to exactly nw × nh with filtering, changing the aspect ratio if needed:
        // 300×200 to 100×100 scales x by 1/3 and y by 1/2.
        Bitmap newb;
        int w = b.getWidth();
        int h = b.getHeight();
        Matrix m = new Matrix();
        m.postScale((float) nw / w, (float) nh / h); //长和宽放大缩小的比例
        newb = Bitmap.createBitmap(b, 0, 0, w, h, m, true);
        return newb;
    }

    /**
     * Runs on a worker thread. Writes b as a full-quality JPEG named by the current time in the
     * NPCPanda folder of external storage, then posts the path to activityResultHandler with type
     * as what (1 preview, 2 mosaic). A write error is only printed, and the path is still posted.
     */
    public void saveAndSend(Bitmap b, int type) {

        File toDir = new File(Environment.getExternalStorageDirectory(), "NPCPanda");
        if (!toDir.exists()) {
            toDir.mkdir();
        }
        String key = System.currentTimeMillis() + ".jpg";
        File toFile = new File(toDir, key);
        try {
            FileOutputStream out = new FileOutputStream(toFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = type;
        msg.obj = toFile.getAbsolutePath();
        activityResultHandler.sendMessage(msg);
    }


    /**
     * 打开相机
     */
    protected void openCamera() {
        //判断内存卡是否可用
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(MadeEmojeActivity.this, R.string.sdcard_unavailable, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The photo file is named by the current time; onActivityResult reads it back for request
        // 9.
        File toDir = new File(Environment.getExternalStorageDirectory().getPath() + "/NPCPanda");
        if (!toDir.exists() && !toDir.isDirectory()) {//判断文件夹是否存在
            toDir.mkdirs();
        }
        String path = toDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(path);
        //添加意图及搜索
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Without an app that handles the capture intent, only a toast is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 通过FileProvider创建一个content类型的Uri
                Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 9);
            } else {
                //指定图片存储路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, 9);
            }
        } else {
            Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * 打开相册
     */
    protected void openGallery() {
        // Below KitKat a generic image picker is used, otherwise the media store picker; both
        // return with request 10.
        Intent intent;
        // 打开相册
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 10);

    }

    /**
     * Resolves a gallery Uri to a file path through the media store's DATA column and loads it,
     * treating a literal "null" string as no path. When the resolver returns no cursor, the Uri's
     * own path is taken as a file and must exist.
     */
    protected void loadFromUri(Uri imageUri) {
        String projection[] = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = getContentResolver().query(imageUri, projection, null, null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor
                    .getColumnIndex(projection[0]));
            cursor.close();
            if (filePath != null && !filePath.equals("null")) {

                loadImage(filePath);
            } else {

                Toast toast = Toast.makeText(this,
                        R.string.picture_not_found, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        } else {
            File file = new File(imageUri.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this,
                        R.string.picture_not_found,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                loadImage(imageUri.getPath());
            }
        }
    }

    /**
     * Called by the delete control of a sticker or bubble; the view leaves container and whichever
     * list holds it.
     */
    @Override
    public void deleteviewonclick(View view) {

        container.removeView(view);
        try {
            if (imageTouchViews.contains(view)) {
                imageTouchViews.remove(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (txtTouchViews.contains(view)) {
                txtTouchViews.remove(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stretches bitmap to newWidth × newHeight with filtering; detectFaces uses it to add one
     * pixel to an odd width.
     */
    public Bitmap scaleBitmapExact(Bitmap bitmap, double newWidth, double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix(); //数据模型
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight); //长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Adds or updates a sticker from a cached bitmap named by "image". Types 1 and 3 allow one
     * sticker each: if a view tagged with that type exists, it just gets the new bitmap. Other
     * types, and a missing type read as 0, add a new view on each call. Type 1 stickers get no
     * delete listener.
     */
    @SuppressLint("NewApi")
    @Override
    public void onValuesSet(ContentValues values, int typeFlag) {
        String pathname = values.getAsString("image");
        int type = 0;
        if (values.containsKey("type")) {
            type = values.getAsInteger("type");
        }
        Bitmap b = FinalBitmap.create(MadeEmojeActivity.this).getBitmapFromMemoryCache(pathname);

        for (int i = 0; i < imageTouchViews.size(); i++) {
            ImageTouchView imageTouchView = imageTouchViews.get(i);
            if (Integer.parseInt(imageTouchView.getTag().toString()) == type && type == 1) {
                imageTouchView.setImageBitamp(b);
                return;
            }
            if (Integer.parseInt(imageTouchView.getTag().toString()) == type && type == 3) {
                imageTouchView.setImageBitamp(b);
                return;
            }
        }

        ImageTouchView imageTouchView = new ImageTouchView(MadeEmojeActivity.this);
        imageTouchView.setControlLocation(2);
        imageTouchView.setImageBitamp(b);
        if (type == 1) {
            imageTouchView.setDeleteViewOnclick(null);
            imageTouchView.setDeleteflag(type);
        } else {
            imageTouchView.setDeleteflag(type);
            imageTouchView.setDeleteViewOnclick(MadeEmojeActivity.this);
        }
        imageTouchView.setTag(type);
        imageTouchView.setOnClickListener(null);
        imageTouchView.setFrameColor(ContextCompat.getColor(MadeEmojeActivity.this, R.color.sticker_frame));
        container.addView(imageTouchView);
        Log.i("aa", container.getChildCount() + "<<<<<abscontentview.getChildCount()");
        imageTouchViews.add(imageTouchView);
    }

    /**
     * Handles results by request code: 9 the camera file, 10 a gallery Uri, 11 a bitmap extra
     * added as a sticker, 12 a text bubble, 10087 the mosaic result, 20 the preview result and 999
     * the chosen music; 15 does nothing here.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9) {
            // Only a camera file that exists is loaded, since a cancelled capture may leave none.
            if (null != cameraFile && cameraFile.exists()) {
                Uri imageUri = Uri.fromFile(cameraFile);
                loadImage(cameraFile.getPath());
            }
        } else if (requestCode == 10) {

            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    loadFromUri(imageUri);
                }

            }
        } else if (requestCode == 11) {
            try {
                Bundle extras = data.getExtras();
                Bitmap b = extras.getParcelable("data");
                ImageTouchView imageTouchView = new ImageTouchView(MadeEmojeActivity.this);
                imageTouchView.setControlLocation(2);
                imageTouchView.setImageBitamp(b);
                imageTouchView.setDeleteViewOnclick(MadeEmojeActivity.this);
                imageTouchView.setFrameColor(getResources().getColor(com.tdpanda.npclib.www.R.color.colorPrimaryDark));
                container.addView(imageTouchView);
                imageTouchViews.add(imageTouchView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 12) {
            try {
                // The new or edited text arrives as a ColoredText, and addTextView decides by its
                // tag.
                ColoredText coloredText = (ColoredText) data.getSerializableExtra("intentkey_value");
                addTextView(coloredText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 15) {

        } else if (requestCode == 10087) {

            //换背景装
            if (resultCode == RESULT_OK) {
                // The mosaic result replaces the preview image and removes every sticker and
                // bubble from container and from both lists.
                String path = data.getStringExtra("intentkey_mark");
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                resultBitmap = BitmapUtils.decodeBitmap(path);
                previewImage.setImageBitmap(resultBitmap);
                try {
                    for (ImageTouchView view : imageTouchViews) {
                        container.removeView(view);
                    }
                    for (TxtTouchView view : txtTouchViews) {
                        container.removeView(view);
                    }
                    imageTouchViews.clear();
                    txtTouchViews.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }  else if (requestCode == 20) {
            //预览页面
            if (resultCode == RESULT_OK) {

                // The preview result replaces only the shown image; stickers and text stay.
                String path = data.getStringExtra("intentkey_value");
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                resultBitmap = BitmapUtils.decodeBitmap(path);
                previewImage.setImageBitmap(resultBitmap);
            }

        } else if (requestCode == 999) {
            // MusicResActivity answers with result code 1 and the item under "name"; other codes
            // keep any earlier choice.
            if (resultCode == 1) {
                ContentItem item = (ContentItem) data.getSerializableExtra("name");
                if (item != null) {
                    bgMusicInfo = item;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_clear://清除所有贴图和文字
                for (ImageTouchView view : imageTouchViews) {
                    container.removeView(view);
                }

                for (TxtTouchView view : txtTouchViews) {
                    container.removeView(view);
                }
                imageTouchViews.clear();
                txtTouchViews.clear();
                break;
            case R.id.btn_emoji_list: {//表情列表
                intent.setClass(MadeEmojeActivity.this, EmojeListActivity.class);
                this.startActivityForResult(intent, 15);
                break;
            }
            case R.id.btn_music: {//背景音乐
                intent.setClass(MadeEmojeActivity.this, MusicResActivity.class);
                this.startActivityForResult(intent, 999);
                break;
            }
            case R.id.btn_change_head://换头像
                showSourceDialog();
                break;
            case R.id.btn_preview: {//截图并预览
                // Editing is turned off on every sticker and text before the container is captured
                // here on the main thread; the picture is written off it.
                for (ImageTouchView view : imageTouchViews) {
                    view.setEditable(false);
                }

                for (TxtTouchView view : txtTouchViews) {
                    view.setEditable(false);
                }
                final Bitmap shot = captureView(container);
                new Thread() {
                    public void run() {
                        // Type 1 makes activityResultHandler open the preview screen with the
                        // saved file.
                        saveAndSend(shot, 1);
                        super.run();
                    }

                }.start();
            }
            break;

            case R.id.back://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Null until music is chosen; its time_size sets how many frame paths the video gets, and its
     * musicpath names the audio file to mux.
     */
    ContentItem bgMusicInfo;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The template is read before the layout and the loaders use it, and the loaders set
        // faceLoader before any dialog can return a photo, which the join in loadImage relies on.
        super.onCreate(savedInstanceState);
        DatabaseHelper.openReadableDatabase(this);
        requestPermissions();
        ensureDirectories();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // 设置透明状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        //  根据传递的模板数据生成一个gif表情
        emojiInfo = (ContentItem) getIntent().getSerializableExtra("intentkey_value");
        setContentView(R.layout.activity_made_emoje);

        findViewById(R.id.btn_emoji_list).setOnClickListener(this);
        // The music button is shown only when the mp4_face preference turns on video output.
        if (PrefsHelper.getInstance(MadeEmojeActivity.this).getBoolean("mp4_face")) {
            findViewById(R.id.btn_music).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_music).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_music).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_change_head).setOnClickListener(this);
        findViewById(R.id.btn_preview).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        container = findViewById(R.id.abscontentview);
        previewImage = findViewById(R.id.imageview);
        emojiList = findViewById(R.id.horizontalListView);
        if (emojiInfo.gifpath.endsWith(".gif")) {
            Glide.with(MadeEmojeActivity.this).load("" + emojiInfo.gifpath).into(previewImage);
        } else {
            Glide.with(MadeEmojeActivity.this).load("" + emojiInfo.gifpath).into(previewImage);
        }
        emojiAdapter = new ImageListAdapter();

        emojiAdapter.setContext(MadeEmojeActivity.this);


        List<String> paths = new ArrayList<String>();
        // One entry per frame number, each the body prefix; the adapter also gets the whole
        // template item.
        for (int i = Integer.parseInt(emojiInfo.start_id); i <= Integer.parseInt(emojiInfo.end_id); i++) {
            paths.add(emojiInfo.body_path_tag);
        }
        emojiAdapter.setItem(emojiInfo);
        emojiAdapter.setPaths(paths);
        emojiList.setAdapter(emojiAdapter);
        emojiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                emojiAdapter.setPosition(i);
                emojiAdapter.notifyDataSetChanged();
            }


        });
        // Each frame's URLs are a prefix plus the frame number, so frame 3 reads the body prefix
        // followed by 3; the chained loaders keep the frames in this order.
        for (int i = Integer.parseInt(emojiInfo.start_id); i <= Integer.parseInt(emojiInfo.end_id); i++) {
            loadFrameAsync(emojiInfo.body_path_tag + i, emojiInfo.face_path_tag + i);
        }

        // The photo source dialog opens at once, and, with video output on, the music dialog as
        // well.
        showSourceDialog();
        if (PrefsHelper.getInstance(MadeEmojeActivity.this).getBoolean("mp4_face")) {
            showMusicDialog();
        }


    }

    private void requestPermissions() {

        // Only API 23 and above ask at runtime; the grant callback below does nothing with the
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission
                    .with(MadeEmojeActivity.this)
                    .addRequestCode(11)
                    .permissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.CAMERA
                    )
                    .request();
        }
    }

    /**
     * Opens the loading dialog, then on a worker decodes the file as RGB_565 and passes it to
     * detectFaces.
     */
    private void loadImage(final String path) {
        showLoading();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        new Thread() {
            public void run() {
                try {
                    // the template frames must be in before they are composed
                    faceLoader.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scaledBitmap = BitmapFactory.decodeFile(path, options);
                // a photo that cannot be decoded ends like a failed build
                if (scaledBitmap == null) {
                    encodeHandler.sendEmptyMessage(2);
                    return;
                }

                detectFaces(scaledBitmap);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Frees the photo, the template frames and any frames still held from a build; frames
        // handed to a video were already recycled and removed by saveHandler.
        super.onDestroy();
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        try {

            for (Bitmap b : frameList) {
                if (b != null) {
                    b.recycle();
                }
            }
            frameList.clear();
            for (Bitmap b : faceFrameList) {
                if (b != null) {
                    b.recycle();
                }
            }
            faceFrameList.clear();
            for (Bitmap b : faceBitmapList) {
                b.recycle();
            }
            faceBitmapList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the video finish callback.
     */
    public static String outputPath;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes only on a second press within 2800 ms; the first press just records its
        // time. Example: presses at 0 ms and 2000 ms close the screen, while presses at 0 ms and
        // 3000 ms do not. Every key, back or not, is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2800) {
                // 更新上次点击“返回键”的时间
                lastBackPressTime = currentTime;
                return true;
            } else {
                // 结束当前Activity
                finish();
            }
        }
        return true;

    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
    }

    /**
     * Finished frames of the current build, filled by composeFrames and read by the encode worker;
     * recycled by saveHandler when a video is made, and also in onDestroy.
     */
    private LinkedList<Bitmap> faceBitmapList = new LinkedList<Bitmap>();
}
