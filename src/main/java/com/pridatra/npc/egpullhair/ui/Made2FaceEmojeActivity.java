/*
 * Turns two chosen photos into a two-face animation: the first face found in each photo is
 * cropped, cut to the template's per-frame masks and drawn behind the template body. The frames
 * are saved as a GIF and, with the mp4_face preference on, as an MP4 that can carry a chosen audio
 * track. onCreate starts one chained loader thread per template frame, and the photo picker's
 * result starts loadFaces, whose thread waits for the last loader and then runs processFrames.
 * processFrames posts to processHandler, whose worker writes the GIF and the frame files, then
 * posts to encodeHandler: what 3 builds the video, and what 1 opens GifshowActivity. The bitmap
 * lists, frameFilePaths, frameRate, outputFile and musicRecord are fields shared by these threads
 * and handlers.
 */
package com.pridatra.npc.egpullhair.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.pridatra.npc.egpullhair.util.OnFinishListener;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.util.VideoComposer;
import com.pridatra.npc.egpullhair.util.VideoMuxer;
import com.pridatra.npc.egpullhair.view.HorizontalListView;
import com.pridatra.npc.egpullhair.view.OnDeleteClickListener;
import com.pridatra.npc.egpullhair.view.OnValuesSetListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Made2FaceEmojeActivity extends FragmentActivity implements View.OnClickListener, OnValuesSetListener, OnDeleteClickListener {

    /**
     * Shown by showLoading while the photos are processed; it is dismissed on a build error, when
     * the GIF screen opens, or by the worker when only a GIF is made.
     */
    LoadingDialog progressDialog;

    /**
     * Size of the result array and the limit given to FaceDetector; cropFace uses only the first
     * face found.
     */
    private int maxFaces = 5;

    private String keyPrefix = "Key_";

    /**
     * Widened copy that cropFace makes of an odd-width photo; it holds only the latest such copy
     * and is recycled in onDestroy.
     */
    private Bitmap resizedBitmap;

    private HorizontalListView horizontalList;

    private ImageListAdapter emojiAdapter;

    private ViewGroup container;

    private ImageView previewImage;

    /**
     * Template passed in the intent under intentkey_value. start_id and end_id are inclusive frame
     * numbers, and points and points_v2 hold "x,y" centres for the two faces joined by '-', either
     * one per frame or a single one for all frames.
     */
    private ContentItem faceRecord;

    /**
     * Audio chosen in MusicResActivity. Its time_size sets how many frame paths the video gets,
     * and its musicpath names the track that is muxed in; it stays null when no music is picked.
     */
    ContentItem musicRecord;

    /**
     * Last frame composed by processFrames, or the image returned from the preview screen; both
     * result branches recycle it before replacing it.
     */
    Bitmap lastBitmap;

    public long lastBackPressTime;

    /**
     * Size of the photo cropFace is working on, read again after widening, because FaceDetector
     * must be built for the exact size of the bitmap it searches.
     */
    private int faceWidth;

    private int faceHeight;

    /**
     * On any message it shows the saved notice as a snackbar and a toast, then closes the screen;
     * if either call throws, the exception is logged and finish is not reached.
     */
    private Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                Snackbar.make(horizontalList, R.string.msg_save, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                ToastUtil.show(getBaseContext(), R.string.msg_save, Toast.LENGTH_LONG);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Body images of the template, one per frame in frame order, appended by the chained loadFrame
     * threads and read by processFrames.
     */
    private LinkedList<Bitmap> bodyBitmaps = new LinkedList<>();

    /**
     * Masks for the first and second face, in the same order as bodyBitmaps; overlayBitmap keeps a
     * photo only where its mask is opaque.
     */
    private LinkedList<Bitmap> faceBitmaps = new LinkedList<>();
    private LinkedList<Bitmap> face2Bitmaps = new LinkedList<>();

    /**
     * Opens a follow-up screen and passes msg.obj as a string: what 1 opens the preview under
     * request code 20, which replaces the preview image, and what 2 opens the mosaic screen under
     * 10087.
     */
    private Handler navigationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent();
            switch (msg.what) {
                case 1:
                    i.setClass(Made2FaceEmojeActivity.this, PreVeiwActivity.class);
                    i.putExtra("intentkey_value", msg.obj.toString());
                    startActivityForResult(i, 20);
                    break;
                case 2:
                    i.setClass(Made2FaceEmojeActivity.this, MosaicViewActivity.class);
                    i.putExtra("intentkey_value", msg.obj.toString());
                    startActivityForResult(i, 10087);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    String[] permissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Returns early while a dialog is already showing, so repeated calls do not stack dialogs;
     * otherwise it shows a new one and stretches its window to the full display width.
     */
    private void showLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        progressDialog = new LoadingDialog(this, R.style.Theme_AppCompat_Light_Dialog);
        progressDialog.show();
        Display display = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();

        progressDialog.getWindow().setAttributes(layoutParams);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.sendProgress(progress);
        }
    }

    /**
     * Creates the NPCPanda folder under the external cache if it is missing and returns it; the
     * frame files written in processHandler go below it, in cachebitmap.
     */
    public File getAppDirectory() {
        File file = new File(this.getExternalCacheDir().getPath() + "/" + "NPCPanda");
        file.mkdirs();
        return file;
    }

    /**
     * Stretches to exactly destWidth by destHeight, each axis on its own, so the aspect ratio may
     * change: 100x50 to 40x40 scales x by 0.4 and y by 0.8. Filtering is on.
     */
    public Bitmap scaleBitmapTo(Bitmap bitmap, int destWidth, int destHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) destWidth / width, (float) destHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * The same stretch with double targets; cropFace uses it to add one pixel of width, for
     * example turning 301x400 into 302x400.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, double destWidth, double destHeight) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) destWidth / w, (float) destHeight / h);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
    }

    // Scales keeping the aspect ratio so that the result covers the given size
    private Bitmap scaleToCover(Bitmap bitmap, float destWidth, float destHeight) {
        // The source is narrower than the target when its width/height ratio is smaller; then the
        // width is fixed and the height follows, otherwise the height is fixed. A 100x200 image
        // for 50x50 has ratio 0.5 < 1, so it becomes 50x100 and covers the target with no gap.
        if ((float) bitmap.getWidth() / bitmap.getHeight() < destWidth / destHeight) {
            return Bitmap.createScaledBitmap(bitmap, (int) destWidth,
                    (int) (destWidth / bitmap.getWidth() * bitmap.getHeight()), false);
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (destHeight / bitmap.getHeight() * bitmap.getWidth()),
                (int) destHeight, false);
    }

    // Draws the face only where the mask shape is opaque
    private Bitmap overlayBitmap(Bitmap mask, Bitmap face) {
        // The mask is scaled to its own size, so it keeps its dimensions, and the face is scaled
        // to cover it. The mask is drawn first so its alpha fills the ARGB_8888 result; with
        // SRC_IN the face then shows only where that alpha is set, taking the mask's shape.
        Bitmap scaledMask = scaleToCover(mask, mask.getWidth(), mask.getHeight());
        Bitmap scaledFace = scaleToCover(face, scaledMask.getWidth(), scaledMask.getHeight());
        int width = scaledMask.getWidth();
        int height = scaledMask.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap result = Bitmap.createBitmap(scaledMask.getWidth(), scaledMask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(scaledMask, 0.0F, 0.0F, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledFace, (scaledMask.getWidth() - width) / 2, (scaledMask.getHeight() - height) / 2, paint);
        return result;
    }

    /**
     * Per-frame scratch for the two masked faces. Each is recycled at the start of the next frame,
     * after composeFrame has already drawn it into a bitmap of its own.
     */
    Bitmap scaledFaceBitmap;
    Bitmap scaledFace2Bitmap;

    /**
     * Runs on the loadFaces thread. For each frame number from start_id to end_id it fits both
     * photos to that frame's masks, cuts them to the mask shapes, composes them with the body at
     * the frame's offsets and collects the results in frameBitmaps. It then posts what 1 to
     * processHandler, or what 2 after any exception, such as a bad number in the record or a list
     * shorter than the frame range.
     */
    private void processFrames(List<Bitmap> bodys, List<Bitmap> faces, List<Bitmap> faces_02, Bitmap face_v1, Bitmap face_v2) {
        frameBitmaps.clear();
        try {
            // A single offset entry is reused for every frame; otherwise entry i-1 belongs to
            // frame i. With points "120,80-130,82", frame 2 centres the first face at (130, 82).
            String[] faceOffset_v1 = faceRecord.points.split("-");
            String[] faceOffset_v2 = faceRecord.points_v2.split("-");

            int start = Integer.parseInt(faceRecord.start_id);
            int end = Integer.parseInt(faceRecord.end_id);
            for (int i = start; i <= end; i++) {
                updateProgress(2);
                Log.i("aa", (i - 1) + "=i-1=");
                // Frame numbers are 1-based, so frame i is read at index i - 1 of each list.
                Bitmap body = bodys.get(i - 1);
                Bitmap updateFace = faces.get(i - 1);
                Bitmap updateFace02 = faces_02.get(i - 1);
                if (scaledFaceBitmap != null) {
                    scaledFaceBitmap.recycle();
                    scaledFaceBitmap = null;
                }
                // The photo is stretched to the mask's size, so it fills the mask before
                // overlayBitmap cuts it.
                scaledFaceBitmap = scaleBitmapTo(face_v1, updateFace.getWidth(), updateFace.getHeight());
                Log.i("aa", "====loac1");
                if (scaledFace2Bitmap != null) {
                    scaledFace2Bitmap.recycle();
                    scaledFace2Bitmap = null;
                }
                scaledFace2Bitmap = scaleBitmapTo(face_v2, updateFace02.getWidth(), updateFace02.getHeight());
                String parts[];
                String parts2[];
                if (faceOffset_v1.length == 1) {
                    parts = faceOffset_v1[0].split(",");
                } else {
                    parts = faceOffset_v1[i - 1].split(",");
                }
                if (faceOffset_v2.length == 1) {
                    parts2 = faceOffset_v2[0].split(",");
                } else {
                    parts2 = faceOffset_v2[i - 1].split(",");
                }
                Thread.sleep(20);
                scaledFaceBitmap = overlayBitmap(updateFace, scaledFaceBitmap);
                scaledFace2Bitmap = overlayBitmap(updateFace02, scaledFace2Bitmap);
                // The offsets are face centres; composeFrame subtracts half of each face's size
                // before drawing.
                lastBitmap = composeFrame(body,
                        scaledFaceBitmap,
                        Integer.parseInt(parts[0].trim()),
                        Integer.parseInt(parts[1].trim()),
                        scaledFace2Bitmap,
                        Integer.parseInt(parts2[0].trim()),
                        Integer.parseInt(parts2[1].trim()));

                frameBitmaps.add(lastBitmap);
            }
            // The message carries frameBitmaps, although processHandler's worker also reads the
            // field directly.
            Message message2 = new Message();
            message2.obj = frameBitmaps;
            message2.what = 1;
            processHandler.sendMessage(message2);

        } catch (Exception e) {
            e.printStackTrace();
            // Frames made before the failure stay in frameBitmaps, but what 2 only reports the
            // error.
            Message message2 = new Message();
            message2.obj = frameBitmaps;
            message2.what = 2;
            processHandler.sendMessage(message2);
        }
    }

    /**
     * Decodes and crops both chosen photos on a worker thread once the template frames are in,
     * then composes the frames. RGB_565 is requested because FaceDetector searches only bitmaps in
     * that format.
     */
    private void loadFaces(String faceV1, String faceV2) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        new Thread() {
            public void run() {
                try {
                    // the template frames must be in before they are composed
                    frameLoader.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Bitmap faceV1Bitmap = cropFace(BitmapFactory.decodeFile(faceV1, opt));
                Bitmap faceV2Bitmap = cropFace(BitmapFactory.decodeFile(faceV2, opt));
                // A photo that cannot be decoded ends the run with what 2, which hides the dialog
                // and shows the build error.
                if (faceV1Bitmap == null || faceV2Bitmap == null) {
                    Log.i("aa", "===========bitmap===nul==");
                    processHandler.sendEmptyMessage(2);
                    return;
                }
                processFrames(bodyBitmaps, faceBitmaps, face2Bitmaps, faceV1Bitmap, faceV2Bitmap);
                super.run();
            }
        }.start();
    }

    /**
     * Returns the square around the first face FaceDetector finds, or the whole photo when it
     * finds none. As it goes, it updates faceWidth and faceHeight, and resizedBitmap for odd
     * widths.
     */
    private Bitmap cropFace(Bitmap bitmap) {
        // a photo that could not be decoded has no face
        if (bitmap == null) {
            return null;
        }
        faceWidth = bitmap.getWidth();
        faceHeight = bitmap.getHeight();

        // resize if width of the bitmap is not multiple of 2
        if (faceWidth % 2 != 0) {
            resizedBitmap = resizeBitmap(bitmap, faceWidth + 1, faceHeight);
            bitmap = resizedBitmap;
            faceWidth = bitmap.getWidth();
            faceHeight = bitmap.getHeight();
        }
        // The detector is built for this exact size and holds at most maxFaces results; findFaces
        // returns how many slots it filled.
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        FaceDetector detector = new FaceDetector(faceWidth, faceHeight, maxFaces);
        int facesFound = detector.findFaces(bitmap, faces);

        // With no face found, the whole photo, widened if its width was odd, stands in for the
        // face.
        if (facesFound == 0) {
            Log.i("aa", "===no face===");
            return bitmap;
        } else if (facesFound > 0) {
            FaceDetector.Face face = faces[0];
            PointF mid = new PointF();
            face.getMidPoint(mid);

            float eyeDistance = face.eyesDistance();

            // The crop is a square whose side is twice the eye distance. It starts one eye
            // distance left of the midpoint and half an eye distance above it. A midpoint of (200,
            // 150) with distance 40 gives an 80x80 square from (160, 130). Near the left or top
            // edge the square starts at the edge, and near the right or bottom one it is made
            // smaller, so it lies inside the bitmap as Bitmap.createBitmap needs.
            int left = Math.max(0, (int) (mid.x - eyeDistance));
            int top = Math.max(0, (int) (mid.y - eyeDistance / 2));

            int side = Math.min((int) (eyeDistance * 2), Math.min(faceWidth - left, faceHeight - top));

            Bitmap faceBitmap = Bitmap.createBitmap(bitmap, left, top, side, side);

            Log.i("aa", "=== face 1===");
            return faceBitmap;
        } else {
            Log.i("aa", "=== face null===");
            return null;
        }
    }

    /**
     * Reads the template from the intent, which must be present because its fields are used at
     * once, shows the template's preview, lists one entry per frame and starts a loader for each
     * frame. It then asks for the two photos, and for background music when the mp4_face
     * preference is on.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHelper.openReadableDatabase(this);

        this.getAppDirectory();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        final Intent intent = getIntent();
        faceRecord = (ContentItem) intent.getSerializableExtra("intentkey_value");
        setContentView(R.layout.activity_madefaceemoji);

        findViewById(R.id.changeemoji).setOnClickListener(this);
        // The sound button is active only when video output is on; INVISIBLE keeps its space in
        // the layout.
        if (PrefsHelper.getInstance(this).getBoolean("mp4_face")) {
            findViewById(R.id.bgsound).setVisibility(View.VISIBLE);
            findViewById(R.id.bgsound).setOnClickListener(this);
        } else {
            findViewById(R.id.bgsound).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.output_gif).setOnClickListener(this);
        findViewById(R.id.header_avatar).setOnClickListener(this);
        findViewById(R.id.header_save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        container = findViewById(R.id.rl);
        previewImage = findViewById(R.id.imagePreview);
        horizontalList = findViewById(R.id.horizontalListView);

        if (faceRecord.gifpath.endsWith(".gif")) {
            Glide.with(this).load("" + faceRecord.gifpath).into(previewImage);

        } else {
            Glide.with(this).load("" + faceRecord.gifpath).into(previewImage);

        }

        emojiAdapter = new ImageListAdapter();
        emojiAdapter.setContext(this);
        List<String> list = new ArrayList<String>();
        // start_id and end_id are inclusive, so frames 3 to 5 give three list entries, each the
        // same body_path_tag; the adapter also gets the whole record.
        int start = Integer.parseInt(faceRecord.start_id);
        int end = Integer.parseInt(faceRecord.end_id);
        for (int i = start; i <= end; i++) {
            list.add(faceRecord.body_path_tag);
        }
        emojiAdapter.setItem(faceRecord);
        emojiAdapter.setData(list);
        horizontalList.setAdapter(emojiAdapter);
        horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped index is stored in the adapter, and the list is redrawn to show it.
                emojiAdapter.setPosition(i);
                emojiAdapter.notifyDataSetChanged();
            }
        });
        // Each frame's three URLs end in its frame number, so frame 3 loads body_path_tag + 3 and
        // the two face tags + 3; the loaders are chained, so the lists fill in this order.
        for (int i = start; i <= end; i++) {
            loadFrame(faceRecord.body_path_tag + i, faceRecord.face_path_tag + i, faceRecord.face_2_path_tag + i);
        }

        showAvatarDialog();
        if (PrefsHelper.getInstance(this).getBoolean("mp4_face")) {
            showBackgroundMusicDialog();
        }
    }

    /**
     * Offers to pick background music. The confirming button opens MusicResActivity under request
     * 999, whose result sets musicRecord, and the other button only closes the dialog.
     */
    private void showBackgroundMusicDialog() {

        AlertDialog.Builder dia = new AlertDialog.Builder(this);

        dia.setTitle("添加视频背景声音");
        dia.setMessage("去添加一个背景声音？");

        dia.setPositiveButton("去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setClass(Made2FaceEmojeActivity.this, MusicResActivity.class);
                startActivityForResult(intent, 999);
            }
        });

        dia.setNegativeButton("不添加", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dia.show();
    }

    /**
     * Asks for the two face photos. Only the negative button is set: it opens a picker that allows
     * two images and the camera, and its result comes back under request code 1, where loadFaces
     * starts.
     */
    private void showAvatarDialog() {

        AlertDialog.Builder dia = new AlertDialog.Builder(this);

        dia.setTitle("换头像");
        dia.setMessage("你需要从相册中选择2张照片？");

        dia.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PhotoPickerBuilder.create()
                        .showCamera(true).count(2)
                        .multi()
                        .start(Made2FaceEmojeActivity.this, 1);

            }
        });

        dia.show();
    }


    @Override
    public void deleteviewonclick(View view) {
        container.removeView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only records the time, and a second press within 2800 ms closes
        // the screen. Every key returns true, so none reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > 2800) {
                lastBackPressTime = currentTime;
                return true;
            }
            finish();
        }
        return true;
    }


    /**
     * Dispatches on request code: 1 is the photo picker and starts composing, 20 the preview,
     * 10087 the mosaic screen, 999 the music list and 12 a text result; the other codes keep
     * nothing.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10) {
            if (data != null) {
                data.getData();
            }
        } else if (requestCode == 11) {
        } else if (requestCode == 12) {
            try {
                // Null data or an extra of another type throws here, and the exception is only
                // logged.
                ColoredText coloredText = (ColoredText) data.getSerializableExtra("intentkey_value");
                handleSerialized(coloredText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 15) {
        } else if (requestCode == 10087) {
            if (resultCode == RESULT_OK) {
                String value = data.getStringExtra("intentkey_mark");
                if (lastBitmap != null) {
                    lastBitmap.recycle();
                    lastBitmap = null;
                }
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                // The preview returns a path, which is decoded and shown in place of the old
                // frame.
                String value = data.getStringExtra("intentkey_value");
                if (lastBitmap != null) {
                    lastBitmap.recycle();
                    lastBitmap = null;
                }
                lastBitmap = BitmapUtils.decodeBitmap(value);
                previewImage.setImageBitmap(lastBitmap);
            }
        } else if (requestCode == 999) {
            // MusicResActivity reports a pick with result code 1, not RESULT_OK, and a null item
            // keeps the earlier choice.
            if (resultCode == 1) {
                ContentItem music = (ContentItem) data.getSerializableExtra("name");
                if (music != null) {
                    musicRecord = music;
                }
            }

        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The dialog is shown before the worker starts, so the progress steps below are
                // reported into it.
                showLoading();
                updateProgress(10);
                List<Image> faces = data.getParcelableArrayListExtra("select_result");

                // The first two selections are used; fewer than two makes this line throw.
                loadFaces(faces.get(0).path, faces.get(1).path);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each handled button opens its screen or dialog, and back closes this one.
     */
    @Override
    public void onClick(View view) {
        Intent i = new Intent();
        switch (view.getId()) {
            case R.id.changeemoji:
                i.setClass(this, EmojeListActivity.class);
                startActivityForResult(i, 15);
                break;
            case R.id.header_avatar:
                showAvatarDialog();
                break;
            case R.id.bgsound:
                i.setClass(this, MusicResActivity.class);
                startActivityForResult(i, 999);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * The loader of the last template frame asked for; the photos are composed only after it ends.
     */
    private Thread frameLoader;

    /**
     * Loads one template frame (body, first and second face mask, by URL) on its own thread. Each
     * loader waits for the one before it before adding, so the three lists stay in frame order.
     */
    private void loadFrame(final String bodyUrl, final String faceUrl, final String face2Url) {
        Log.i("aa", bodyUrl + "========bodypath=====");
        Log.i("aa", faceUrl + "========facepath=====");
        // frameLoader is read before it is replaced, so each new thread joins the one started just
        // before it.
        final Thread previous = frameLoader;
        frameLoader = new Thread() {
            public void run() {
                // Decoding comes before the join, so the downloads of all frames run at once and
                // only the appends wait their turn.
                Bitmap body = BitmapUtils.decodeUrl(bodyUrl);
                Bitmap face = BitmapUtils.decodeUrl(faceUrl);
                Bitmap face2 = BitmapUtils.decodeUrl(face2Url);
                try {
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bodyBitmaps.add(body);
                faceBitmaps.add(face);
                face2Bitmaps.add(face2);
                super.run();
            }
        };
        frameLoader.start();

    }

    private void handleSerialized(final ColoredText coloredText) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resizedBitmap != null) {
            resizedBitmap.recycle();
            resizedBitmap = null;
        }
        try {
            for (Bitmap bitmap : bodyBitmaps) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bodyBitmaps.clear();
            for (Bitmap bitmap : faceBitmaps) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            faceBitmaps.clear();
            for (Bitmap bitmap : frameBitmaps) {
                bitmap.recycle();
            }
            frameBitmaps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onValuesSet(ContentValues values, int index) {
    }

    /**
     * Composed output frames: filled by processFrames, read by the processHandler worker to write
     * the GIF and the frame files, and recycled once the video job starts or in onDestroy.
     */
    private LinkedList<Bitmap> frameBitmaps = new LinkedList<>();
    /**
     * Files of the saved frames in order, possibly repeated by padFrameList to the audio length;
     * the video is built from this list.
     */
    private LinkedList<String> frameFilePaths = new LinkedList<>();

    private final int frameLimit = 20;
    /**
     * The silent video that VideoComposer writes; when music is added, the muxed file becomes the
     * result instead.
     */
    File outputFile;
    /**
     * Frames per second chosen by the processHandler worker; it is set before what 3 is sent, so
     * encodeHandler reads the new value.
     */
    int frameRate;
    /**
     * what 1 (frames ready) writes the GIF and frame files on a new thread, and what 2 reports a
     * build error; both first push the progress bar.
     */
    private Handler processHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateProgress(10);
            switch (msg.what) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // With more than one frame, the frames are also written as files
                                // for the video; with one frame or none, only the GIF is made.
                                if (frameBitmaps.size() > 1) {
                                    // The GIF is saved under a name that includes the current
                                    // time, and the returned value is later handed to
                                    // GifshowActivity.
                                    String outputTag = GifSaver.saveBitmapsAsGif("test" + System.currentTimeMillis(), frameBitmaps, 1);
                                    frameFilePaths.clear();
                                    for (int fi = 0; fi < frameBitmaps.size(); fi++) {
                                        updateProgress(2);

                                        // Files are named by index, 0, 1, 2 and so on, under
                                        // cachebitmap in the app folder, so a later run writes
                                        // over the same names.
                                        String path = getExternalCacheDir().getPath() + "/" + "NPCPanda" + "/cachebitmap/" + fi;
                                        frameFilePaths.add(path);
                                        BitmapSaver.getInstance().save(frameBitmaps.get(fi), path);
                                    }
                                    Message message = new Message();
                                    // Longer animations play faster: more than 8 frames get 12
                                    // fps, 5 to 8 frames get 8, and fewer get 4. Ten frames thus
                                    // play at 12 fps.
                                    int frameRate1 = 4;
                                    if (frameBitmaps.size() > 8) {
                                        frameRate1 = 12;
                                    } else if (frameBitmaps.size() > 4) {
                                        frameRate1 = 8;
                                    }

                                    boolean mp4Enabled = PrefsHelper.getInstance(Made2FaceEmojeActivity.this).getBoolean("mp4_face");
                                    updateProgress(10);
                                    if (mp4Enabled) {

                                        if (musicRecord != null) {
                                            // Pads to enough paths for the track's length: 3
                                            // frames at 4 fps with a time_size of 5 need 20 paths,
                                            // so the three paths are repeated up to 20 entries.
                                            frameFilePaths = padFrameList(frameFilePaths, Integer.parseInt(musicRecord.time_size) * frameRate1);
                                        }
                                        frameRate = frameRate1;
                                        // Sent before what 1 on the same handler, so the video job
                                        // is started before the GIF screen opens.
                                        encodeHandler.sendEmptyMessage(3);
                                    }
                                    message.what = 1;
                                    message.obj = outputTag;
                                    encodeHandler.sendMessage(message);
                                } else {
                                    String outputTag = GifSaver.saveBitmapsAsGif("test" + System.currentTimeMillis(), frameBitmaps, 1);
                                    Message message = new Message();


                                    message.what = 1;
                                    message.obj = outputTag;
                                    encodeHandler.sendMessage(message);

                                    dismissProgress();
                                }

                            } catch (IOException e) {
                                // A write failure shows the build error through what 2.
                                e.printStackTrace();
                                processHandler.sendEmptyMessage(2);
                            }

                            super.run();
                        }
                    }.start();
                    break;
                case 2:
                    dismissProgress();
                    ToastUtil.show(getBaseContext(), R.string.msg_build_error, Toast.LENGTH_LONG);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Repeats the frame paths until the list reaches the requested length
    private LinkedList<String> padFrameList(LinkedList<String> paths, int totalLength) {
        // The list passed in is padded in place and returned as the same object.
        updateProgress(10);
        List<String> repeated = new ArrayList<>();
        try {
            int rounds = 0;
            // repeated gathers whole copies of paths until it holds more than totalLength entries,
            // capped at 100 copies. paths is then topped up from repeated in order, so [a,b,c] with 8
            // becomes a,b,c,a,b,c,a,b.
            while (rounds < 100 && repeated.size() <= totalLength) {
                repeated.addAll(paths);
                rounds++;
            }
            // With an empty list, repeated stays empty and the first get throws. When totalLength
            // needs more than 100 copies, the reads run past the end of repeated. Either exception
            // is caught, and paths stays as far as it got.
            if (paths.size() < totalLength) {
                int n = 0;
                while (n < totalLength && paths.size() < totalLength) {
                    paths.add(repeated.get(n));
                    n++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        repeated.clear();
        updateProgress(10);
        return paths;
    }

    /**
     * what 3 builds the MP4 from frameFilePaths at frameRate; any other message hides the dialog
     * and opens GifshowActivity with msg.obj as the GIF value.
     */
    private Handler encodeHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what != 3) {
                dismissProgress();
                String value = msg.obj.toString();
                Intent i = new Intent();
                i.setClass(Made2FaceEmojeActivity.this, GifshowActivity.class);
                i.putExtra("intentkey_value", value);
                startActivity(i);
            } else {
                updateProgress(10);
                // The output goes under AppMedia/output on external storage with a time-stamped
                // name, and any old file at that path is removed first.
                String path = Environment.getExternalStorageDirectory().getPath() + "/AppMedia/output/cache" + System.currentTimeMillis() + ".mp4";
                File outputDir = new File(Environment.getExternalStorageDirectory().getPath() + "/AppMedia/output");
                outputDir.mkdirs();
                outputFile = new File(path);
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                Log.i("aa", outputFile.getAbsolutePath() + "===========" + Double.valueOf(frameRate) + "======" + frameFilePaths.size());
                // The composer is given only the frame file paths and the rate, not frameBitmaps,
                // which are recycled just below.
                VideoComposer.createVideo(outputFile, Double.valueOf(frameRate), frameFilePaths);
                VideoComposer.setFinishListener(new OnFinishListener() {

                    @Override
                    public void onFinished() {
                        updateProgress(10);
                        //如果有音频时
                        if (musicRecord != null && !TextUtils.isEmpty(musicRecord.musicpath)) {
                            getAppDirectory();
                            File out = null;
                            // The audio track is taken from where MusicResActivity downloads it,
                            // under the last segment of musicpath.
                            String name = RewardAdManager.getLastSegment(musicRecord.musicpath);
                            String outPath = Environment.getExternalStorageDirectory().getPath() + "/AppMedia/output/" + System.currentTimeMillis() + ".mp4";
                            String audioPath = getExternalCacheDir().getPath() + "/music/" + name;

                            out = new File(outPath);
                            if (out.exists()) {
                                out.delete();
                            }


                            // VideoMuxer gets the silent video first and the audio second, with an
                            // empty callback; afterwards the result path is published through
                            // MadeEmojeActivity.outputPath.
                            updateProgress(10);
                            try {
                                VideoMuxer.mux(new String[]{
                                                outputFile.getAbsolutePath(), audioPath},
                                        outPath,

                                        new com.pridatra.npc.egpullhair.task.Callback() {
                                            @Override
                                            public void onResult(Object o) {

                                            }
                                        });
                                updateProgress(10);

                                MadeEmojeActivity.outputPath = outPath;
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(out)));
                                // Once muxed, only the file with sound is scanned and the silent
                                // video is deleted. Without music, or when muxing fails, the silent
                                // video itself is the result and is scanned.
                                outputFile.delete();
                            } catch (IOException e) {
                                e.printStackTrace();
                                MadeEmojeActivity.outputPath = outputFile.getAbsolutePath();
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
                            }

                        } else {
                            MadeEmojeActivity.outputPath = outputFile.getAbsolutePath();
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));

                        }

                    }
                });

                VideoComposer.setMarker(new Marker() {
                });

                // The frame bitmaps are freed as soon as the video job is set up; the GIF was
                // already written before this message was sent.
                for (Bitmap bmp : frameBitmaps) {
                    bmp.recycle();
                }
                frameBitmaps.clear();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one output frame the size of body: a white ground, both faces drawn with their
     * centres at the given points, then the body drawn over them, so the faces show only through
     * the body's transparent parts. The RGB_565 result has no alpha.
     */
    private Bitmap composeFrame(Bitmap body, Bitmap face, int faceX, int faceY, Bitmap face2, int face2X, int face2Y) {
        Bitmap emoji = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.RGB_565);


        Canvas mCanvas = new Canvas(emoji);

        // a face without offsets is moved out of the picture
        if (faceX == 0 && faceY == 0) {
            faceY = 999999;
        }
        if (face2X == 0 && face2Y == 0) {
            face2Y = 999999;
        }
        mCanvas.drawColor(ContextCompat.getColor(this, R.color.white));
        // The points are centres, so an 80x80 face at (120, 80) is drawn from (80, 40). A face
        // moved to y 999999 still lies far below the canvas after this step.
        faceX = faceX - face.getWidth() / 2;
        faceY = faceY - face.getHeight() / 2;
        face2X = face2X - face2.getWidth() / 2;
        face2Y = face2Y - face2.getHeight() / 2;

        Paint mPaint = new Paint();
        mPaint.setColor(Color.RED);
        //水印的字体大小
        mPaint.setTextSize(13);
        mCanvas.drawColor(ContextCompat.getColor(this, R.color.transparent));
        mCanvas.drawBitmap(face, faceX, faceY, null);
        mCanvas.drawBitmap(face2, face2X, face2Y, null);
        // The body is drawn last with an identity matrix, at its own size over the whole canvas.
        mCanvas.drawBitmap(body, new Matrix(), null);

        return emoji;

    }

}
