/*
 * Lists the device's videos whose paths contain "AppMedia/output" in a grid with cached
 * first-frame thumbnails, and lets the user view, delete, share to QQ or WeChat, or publish each
 * one. onCreate sets up the views and starts VideoScanThread, which reads MediaStore on a
 * background thread, feeds step values to the loading dialog and posts the finished list to
 * updateHandler on the main thread. Publishing needs an "OpenId" in PrefsHelper; without one,
 * showLoginDialog starts QQ login (finished in onActivityResult and userInfoListener) or WeChat
 * auth (finished in onPostResume, fetchAccessToken and fetchUserInfo). Both login paths end in
 * userInfoHandler message 1, which calls uploadUserInfo, and that stores the profile only when the
 * server answers code 1 or 2.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelix.uitl.BitmapSaver;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.VideoItemAdapter;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import lib.net.model.BaseResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled only by VideoScanThread and handed to updateHandler as msg.obj; loadVideos swaps in a
     * fresh list before each scan, so a running adapter never shares the list being appended to.
     */
    List<ImageFolder> videoList = new ArrayList<ImageFolder>();
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity (the
     * main thread) and may touch views. Each message carries the scanned list: the adapter is
     * reset, the grid or the empty view is shown, and both loading dialogs are dismissed.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            adapter.setList((ArrayList<ImageFolder>) msg.obj);
            gridView.setAdapter(adapter);
            if (null == adapter.getList() || adapter.getList().size() == 0) {
                showEmptyView();
            } else
                gridView.setVisibility(View.VISIBLE);
            LoadingDialogHelper.dismissDialog();
            dismissLoadingDialog();
            super.handleMessage(msg);
        }
    };
    private GridView gridView;
    private VideoItemAdapter adapter;
    private ActionBar actionBar;
    TextView emptyView;
    /**
     * QQ SDK entry point; ensureTencent creates it lazily and initTencentListeners replaces it
     * with one built on the application context.
     */
    Tencent tencent;
    /**
     * accessToken, openId and gender are written by whichever login path ran last and are read by
     * userInfoHandler when it uploads.
     */
    String accessToken;
    String openId;
    String gender;
    IUiListener loginListener, userInfoListener;
    private IWXAPI wxApi;
    /**
     * Static, so the last fetched profile outlives this activity instance; set by both login paths
     * and by userInfoHandler message 0.
     */
    public static String nickname;
    public static String headImageUrl;
    /**
     * Shows showShareResultDialog when a QQ share completes; errors are only logged and cancel or
     * warning do nothing.
     */
    IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Log.i("aa", "onComplete: " + response.toString());
            showShareResultDialog();
        }

        @Override
        public void onError(UiError error) {
            Log.i("aa", "onError: " + error.errorMessage);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int i) {

        }
    };
    private int count = 0;

    /**
     * Null until the first loadVideos call; updateLoadingProgress and dismissLoadingDialog check
     * for null before using it.
     */
    LoadingDialog loadingDialog;

    /**
     * Results arrive later through updateHandler, so callers must not read videoList right after
     * this returns; which videos are kept is decided inside VideoScanThread by a fixed path
     * fragment.
     */
    void loadVideos(String folderPath) {
        videoList = new ArrayList<ImageFolder>();
        showLoadingDialog();
        new VideoScanThread().start();
    }

    /**
     * Returns the frame MediaMetadataRetriever picks when no time is given, or null when the
     * source cannot be opened or decoded. IllegalArgumentException is caught before
     * RuntimeException because it is a subclass, and release runs in finally on every path.
     */
    public Bitmap extractVideoFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
            return bitmap;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) { // release() declares IOException from API 29 on
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Only a successful QQ login result is handled. The SDK hands the data to loginListener, which
     * stores openid and token on tencent; the UserInfo request then uses that token and reports to
     * userInfoListener. Both listeners must already exist, which showLoginDialog ensures by
     * calling initTencentListeners before tencent.login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request code of the QQ login result
        if (requestCode == 11101) {
            if (resultCode == RESULT_OK) {
                try {
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                    Tencent.handleResultData(data, loginListener);
                    new com.tencent.connect.UserInfo(this, tencent.getQQToken()).getUserInfo(userInfoListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The empty-view tip opens HomeEmojeActivity and closes this screen, while the
        // online-video button opens OnLineVideoActivity and keeps this one on the back stack.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.no_video_tip:

                Intent intent2 = new Intent();
                intent2.setClass(this, HomeEmojeActivity.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.online_video:
                Intent intent = new Intent();
                intent.setClass(this, OnLineVideoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The chosen video comes from the tag on the menu item's action view, so whoever builds the
     * context menu must attach an action view tagged with an ImageFolder; otherwise getTag or the
     * cast fails here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        View view = item.getActionView();

        ImageFolder imageFolder = (ImageFolder) view.getTag();
        File file = new File(imageFolder.path);

        switch (item.getItemId()) {
            case R.id.action_delete:
                try {
                    // The file is removed and then its MediaStore row is removed by matching _data
                    // to the absolute path, so the next scan no longer lists it; failures are only
                    // printed and the grid entry is removed regardless.
                    file.delete();
                    ContentResolver contentResolver = getContentResolver();
                    Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    contentResolver.delete(video, "_data = ?", new String[]{file.getAbsolutePath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.getList().remove(imageFolder);
                adapter.notifyDataSetChanged();
                if (null == adapter.getList() || adapter.getList().size() == 0) {
                    showEmptyView();
                } else
                    gridView.setVisibility(View.VISIBLE);
                break;
            // Both the QQ and the Qzone entry send the file through the same QQ share intent.
            case R.id.action_qq:
                shareToQq(imageFolder.path);
                break;
            case R.id.action_qzone:
                shareToQq(imageFolder.path);
                break;
            case R.id.action_wechat:
                shareFileToWechat(file);
                break;
            case R.id.action_wxtimeline:
                shareFileToTimeline(file);
                break;
            case R.id.action_publish:


                // Re-reads the stored OpenId into the field; an empty value means no login has
                // finished, so the login dialog is shown instead of opening ShareVideoActivity.
                openId = PrefsHelper.getInstance(this).getString("OpenId");
                if (TextUtils.isEmpty(openId)) {
                    showLoginDialog();

                } else {
                    Intent intent = new Intent();
                    // Sends the whole ImageFolder under "name", whereas the grid's item click
                    // sends only the path string under the same key.
                    intent.putExtra("name", imageFolder);
                    intent.setClass(this, ShareVideoActivity.class);
                    startActivity(intent);
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Main-thread handler that ends both login flows. Message 0 takes a nickname from a JSONObject
     * in msg.obj; message 1 ignores msg.obj and uploads the profile fields, or shows a snackbar
     * when no openId was obtained.
     */
    Handler userInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {

                JSONObject response = (JSONObject) msg.obj;
                if (response.has("nickname")) {
                    try {
                        nickname = response.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (msg.what == 1) {

                Log.i("aa", "info===" + nickname + "===" + headImageUrl + "====" + openId + "===" + gender);
                if (TextUtils.isEmpty(openId))
                    Snackbar.make(findViewById(R.id.gridView), "", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                else
                    uploadUserInfo(openId, gender, nickname, headImageUrl);
            }
        }
    };

    /**
     * Trades a WeChat authorization code for an access token and openid through the OAuth
     * endpoint, then chains fetchUserInfo. The parsed values are locals that shadow the fields, so
     * the fields are set only later by fetchUserInfo; parse errors are printed and stop the chain.
     */
    private void fetchAccessToken(String code){
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" +
                "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";

        HttpMannanger.getSafeHttp(this, url, new HttpCallBack(){

            @Override
            public void onBackListenerSuceesse(Object obj) {
                try {
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(obj.toString());
                    String accessToken = json.getString("access_token");
                    String openId = json.getString("openid");

                    fetchUserInfo(accessToken, openId);

                } catch (Exception E) {
                    E.printStackTrace();
                }
            }

            @Override
            public void onBackListenerFailer(Object obj) {

            }

            @Override
            public void onBackListenerSafeNetError(Object obj) {

            }
        });
    }

    /**
     * Reads openid, sex, nickname and headimgurl from the WeChat profile endpoint into the fields
     * and statics, then sends empty message 1 so userInfoHandler uploads them on the main thread.
     */
    private void fetchUserInfo(String accessToken, String openId){

        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;

        HttpMannanger.getSafeHttp(this, url, new HttpCallBack(){

            @Override
            public void onBackListenerSuceesse(Object obj) {
                try {
                    com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(obj.toString());
                    MyVideoActivity.this.openId = json.getString("openid");
                    // sex is read as an Integer and turned into a string by concatenation before
                    // the next line maps it.
                    MyVideoActivity.this.gender = json.getInteger("sex") + "";
                    MyVideoActivity.this.gender = MyVideoActivity.this.gender.equals("1") ? "" : "";

                    nickname = json.getString("nickname");
                    headImageUrl = json.getString("headimgurl");
                    userInfoHandler.sendEmptyMessage(1);
                } catch (Exception E) {
                    E.printStackTrace();
                }

            }

            @Override
            public void onBackListenerFailer(Object obj) {

            }

            @Override
            public void onBackListenerSafeNetError(Object obj) {

            }
        });
    }

    /**
     * Sends a WeChat SendAuth request with scope snsapi_userinfo after checking that WeChat is
     * installed. The resulting code is not returned here; it reaches this screen through
     * LoginActivity.pendingAuthCode, which onPostResume consumes.
     */
    private void sendWechatAuth(){
        wxApi = WXAPIFactory.createWXAPI(this, "", true);
        wxApi.registerApp("");
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = "wechat_sdk_demo_test";
        wxApi.sendReq(request);
    }

    /**
     * Posts the four profile values to the server. Only response codes 1 or 2 persist them under
     * the same keys the rest of the screen reads ("OpenId" is checked before publishing) and
     * dismiss the helper dialog; other codes or parse errors leave prefs unchanged.
     */
    private void uploadUserInfo(final String openId, final String gender, final String nickname, final String headImageUrl) {
        Map<String, String> para = new HashMap<String, String>();
        para.put("openId", openId);
        para.put("nickname", nickname);
        para.put("image", headImageUrl);
        para.put("sex", gender);
        Log.i("aa", openId + "======" + nickname + "======" + headImageUrl+ "=========" + gender );
        HttpMannanger.getSafeFromPost(this, "http://app.example//egpull/user_load.php?", para, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object obj) {
                try {
                    BaseResponse response = com.alibaba.fastjson.JSON.parseObject(obj.toString(), BaseResponse.class);
                    if (response.code == 1 || response.code == 2) {
                        PrefsHelper.getInstance(MyVideoActivity.this).putString("OpenId", openId);
                        PrefsHelper.getInstance(MyVideoActivity.this).putString("sex", gender);
                        PrefsHelper.getInstance(MyVideoActivity.this).putString("nickname", nickname);
                        PrefsHelper.getInstance(MyVideoActivity.this).putString("image", headImageUrl);
                        LoadingDialogHelper.dismissDialog();
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }

            @Override
            public void onBackListenerFailer(Object error) {
            }

            @Override
            public void onBackListenerSafeNetError(Object obj) {
            }
        });
    }

    private void shareFileToWechat(File file) {

        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same URI choice and error handling as shareFileToWechat, but aimed at the WeChat timeline
     * activity and without a MIME type on the intent.
     */
    private void shareFileToTimeline(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new dialog is created on every scan. Its width is widened to the full display width after
     * show(), once the dialog window exists.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(this, R.style.Theme_AppCompat_Light_Dialog);
        loadingDialog.show();

        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        loadingDialog.getWindow().setAttributes(layoutParams);
    }

    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Called from VideoScanThread with a step value per media row; it does nothing if the dialog
     * was never shown.
     */
    private void updateLoadingProgress(int progress) {
        if (null != loadingDialog) {
            loadingDialog.sendProgress(progress);
        }
    }

    /**
     * Swaps the grid for the empty-state tip, which is also the clickable view that leads to
     * HomeEmojeActivity.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * The positive button starts WeChat auth; the "QQ" button first builds fresh listeners and a
     * fresh Tencent instance, since onActivityResult passes those same listeners to the SDK.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage("\u4f60\u8fd8\u6ca1\u6709\u767b\u9646\uff0c\u8bf7\u9009\u62e9");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendWechatAuth();
            }
        });
        builder.setNegativeButton("QQ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                initTencentListeners();
                tencent.login(MyVideoActivity.this, "all", loginListener);

            }
        });
        builder.show();
    }

    /**
     * Confirmation dialog after a QQ share; its button only closes it.
     */
    private void showShareResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen the same way the back button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks up a WeChat auth code left in a static by LoginActivity. It is cleared right after the
     * call, and the code is already copied into the request URL, so each code is exchanged once
     * even though the screen resumes again later.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if(!TextUtils.isEmpty(LoginActivity.pendingAuthCode)){
            LoadingDialogHelper.showDialog(this, "");
            fetchAccessToken(LoginActivity.pendingAuthCode);
            LoginActivity.pendingAuthCode = null;
        }
    }

    /**
     * setTransparentStatusBar runs before super.onCreate and setContentView so the window flags
     * are in place before any content is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);

        gridView = findViewById(R.id.gridView);
        adapter = new VideoItemAdapter();
        adapter.setContext(this);

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.my_videos);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));

        ensureTencent();

        findViewById(R.id.online_video).setOnClickListener(this);
        emptyView = findViewById(R.id.no_video_tip);
        emptyView.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The position indexes the adapter's current list, which may be shorter than the
                // scan result after deletions; the viewer receives only the path string.
                intent.putExtra("name", ((ImageFolder) adapter.getList().get(i)).path);
                intent.setClass(MyVideoActivity.this, VideoViewActivity.class);
                startActivity(intent);
            }
        });

        // Built from external storage, but the scan itself keeps rows by checking for the
        // "AppMedia/output" fragment in each MediaStore path.
        String outputPath = Environment.getExternalStorageDirectory().getPath() + "/AppMedia/output";
        loadVideos(outputPath);


    }

    /**
     * Shares a video to QQ through its JumpActivity wrapped in a chooser, using the same content
     * or file URI choice as the WeChat share methods; unlike them it has no try block.
     */
    public void shareToQq(String filename) {

        File file = new File(filename);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * On API 19 and later the status bar is made translucent; earlier versions get the
     * translucent-navigation flag instead. The lint suppression covers those API 19 constants,
     * which are inlined as plain ints.
     */
    @SuppressLint("InlinedApi")
    public void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * Creates the Tencent instance only if none exists, so repeated calls keep the first one.
     */
    protected void ensureTencent() {

        if (tencent == null) {
            tencent = Tencent.createInstance("", this);
        }
    }

    /**
     * Must run before tencent.login. loginListener copies openid, access_token and expires_in onto
     * tencent so the UserInfo call in onActivityResult is authorized. userInfoListener needs
     * "ret", nickname, gender and figureurl_qq_2; any missing key throws, the exception is
     * swallowed, and no upload happens.
     */
    public void initTencentListeners() {

        tencent = Tencent.createInstance("", getApplicationContext());

        loginListener = new IUiListener() {

            @Override
            public void onComplete(Object result) {
                JSONObject response = (JSONObject) result;
                Log.e("COMPLETE:", response.optString("openid"));
                try {
                    openId = response.getString("openid");
                    accessToken = response.getString("access_token");
                    String expires = response.getString("expires_in");
                    tencent.setOpenId(openId);
                    tencent.setAccessToken(accessToken, expires);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onWarning(int code) {
            }

            @Override
            public void onCancel() {
            }


        };

        userInfoListener = new IUiListener() {

            @Override
            public void onComplete(Object result) {

                if (result == null) {
                    return;
                }
                try {
                    JSONObject response = (JSONObject) result;
                    Log.i("", response.toString());
                    response.getInt("ret");
                    nickname = response.getString("nickname");
                    gender = response.getString("gender");//String
                    headImageUrl = response.getString("figureurl_qq_2");//String
                    Message msg = new Message();
                    // msg.obj carries the avatar URL, but message 1 in userInfoHandler reads the
                    // fields instead.
                    msg.obj = response.getString("figureurl_qq_2");
                    msg.what = 1;
                    userInfoHandler.sendMessage(msg);
                } catch (Exception E) {
                }
            }

            @Override
            public void onError(UiError error) {
            }

            @Override
            public void onWarning(int code) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * Background scan of MediaStore videos. The scan runs and posts its list only when external
     * storage is mounted; each kept row becomes an ImageFolder with path, title and a cached
     * thumbnail path.
     */
    class VideoScanThread extends Thread {

        public void run() {

            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                ContentResolver videoResolver = MyVideoActivity.this.getApplicationContext().getContentResolver();
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // A null cursor still posts the empty list so the UI can dismiss the dialogs and
                // show the empty view.
                Cursor videoCursor = videoResolver.query(videoUri, null, null, null, null);
                if (videoCursor == null) {

                    Message message = new Message();
                    message.obj = videoList;
                    updateHandler.sendMessage(message);
                    return;
                }
                // On an empty cursor moveToFirst leaves it after the last row, so the loop is
                // skipped and an empty list is posted.
                videoCursor.moveToFirst();

                while (!videoCursor.isAfterLast()) {
                    String fileName = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String filePath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long fileSize = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // Duration is read as an int, widened to long, and used only in the log line.
                    long duration = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    int id = videoCursor.getInt(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                    String thumbnailPath = null;

                    String[] projection = new String[]{
                            MediaStore.Video.Thumbnails.DATA,
                            MediaStore.Video.Thumbnails.VIDEO_ID};
                    String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                    String[] args = new String[]{id + ""};

                    // A separate thumbnail lookup runs for every video by VIDEO_ID, and its cursor
                    // is closed each time whether or not a row matched.
                    Cursor thumbsCursor = getApplicationContext().getContentResolver()
                            .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, args, null);
                    if (thumbsCursor != null && thumbsCursor.moveToFirst()) {
                        thumbnailPath = thumbsCursor.getString(thumbsCursor.getColumnIndexOrThrow(
                                MediaStore.Video.Thumbnails.DATA));

                    }
                    if (thumbsCursor != null) {
                        thumbsCursor.close();
                    }

                    Log.i("aa", fileName + "=============" + filePath + "==========" + fileSize + "====" + duration);
                    // Plain substring match on the stored path; rows elsewhere are skipped but
                    // still advance the progress below.
                    if (filePath.contains("AppMedia/output")) {

                        ImageFolder imageFolder = new ImageFolder();
                        imageFolder.path = filePath;
                        imageFolder.filename = fileName;
                        // The cache file name comes from the sanitized title, so a frame is
                        // extracted only the first time a title is seen and videos with the same
                        // sanitized title share one thumbnail file.
                        String imageFileName = MyVideoActivity.this.getExternalCacheDir().getPath() + "/AppMedia/" + RewardAdManager.sanitizeName(fileName);
                        if (!new File(imageFileName).exists()) {
                            BitmapSaver.getInstance().saveBitmap(extractVideoFrame(filePath), imageFileName);
                        }
                        imageFolder.imagepath = imageFileName;
                        videoList.add(imageFolder);
                    }
                    // Step size depends on the total row count, not on the current row: 30 rows
                    // give 10 per row, 80 give 3, 200 give 1, 10 or fewer give 15, and exactly 50
                    // or exactly 100 fall through to 15.
                    if (videoCursor.getCount() > 10 && videoCursor.getCount() < 50) {
                        updateLoadingProgress(10);
                    } else if (videoCursor.getCount() > 50 && videoCursor.getCount() < 100) {
                        updateLoadingProgress(3);
                    } else if (videoCursor.getCount() > 100) {
                        updateLoadingProgress(1);
                    } else
                        updateLoadingProgress(15);
                    videoCursor.moveToNext();
                }
                videoCursor.close();

                // Posts the finished list; updateHandler runs it on the main thread, where the
                // adapter and views are updated.
                Message message = new Message();
                message.obj = videoList;
                updateHandler.sendMessage(message);
            }
        }
    }
}
