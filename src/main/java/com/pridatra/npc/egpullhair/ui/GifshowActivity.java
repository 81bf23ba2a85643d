/*
 * Shows one generated image whose path arrives in the launching intent, and offers ways to share
 * it. onCreate reads the path, builds the views and then creates the Tencent instance. Each share
 * button either builds a Bundle that is sent through the Tencent SDK on the main thread, or sends
 * an ACTION_SEND intent with a URI for the image to an explicit component. A countdown timer polls
 * the static MadeEmojeActivity.outputPath for a few seconds and reveals the video share button
 * once that file exists with content. That button then opens ShareVideoActivity with both paths.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.util.NativeExpressAdLoader;
import com.pridatra.npc.egpullhair.util.ThreadUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class GifshowActivity extends AppCompatActivity implements
        View.OnClickListener {


    private ImageView imageView;

    private ScrollView scrollView;
    private LinearLayout linearLayout;
    private ImageView shareVideoView;
    private PreviewCountDownTimer previewTimer;
    /**
     * Defaults to an empty string rather than null, so new File(imagePath) in onClick cannot throw
     * a NullPointerException when the intent lacks the extra.
     */
    private String imagePath = "";
    private ActionBar actionBar;

    /**
     * A non-empty path to an existing file of non-zero length shows the button, and a null or
     * empty path hides it. A path whose file is missing or still empty leaves the visibility as it
     * was, so a later tick can still reveal the button.
     */
    private void refreshShareVisibility() {

        String outputPath = MadeEmojeActivity.outputPath;
        if (outputPath != null && !outputPath.equals("")) {
            File file = new File(MadeEmojeActivity.outputPath);
            if (file.exists() && file.length() != 0) {
                shareVideoView.setVisibility(View.VISIBLE);
            }
        } else {
            shareVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Built after each completed QQ share; the positive button listener does nothing, so clicking
     * it only dismisses the dialog.
     */
    private void showResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    private void shareToQQ(final Bundle bundle) {

        // Posting to the main handler runs the SDK call on the UI thread and defers it until the
        // current click handling has returned.
        ThreadUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Skipped when initTencent has not yet created the instance.
                if (null != tencent) {
                    tencent.shareToQQ(GifshowActivity.this, bundle, uiListener);
                }
            }
        });
    }

    /**
     * Created once by initTencent at the end of onCreate and reused for every QQ share.
     */
    Tencent tencent;

    private void initViews() {


        scrollView = findViewById(R.id.sc_image);
        linearLayout = findViewById(R.id.ll_share_item);
        imageView = findViewById(R.id.iv_image);

        // Glide loads the image asynchronously and binds it to the view, with the request tied to
        // this activity's lifecycle.
        Glide.with(this).load(imagePath).into(imageView);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.ll_qzone).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);
        findViewById(R.id.ll_wxqz).setOnClickListener(this);

        shareVideoView = findViewById(R.id.iv_share_video);
        shareVideoView.setOnClickListener(this);
        findViewById(R.id.iv_close_win).setOnClickListener(this);

        // Polls until the generated video exists, then shows its share button
        previewTimer = new PreviewCountDownTimer(5000, 1000);
        // 5000 ms at 1000 ms intervals gives about five checks; onFinish does nothing, so a video
        // written after that does not reveal the button.
        previewTimer.start();
        LinearLayout bannerLayout = findViewById(R.id.banner_container);
        NativeExpressAdLoader adLoader = new NativeExpressAdLoader();
        // The banner container is passed so the loader can place its ad view inside it.
        adLoader.loadAd(bannerLayout, this, "");


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifshow_layout);
        if (getIntent().hasExtra("intentkey_value")) {
            imagePath = getIntent().getStringExtra("intentkey_value");
        }
        // getSupportActionBar returns null when the theme has no action bar, so this screen
        // depends on a theme that provides one.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.share);
        // Views are wired before the Tencent instance exists, which holds because no click can be
        // handled until onCreate returns.
        initViews();
        initTencent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep touching shareVideoView after the
        // activity is gone.
        if (previewTimer != null) {
            previewTimer.cancel();
            previewTimer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the Up arrow but still hands the item to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-static inner class, so each tick can reach the activity's views; it keeps the activity
     * referenced until onDestroy cancels it.
     */
    private class PreviewCountDownTimer extends CountDownTimer {
        public PreviewCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            refreshShareVisibility();
        }

        @Override
        public void onFinish() {

        }
    }

    // Type 5 shares a local image file; other types share title, summary and an image URL
    private void shareImage(int type, String title, String summary, String url) {
        final Bundle params = new Bundle();
        if (type != 5) {
            params.putString("title", title);
            params.putString("targetUrl", "");
            params.putString("summary", summary);

        }

        if (type == 5) {
            params.putString("imageLocalUrl", url);

        } else {
            params.putString("imageUrl", url);

        }
        params.putString(type != 5 ? "imageUrl" : "imageLocalUrl", url);

        params.putString("appName", getString(R.string.app_name));
        // req_type carries the type argument, and cflag carries the bits that the QQ buttons have
        // set in shareFlags so far.
        params.putInt("req_type", type);
        params.putInt("cflag", shareFlags);
        shareToQQ(params);
    }

    /**
     * Bits are OR'ed in by the two QQ buttons and never cleared, so tapping ll_qq and then
     * ll_qzone leaves cflag at 1 | 2 = 3 for every later share in this activity.
     */
    private int shareFlags = 0;

    @Override
    public void onClick(View v) {

        // Built for every click, though only the two intent-based share cases use it; constructing
        // a File does no disk access.
        File f = new File(imagePath);
        switch (v.getId()) {
            case R.id.ll_qq:
                shareFlags |= 1;
                shareImage(5, "", "", imagePath);
                break;
            case R.id.ll_qzone:
                shareFlags |= 0x02;
                shareImage(5, "", "", imagePath);
                break;
            case R.id.ll_wx:
                shareToWeChat(f);
                break;
            case R.id.ll_wxqz:
                shareToTimeline(f);
                break;
            case R.id.iv_close_win:
                finish();
                break;
            case R.id.iv_share_video:
            {
                // Packs the generated video path and this image's path into one extra for
                // ShareVideoActivity; the putExtra overloads require ImageFolder to be Parcelable
                // or Serializable.
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.path = MadeEmojeActivity.outputPath;
                imageFolder.imagepath = imagePath;

                Intent intent = new Intent();
                intent.putExtra("name", imageFolder);
                intent.setClass(this, ShareVideoActivity.class);
                startActivity(intent);
            }
            break;
        }
    }


    protected void initTencent() {
        // Guarded so that repeated calls keep the first instance.
        if (tencent == null) {
            tencent = Tencent.createInstance("", this);
        }
    }

    /**
     * Receives the result of a QQ share request.
     */
    IUiListener uiListener = new IUiListener() {

        @Override
        public void onError(UiError error) {
            // Errors are only logged, and no dialog or toast is shown.
            Log.i("aa", "onError: " + error.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
            // Only a completed share shows the result dialog; the warning and cancel callbacks
            // below do nothing.
            Log.i("aa", "onComplete: " + response.toString());
            showResultDialog();
        }

        @Override
        public void onWarning(int code) {
        }

        @Override
        public void onCancel() {
        }
    };

    private void shareToWeChat(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            // An explicit component sends the image straight to the ShareImgUI activity of the
            // com.tencent.mm package with no chooser. If that activity cannot be started,
            // startActivity throws and the catch shows a toast.
            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as shareToWeChat except for the ShareToTimeLineUI target component.
     */
    private void shareToTimeline(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }


}
