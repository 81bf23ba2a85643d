/*
 * A launch screen that either shows a splash ad or goes straight to HomeActivity, depending on the
 * boolean adview_tag stored in preferences by an earlier launch. When the tag is false, onCreate
 * asks a server about ad display for this package and for the store name in the activity's
 * meta-data. checkAdSwitch saves that answer for the next launch while the app moves on at once.
 * On the ad path, an error, a timeout, a missing ad or view, a skip or the end of the countdown
 * each call goHome. The screen also registers for push on each creation and ignores the back key.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.App;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ad.TTAdHelper;
import com.pridatra.npc.egpullhair.db.ItemsResult;
import com.alibaba.fastjson.JSON;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.LogUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelComeActivity extends Activity implements EasyPermission.PermissionCallback, View.OnClickListener {

    /**
     * Set in loadSplashAd from TTAdHelper's ad manager for this activity.
     */
    private TTAdNative adNative;
    private ImageView logoView;
    /**
     * The loaded splash view is added here; if the container is null, the user is sent home
     * instead.
     */
    private RelativeLayout splashContainer;
    /**
     * On a message with what 1 it opens HomeActivity and finishes this screen; other messages are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent();
                if (PrefsHelper.getInstance(WelComeActivity.this).getBoolean("adview_tag")) {
                    intent.setClass(WelComeActivity.this, HomeActivity.class);
                } else {
                    intent.setClass(WelComeActivity.this, HomeActivity.class);
                }

                WelComeActivity.this.startActivity(intent);
                WelComeActivity.this.finish();
            }
        }
    };


    private void loadAd() {
        //广告位id
        loadSplashAd("YOUR_SPLASH_AD_CODE_ID");
    }

    /**
     * Asks the server whether ads should show for this package and store. A true J_return stores
     * adview_tag false and a false one stores true. Parse failures and network errors leave the
     * stored tag unchanged. The value only affects the next launch, because onCreate has already
     * chosen its path.
     */
    private void checkAdSwitch(String metaData) {
        Log.i("aa", metaData + "==========");
        HttpMannanger.getSafeHttp(this,
                "http://api.service.example//OldCode/app_adview_contorll/getapp_adview_isdisplay.php?app_pagename="
                        + WelComeActivity.this.getPackageName() + "&app_stroe=" + metaData, new HttpCallBack() {
                    @Override
                    public void onBackListenerSuceesse(Object o) {
                        try {
                            ItemsResult itemsResult = JSON.parseObject(o.toString(), ItemsResult.class);
                            if (itemsResult.J_return) {
                                PrefsHelper.getInstance(WelComeActivity.this).putBoolean("adview_tag", false);
                            } else {
                                PrefsHelper.getInstance(WelComeActivity.this).putBoolean("adview_tag", true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBackListenerFailer(Object o) {

                    }

                    @Override
                    public void onBackListenerSafeNetError(Object o) {

                    }
                });
    }

    /**
     * Used by every splash outcome and by the no-ad path. Finishing removes the launch screen, so
     * Back from HomeActivity does not return to it.
     */
    private void goHome() {
        Intent intent = new Intent();
        intent.setClass(WelComeActivity.this, HomeActivity.class);
        startActivity(intent);// 打开主页面
        finish();// 结束退出欢迎页面
    }

    /**
     * 注册推送服务
     */
    private void registerPush() {
        // Debug logging is enabled, and the token is read both before and after registration
        // starts. Registration runs with the application context, and its callback only logs the
        // outcome.
        XGPushConfig.enableDebug(this, true);

        XGPushConfig.getToken(this);

        // 传递的参数为ApplicationContext
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i("aa", "+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:"
                        + msg);
            }

            @Override
            public void onSuccess(Object data, int flag) {
                Log.i("aa", "+++ register push sucess. token:" + data + "flag" + flag);
            }
        });

        XGPushConfig.getToken(this);

    }


    /**
     * Requests a splash ad for the given ad unit, asking for a 1080 by 1920 image with deep links
     * allowed. The trailing 5000 passed to loadSplashAd is the load timeout in milliseconds, after
     * which onTimeout sends the user home.
     */
    private void loadSplashAd(String adUnitId) {
        LogUtil.LogInfo("jzj", adUnitId);
        adNative = TTAdHelper.getAdManager().createAdNative(this);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                LogUtil.LogInfo("jzj", String.valueOf(message));
                goHome();
            }

            @Override
            @MainThread
            public void onTimeout() {
                LogUtil.LogInfo("jzj", "onTimeout");
                goHome();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                LogUtil.LogInfo("jzj", "开屏广告请求成功");
                if (ad == null) {
                    goHome();
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The view is shown only when it exists, the container was found and the activity
                // is not already finishing. Otherwise the user goes home, though the interaction
                // listener below is still set.
                if (view != null && splashContainer != null && !WelComeActivity.this.isFinishing()) {
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(view);
                } else {
                    goHome();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.LogInfo("jzj", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.LogInfo("jzj", "onAdShow");
                    }

                    // Skipping the ad or letting its countdown end both lead home; clicks and
                    // impressions are only logged.
                    @Override
                    public void onAdSkip() {
                        LogUtil.LogInfo("jzj", "onAdSkip");
                        goHome();
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogUtil.LogInfo("jzj", "onAdTimeOver");
                        goHome();
                    }
                });
                // For the interaction type numbered 4 a download listener is attached; its only
                // state change is setting hasShow on the first active-download callback.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * Creates NPCPanda/cache under the app's external cache directory, leaving existing folders in
     * place, and returns that cache folder.
     */
    public File createCacheDir() {
        new File(getExternalCacheDir().getPath() + "/NPCPanda").mkdir();
        File cacheDir = new File(getExternalCacheDir().getPath() + "/NPCPanda/cache");
        cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * Returns the versionName from this package's own PackageInfo; onCreate shows it with " for
     * android" appended.
     */
    public String getVersionName() throws PackageManager.NameNotFoundException {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;

        ApplicationInfo info = packInfo.applicationInfo;
        String className = info.className;
        String name = info.name;

        return version;
    }


    /**
     * 全屏
     */
    @SuppressLint("InlinedApi")
    public void setFullScreen() {
        // requestWindowFeature must run before any content is set, which is why onCreate calls
        // this before setContentView. On API 21 and up the layout also extends under the status
        // bar, which is made transparent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21
            View decorView = null;
            try {
                decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override

    public void onClick(View view) {
        // Only the view with id login_button is handled. Each permission in App.PERMISSIONS is
        // checked; if any is missing, the whole list is requested with code 1001 and
        // onRequestPermissionsResult continues. Otherwise loadfrst is saved and HomeActivity
        // opens.
        if (view.getId() == R.id.login_button) {
            boolean mHasPermission = true;
            for (String permission : App.PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    mHasPermission = false;
                }
            }
            if (!mHasPermission) {
                ActivityCompat.requestPermissions(this, App.PERMISSIONS, 1001);
            } else {

                Log.i("aa", "==========mHasPermission=true==");
                PrefsHelper.getInstance(this).putBoolean("loadfrst", true);
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        // 创建一个缓存目录
        createCacheDir();
        setContentView(R.layout.activity_welcome);
        // splashContainer must be looked up before loadAd runs below, since the ad callback adds
        // its view to it.
        splashContainer = findViewById(R.id.splash_container);
        //判断是否第一次运行
        PrefsHelper.getInstance(this).getString(WelComeActivity.class.getName() + DensityUtil.getDate());

        TextView tvVersionName = findViewById(R.id.tv_version);
        try {
            tvVersionName.setText(getVersionName() + " for android");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        logoView = findViewById(R.id.logo);

        LogUtil.LogDebug("jzj", PrefsHelper.getInstance(this).getBoolean("adview_tag") + "========");
        if (PrefsHelper.getInstance(this).getBoolean("adview_tag")) {
            loadAd();
        } else {
            String data_chinal = null;
            try {
                ActivityInfo activityInfo =
                        getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
                // The store name comes from the data_chinal meta-data entry declared for this
                // activity.
                data_chinal = activityInfo.metaData.getString("data_chinal");
                checkAdSwitch(data_chinal);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // goHome runs right after checkAdSwitch starts, without waiting for its reply.
            goHome();
        }

        // 注册推送
        registerPush();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never reaches the base class, so the user cannot leave the launch
        // screen with it; other keys fall through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for the request made by onClick. A single denied permission leaves the
        // user on this screen, and a full grant saves loadfrst and opens HomeActivity just as
        // onClick does.
        if (requestCode == 1001) {
            boolean mHasPermission = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    mHasPermission = false;
                    break;
                }
            }
            if (mHasPermission) {

                PrefsHelper.getInstance(this).putBoolean("loadfrst", true); //第一次登陆成功，保存登录状态标示
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

    }

}
