/*
 * Shows a picture on a preview screen and lets the user save it to the gallery or pass it to share
 * targets. onCreate takes either a file path or image bytes from the launching Intent. In the
 * bytes case it writes a cache file, so imagePath names a file in both cases, and the save and
 * share handlers read that file. Saving posts a message to resultHandler, whose dialog returns the
 * saved path to the caller and finishes. onDestroy recycles the decoded bitmap and deletes the
 * file at imagePath, so that file lasts only as long as the activity.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pridatra.npc.egpullhair.R;
import com.solmelix.uitl.BitmapSaver;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.util.BitmapUtils;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.util.ThreadUtils;
import com.tdpanda.npclib.www.util.LogUtil;
import com.tdpanda.npclib.www.util.PictrueUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

/**
 * Serves as the click listener for the share and download buttons registered in initViews, and
 * dispatches on the view id.
 */
public class PreVeiwActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imageView;
    private ActionBar actionBar;
    /**
     * Starts empty and is set by onCreate; the save, share and cleanup paths all read it
     * afterwards.
     */
    private String imagePath = "";
    /**
     * The decoded preview bitmap, shown in imageView and recycled in onDestroy.
     */
    private Bitmap bitmap;
    private ScrollView scrollView;
    private LinearLayout linearLayout;

    /**
     * Message codes for fileHandler; of these, that handler's switch checks only typeThree,
     * typeFour and typeFive.
     */
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;
    private final int typeFour = 4;
    private final int typeFive = 5;

    /**
     * Created once at the end of onCreate by initTencent; the posted share runnables check it for
     * null before use.
     */
    Tencent tencent;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity and runs its messages on that thread.
     */
    private Handler fileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs before the switch, so any message sent here must carry a File or null
            // in obj, even for typeFive, which does not use it.
            final File path = (File) msg.obj;

            switch (msg.what) {
                case typeThree:
                    shareToWeChat(path);
                    break;
                case typeFour:
                    shareToTimeline(path);
                    break;
                case typeFive:
                    ToastUtil.show(PreVeiwActivity.this, "", Toast.LENGTH_LONG);
                    break;
            }
        }
    };

    /**
     * Gets what == 1 with the saved path in obj from both save branches of onClick; because
     * sendMessage queues the message, the dialog appears after the click handler returns.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i("aa", "baoc");
                    final String path = msg.obj.toString();
                    AlertDialog.Builder builder = new AlertDialog.Builder(PreVeiwActivity.this);
                    // The dialog cannot be cancelled, so the only way out is the positive button,
                    // which sets the result and closes the activity.
                    builder.setCancelable(false);
                    builder.setMessage("" + path);
                    builder.setPositiveButton(R.string.ensure_str, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // the saved copy goes back to the maker (the source is deleted on destroy)
                            setResult(RESULT_OK, new Intent().putExtra("intentkey_value", path));
                            finish();
                        }
                    });
                    builder.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the outcome of both shareToQq variants. Error, completion and cancel each open an
     * alert, and only the error alert includes text from the SDK; warnings are ignored.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onError(UiError uiError) {
            showAlert("" + uiError.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
            showAlert("");
        }

        @Override
        public void onCancel() {
            showAlert("");
        }

        @Override
        public void onWarning(int i) {
        }
    };

    /**
     * A dialog with only a title; its positive button has an empty handler because pressing an
     * AlertDialog button already dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PreVeiwActivity.this);
        builder.setTitle(message);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void setPreviewBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated
     * activity_preview layout; the ad loader fills the Ad1 container with that container and this
     * activity.
     */
    private void initViews() {
        scrollView = findViewById(R.id.scrollview);
        linearLayout = findViewById(R.id.firstll);
        imageView = findViewById(R.id.preview_imageview);
        findViewById(R.id.share_ms).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.download_pic).setOnClickListener(this);
        LinearLayout adContainer = findViewById(R.id.Ad1);
        NativeExpressAdLoader nativeExpressAdLoader = new NativeExpressAdLoader();
        nativeExpressAdLoader.loadAd(adContainer, PreVeiwActivity.this, "");
    }

    /**
     * The flag is 1 for share_qq and 0 for share_ms. Both branches send the same req_type and
     * imageLocalUrl, and any value other than 1 also adds cflag = 1.
     */
    private void shareToQq(String filePath, int flag) {
        Bundle params = new Bundle();
        params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.pridatra.npc.besthairdresser");
        params.putString("appName", getString(R.string.app_name));
        if (flag == 1) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", filePath);
            // The share call is posted to the handler from ThreadUtils, so tencent is checked
            // again when the runnable runs rather than when it is posted.
            ThreadUtils.getHandler().post(new Runnable() {
                public void run() {
                    if (tencent != null) {
                        tencent.shareToQQ(PreVeiwActivity.this, params, shareListener);
                    }
                }
            });
        } else {
            params.putInt("cflag", 1);
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", filePath);
            ThreadUtils.getHandler().post(new Runnable() {
                public void run() {
                    if (tencent != null) {
                        tencent.shareToQQ(PreVeiwActivity.this, params, shareListener);
                    }
                }
            });
        }
    }

    /**
     * Sends the image file to one external app's image-share screen. Any exception is caught and
     * shown as a toast, for example ActivityNotFoundException when that app is missing, or
     * IllegalArgumentException from FileProvider.
     */
    private void shareToWeChat(File file) {
        try {
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(PreVeiwActivity.this, getPackageName() +".fileprovider", file);
            }
            Intent intent = new Intent();
            // Naming an explicit component skips the chooser and opens only that activity.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PreVeiwActivity.this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works the same way as shareToWeChat and differs only in the target activity class, so a
     * change to one usually belongs in the other too.
     */
    private void shareToTimeline(File file) {
        try {
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(PreVeiwActivity.this, getPackageName() +".fileprovider", file);
            }
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PreVeiwActivity.this, "", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v) {
        File path = new File(imagePath);
        switch (v.getId()) {
            case R.id.back:
                // closes the preview
                finish();
                break;
            case R.id.download_pic:
                String savePath = null;
                // From Android Q on, PictrueUtil copies the file under a new name and inserts it
                // into the media store. Older versions write it to the public DCIM directory and
                // ask the media scanner to index it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The name comes from the current time in milliseconds, for example
                    // 1234567890123.png, so saves made in different milliseconds get different
                    // names.
                    String fileName = System.currentTimeMillis() + ".png";
                    PictrueUtil pictrueUtil = new PictrueUtil();
                    savePath = pictrueUtil.saveSignImageBox(PreVeiwActivity.this, imagePath, fileName);
                    PictrueUtil.insertImage(PreVeiwActivity.this, new File(savePath));
                    Message message = new Message();
                    message.what = 1;
                    message.obj = savePath;
                    resultHandler.sendMessage(message);
                } else {
                    savePath = BitmapSaver.getInstance().saveToDirectory(imagePath, System.currentTimeMillis() + ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                    // The scan finishes asynchronously, and its callback only logs the resulting
                    // uri; the dialog message below is sent without waiting for it.
                    MediaScannerConnection.scanFile(PreVeiwActivity.this, new String[]{savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            LogUtil.LogDebug("", "-> uri=" + uri);
                        }
                    });

                    Message message = new Message();
                    message.what = 1;
                    message.obj = savePath;
                    resultHandler.sendMessage(message);
                }
                break;
            case R.id.share_qq:
                shareToQq(imagePath, 1);
                break;
            case R.id.share_wechat:
                shareToWeChat(new File(imagePath));
                break;
            case R.id.share_friend:
                shareToTimeline(new File(imagePath));
                break;
            case R.id.share_ms:
                shareToQq(imagePath, 0);
                break;

        }
    }

    /**
     * setContentView must come before initViews and the actionBar calls, because those look up
     * views and the action bar of the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        initViews();
        // With a path extra, the picture is decoded from that file. Otherwise a byte-array extra
        // under intentkey_mark must be present, because its length is read directly.
        if (getIntent().hasExtra("intentkey_value")) {
            imagePath = getIntent().getStringExtra("intentkey_value");
            bitmap = BitmapUtils.decodeBitmap(imagePath);
            Log.i("aa",imagePath);
            setPreviewBitmap(bitmap);
        } else {
            byte[] bytes = getIntent().getByteArrayExtra("intentkey_mark");
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // saving and sharing read a file, so the picture is written to one (deleted on destroy)
            imagePath = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png").getPath();
            BitmapSaver.getInstance().save(bitmap, imagePath);
            setPreviewBitmap(bitmap);
        }
        // Runs last, so tencent exists before the user can tap a share button.
        initTencent();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cleanup order: drop the FinalBitmap cache entry for imagePath, recycle the bitmap, then
     * delete the file. A null bitmap throws inside the first try and is caught there, so file
     * deletion still runs. super.onDestroy is called last.
     */
    protected void onDestroy() {
        FinalBitmap.create(this).clearCache(this.imagePath);
        try {
            this.bitmap.recycle();
            this.bitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File f = new File(this.imagePath);
            if (f.exists()) {
                f.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Handles the up arrow enabled in onCreate by closing the screen, then still passes the item
     * to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the SDK instance only when none exists yet, so repeated calls reuse the first one.
     */
    protected void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("", this);
        }
    }
}
