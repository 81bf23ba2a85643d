/*
 * Publishes a local video and its cover image. The user enters a title and description; the server
 * is asked whether the video is already published; if not, both files are uploaded and a record of
 * them is posted. The video comes in as a serialized ImageFolder intent extra, and openId is read
 * from preferences in onCreate. onClick fills the title, content, videoName and imageName fields,
 * which the network callbacks read later. A loading dialog is shown at the start of checkPublish
 * and dismissed at whichever step ends the flow.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import com.bumptech.glide.Glide;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.upload.UploadAuth;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频分享
 */
public class ShareVideoActivity extends AppCompatActivity implements View.OnClickListener{
    private ActionBar actionBar;
    ImageFolder videoInfo;
    private EditText titleEdit;
    private EditText contentEdit;

    private String openId;
    private String title;
    private String content;
    private String videoName;
    private String imageName;

    /**
     * Dismisses the loading dialog for any message it receives, then falls back to default
     * handling.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LoadingDialogHelper.dismissDialog();
            super.handleMessage(msg);
        }
    };

    private void hideSoftInput(){
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than forcing it hidden. The call
        // runs only when the input method manager reports itself active.
        if(imm.isActive()){
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*
      检查当前视频是否已经在服务器上
    */
    private void checkPublish(final String openId, final String videoname){
        // The dialog stays open through the upload and insert steps. Each terminal branch below,
        // and in insertVideoInfo, dismisses it.
        LoadingDialogHelper.showDialog(this,"");
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("name", videoname);
        String url = "http://app.example//OldCode/videos_isPublish.php?";
        HttpMannanger.getSafeFromPost(this, url, map, new HttpCallBack() {

            @Override
            public void onBackListenerFailer(Object obj) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(ShareVideoActivity.this, obj.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object obj) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(ShareVideoActivity.this, obj.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object obj) {
                try {
                    // A code of 1 means the server does not yet have this name, so publishing
                    // continues. Any other code is treated as already published.
                    if (com.alibaba.fastjson.JSON.parseObject(obj.toString(), lib.net.model.BaseResponse.class).code == 1) {
                        // 上传文件和图片，都上传成功后再插入视频信息
                        new Thread() {
                            @Override
                            public void run() {
                                // Because && short-circuits, the cover is uploaded only if the
                                // video upload succeeds. Either failure produces the same failure
                                // toast.
                                final boolean uploaded = uploadFile(videoInfo.path, videoName) && uploadFile(videoInfo.imagepath, imageName);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (uploaded) {
                                            // On success the dialog is left open; insertVideoInfo
                                            // dismisses it once the server answers.
                                            insertVideoInfo(openId, title, content, videoName, imageName);
                                        } else {
                                            LoadingDialogHelper.dismissDialog();
                                            ToastUtil.showText(ShareVideoActivity.this, "视频上传失败", 2000);
                                        }
                                    }
                                });
                            }
                        }.start();
                    } else {
                        ToastUtil.showText(ShareVideoActivity.this, "当前视频已经在服务器上", 2000);
                        // The activity is finished before the dialog is dismissed, and the dialog
                        // is closed through the static helper rather than through this activity.
                        finish();
                        LoadingDialogHelper.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 向服务器插入视频信息
     */
    private void insertVideoInfo(final String openId, final String name, final String content, String path, String imagePath){
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("content", content);
        map.put("path", path);
        map.put("name", name);
        map.put("type", "");
        map.put("imagepath", imagePath);
        Log.i("aa", openId + "======" + imagePath + "======" + imagePath  + "=========" + imagePath);
        String url = "http://app.example//OldCode/videos_inserVideoinfo.php?";
        HttpMannanger.getSafeFromPost(this, url, map, new HttpCallBack() {

            @Override
            public void onBackListenerFailer(Object obj) {
                ToastShowUtil.toast(ShareVideoActivity.this, obj.toString());
                LoadingDialogHelper.dismissDialog();
            }

            @Override
            public void onBackListenerSafeNetError(Object obj) {
                ToastShowUtil.toast(ShareVideoActivity.this, obj.toString());
                LoadingDialogHelper.dismissDialog();
            }

            @Override
            public void onBackListenerSuceesse(Object obj) {
                try {
                    // A code of 1 means the record was stored. The screen then closes; any other
                    // code keeps the screen open so the user can retry.
                    if (com.alibaba.fastjson.JSON.parseObject(obj.toString(), lib.net.model.BaseResponse.class).code == 1) {
                        ToastUtil.showText(ShareVideoActivity.this, "", 2000);
                        finish();
                        LoadingDialogHelper.dismissDialog();
                    } else {
                        ToastUtil.showText(ShareVideoActivity.this, "发布失败", 2000);
                        LoadingDialogHelper.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Performs a blocking upload of the local file at path under the key filename and returns
     * whether the response reports success. It must not be called on the main thread.
     */
    private boolean uploadFile(String path, String filename){
        UploadManager uploader = new UploadManager();
        PrefsHelper.getInstance(this).getString("OpenId");

        Log.i("aa", "" + path);
        ResponseInfo result = uploader.syncPut(path, filename, UploadAuth.create("", "").uploadToken("emojevideo"), null);
        Log.i("aa", "complete: " + result.response);
        return result.isOK();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn:
                // Publishing proceeds only when both fields are non-empty; otherwise the click is
                // ignored with no message. The values are kept in fields because insertVideoInfo
                // reads them later from a callback.
                title = titleEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    return;
                }

                content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                hideSoftInput();
                File file = new File(videoInfo.path);
                File imageFile = new File(videoInfo.imagepath);
                // Upload keys are openId concatenated with the bare file name. For example, openId
                // u1 and /sdcard/a.mp4 give u1a.mp4. The same key is used for the publish check,
                // the upload and the inserted record.
                videoName = openId + file.getName();
                imageName = openId + imageFile.getName();
                checkPublish(openId, videoName);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ImageFolder tag = (ImageFolder) item.getActionView().getTag();
        new File(tag.path);
        item.getItemId();
        return super.onContextItemSelected(item);
    }

    /** 第一次进入执行 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTranslucent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shareimages);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.add_video);
        // videoInfo must be present in the intent under the key name. It supplies the cover shown
        // here and the two file paths used when publishing.
        videoInfo = (ImageFolder) getIntent().getSerializableExtra("name");
        ImageView v = findViewById(R.id.file_cover_view);
        Glide.with(this).load(videoInfo.imagepath).into(v);


        titleEdit = findViewById(R.id.title);
        contentEdit = findViewById(R.id.content);
        // openId is read once here and reused for every request and upload key for the life of the
        // screen.
        openId = PrefsHelper.getInstance(this).getString("OpenId");

        findViewById(R.id.rightBtn).setOnClickListener(this);
        findViewById(R.id.leftBtn).setOnClickListener(this);

        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.shape_bar_bg));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("InlinedApi")
    public void setStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
