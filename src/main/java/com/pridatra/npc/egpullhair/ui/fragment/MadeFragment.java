/*
 * Drives a screen of entries that open other activities, a photo picker whose selection is turned
 * into a GIF on a worker thread, and social login through QQ and WeChat. WeChat login starts from
 * an authorization code, taken either from the static authCode in onResume or from an activity
 * result with request code 9. The code is exchanged for an access token and openid, then the
 * profile is fetched into the nickname, headImageUrl, sex and openId fields. loginHandler then
 * posts that profile to the server, and on success it is stored in preferences and the user info
 * screen opens. The three Handlers carry results from callbacks and the GIF thread back to the
 * fragment's thread, where the loading dialog is shown and closed. QQ results are passed on to the
 * Tencent SDK.
 */
package com.pridatra.npc.egpullhair.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import libs.common.model.BaseResponse;

import com.bumptech.glide.Glide;
import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.GifshowActivity;
import com.pridatra.npc.egpullhair.ui.GridViewActivity;
import com.pridatra.npc.egpullhair.ui.HomeEmojeActivity;
import com.pridatra.npc.egpullhair.ui.LoginActivity;
import com.pridatra.npc.egpullhair.ui.MyVideoActivity;
import com.pridatra.npc.egpullhair.ui.PhotoPickerBuilder;
import com.pridatra.npc.egpullhair.ui.SettingActivity;
import com.pridatra.npc.egpullhair.ui.UserInfosActivity;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.GifSaver;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class MadeFragment extends Fragment implements View.OnClickListener, EasyPermission.PermissionCallback {
    private View rootView;
    private Tencent tencent;

    IUiListener loginListener;
    IUiListener shareListener;
    LinearLayout container;

    /**
     * nickname and headImageUrl are static, so they outlive this instance. requestUserInfo writes
     * them, and loginHandler reads them before uploadUser.
     */
    public static String nickname;
    String openId;
    String sex;
    public static String headImageUrl;
    String userKey;

    /**
     * Static hand-off for a WeChat authorization code. onResume consumes a non-empty value once
     * and then sets it to null. TextUtils.isEmpty treats both null and the initial empty value as
     * nothing pending.
     */
    public static String authCode = "";
    int lastState = 0;

    /**
     * Granted permissions need no follow-up, but EasyPermission.PermissionCallback requires this
     * method.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Asks under request code 11 for storage, network, phone state, location, internet and camera
     * permissions. Below Android M, permissions are granted at install, so nothing is asked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.with(this).addRequestCode(11)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.CAMERA
                    ).request();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        PrefsHelper.getInstance(getActivity()).getBoolean("adview_tag");
        requestPermissions();
    }

    /**
     * 微信 用授权码获取 access_token 和 openid
     */
    private void requestAccessToken(String code) {
        // Exchanges the code for access_token and openid through WeChat's OAuth endpoint. The
        // error callbacks close the loading dialog, which onResume shows before calling this.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        HttpMannanger.getSafeHttp(getContext(), path, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object response) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
                String accessToken = jsonObject.getString("access_token");
                String openId = jsonObject.getString("openid");
                // Success chains straight into the profile request. The dialog stays open until
                // uploadUser or loginHandler closes it.
                requestUserInfo(accessToken, openId);
            }

            @Override public void onBackListenerSafeNetError(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(getActivity(), error.toString());
            }

            @Override public void onBackListenerFailer(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(getActivity(), error.toString());
            }
        });
    }

    /**
     * 微信 获取用户信息
     */
    private void requestUserInfo(String accessToken, String openId) {
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        FinalHttp finalHttp = new FinalHttp();
        HttpMannanger.getSafeHttp(getActivity(), path, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object response) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.toString());
                MadeFragment.this.openId = jsonObject.getString("openid");

                // sex is read as an integer and mapped: 1 gives 男, and any other value gives 女. A
                // missing value becomes the string "null", which also gives 女.
                sex = jsonObject.getInteger("sex") + "";
                if (sex.equals("1")) {
                    sex = "男";
                } else {
                    sex = "女";
                }
                nickname = jsonObject.getString("nickname");
                headImageUrl = jsonObject.getString("headimgurl");
                // Message 1 makes loginHandler check openId, then either upload the profile or
                // report that login was not authorized.
                MadeFragment.this.loginHandler.sendEmptyMessage(1);
            }

            @Override public void onBackListenerSafeNetError(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(getActivity(), error.toString());
            }

            @Override public void onBackListenerFailer(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(getActivity(), error.toString());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters set on the root element in
        // XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_made, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment comes back to the front. Clearing authCode right
        // after use keeps the same code from being exchanged twice.
        if (!TextUtils.isEmpty(authCode)) {
            LoadingDialogHelper.showDialog(getActivity(), "请稍等....");
            requestAccessToken(authCode);
            authCode = null;
        }

    }

    private void bindViews() {
        // Click listeners are bound in onActivityCreated, after onCreateView has set rootView.
        // Each one routes to onClick by view id.
        rootView.findViewById(R.id.ll_Photo).setOnClickListener(this);
        rootView.findViewById(R.id.ll_Emoji).setOnClickListener(this);
        rootView.findViewById(R.id.ll_mine).setOnClickListener(this);
        rootView.findViewById(R.id.ll_Setting).setOnClickListener(this);
        rootView.findViewById(R.id.ll_MyWorks).setOnClickListener(this);
        rootView.findViewById(R.id.ll_MyVideo).setOnClickListener(this);

        ImageView im_Emojj = rootView.findViewById(R.id.im_Emojj);
        ImageView im_Photo = rootView.findViewById(R.id.im_Photo);
        ImageView im_Gif = rootView.findViewById(R.id.im_Gif);
        ImageView im_Setting = rootView.findViewById(R.id.im_Setting);

        container = rootView.findViewById(R.id.container);

        PrefsHelper.getInstance(getActivity()).getBoolean("adview_tag");

        Glide.with(this).load(R.drawable.ic_emoji).into(im_Emojj);
        Glide.with(this).load(R.drawable.ic_photo).into(im_Photo);
        Glide.with(this).load(R.drawable.ic_gif).into(im_Gif);
        Glide.with(this).load(R.drawable.ic_setting).into(im_Setting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The loading dialog is shown through loadingHandler, while the GIF is encoded on
                // a separate thread.
                loadingHandler.sendEmptyMessage(1);
                final List selected = data.getParcelableArrayListExtra("select_result");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Encodes the selected images into a GIF named "test" plus the current
                            // milliseconds, using selectMode and the numbers 240 and 400. The
                            // resulting path is then sent to gifshowHandler as msg.obj.
                            String localPath = GifSaver.saveImageListAsGif(getContext(), "test" + System.currentTimeMillis(), selected, selectMode, 240, 400);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = localPath;
                            gifshowHandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an encode error, only the dialog is closed, posted to
                            // gifshowHandler's thread. No screen opens.
                            gifshowHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialogHelper.dismissDialog();
                                }
                            });
                        }
                        super.run();
                    }
                }.start();
            }
        }
        // qq
        else if (requestCode == 11101) {
            // For the QQ result, the data goes to the Tencent SDK with loginListener, and a
            // UserInfo request then reports to shareListener. Any exception is only logged.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);

                    //使用来自QQ Connect的数据加载用户的信息
                    Tencent.handleResultData(data, loginListener);
                    com.tencent.connect.UserInfo userinfo = new com.tencent.connect.UserInfo(getActivity(), tencent.getQQToken());
                    userinfo.getUserInfo(shareListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // wx
        else if ((requestCode == 9) && (resultCode == Activity.RESULT_OK)) {
            try {
                // The WeChat code arrives in the name extra and goes straight to
                // requestAccessToken. No loading dialog is shown on this path.
                String code = data.getStringExtra("name");
                requestAccessToken(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();
        switch (v.getId()) {
            case R.id.ll_MyVideo:
                mIntent.setClass(getActivity(), MyVideoActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_Photo:
                PhotoPickerBuilder photoPickerBuilder = PhotoPickerBuilder.create();
                // Allows up to 9 images in multi-select mode with the camera offered. The result
                // returns to onActivityResult with request code 1.
                photoPickerBuilder.showCamera(true).count(9).multi().start(MadeFragment.this, 1);
                break;

            case R.id.ll_mine:
                //判断登录状态
                openId = PrefsHelper.getInstance(getActivity()).getString("OpenId");
                if (TextUtils.isEmpty(openId)) {
                    mIntent.setClass(getActivity(), LoginActivity.class);
                    startActivity(mIntent);
                } else {
                    mIntent.setClass(getActivity(), UserInfosActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.ll_Emoji:
                mIntent.setClass(getActivity(), HomeEmojeActivity.class);
                startActivity(mIntent);
                break;
            case R.id.ll_MyWorks:
                mIntent.setClass(getActivity(), GridViewActivity.class);
                mIntent.putExtra("intentkey_mark", 1);
                startActivity(mIntent);
                break;
            case R.id.ll_Setting:
                mIntent.setClass(getActivity(), SettingActivity.class);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Passed to GifSaver as its mode argument. This class only ever holds the value 1.
     */
    int selectMode = 1;

    /**
     * what 1 is sent by requestUserInfo after the profile fields are filled. what 0 expects an
     * org.json JSONObject in obj and copies only its nickname.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    if (json.has("nickname")) {
                        nickname = json.getString("nickname");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                Log.i("aa", "info===" + nickname + "===" + headImageUrl + "===" + userKey + "====" + openId + "===" + sex);
                // Without an openid the profile cannot be stored, so the dialog closes and a "not
                // authorized" Snackbar is shown.
                if (TextUtils.isEmpty(openId)) {
                    LoadingDialogHelper.dismissDialog();
                    Snackbar.make(rootView.findViewById(R.id.container), "登陆未授权", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                } else {
                    uploadUser(openId, sex, nickname, headImageUrl);
                }
            }
        }
    };
    /**
     * Any message shows the loading dialog. onActivityResult sends one before starting the GIF
     * thread.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialogHelper.showDialog(getActivity(), "请稍等....");
            super.handleMessage(msg);
        }
    };
    /**
     * Expects msg.obj to hold the GIF file path. It closes the dialog and opens GifshowActivity
     * with that path under intentkey_value.
     */
    private Handler gifshowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialogHelper.dismissDialog();
            String localPath = msg.obj.toString();
            Intent intent = new Intent();
            intent.setClass(getActivity(), GifshowActivity.class);
            intent.putExtra("intentkey_value", localPath);
            startActivity(intent);
            super.handleMessage(msg);
        }
    };

    /**
     * Posts the profile as the form fields openId, nickname, image and sex. The parameters shadow
     * the fields of the same names, so the callback stores exactly the values passed in.
     */
    private void uploadUser(final String openId, final String sex, final String nickname, final String headImageUrl) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("openId", openId);
        paramsMap.put("nickname", nickname);
        paramsMap.put("image", headImageUrl);
        paramsMap.put("sex", sex);
        Log.i("aa", openId + "======" + nickname + "======" + headImageUrl + "=========" + sex);
        String url = "https://api.service.example//egpull/user_load.php?";
        HttpMannanger.getSafeFromPost(getActivity(), url, paramsMap, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object response) {
                LoadingDialogHelper.dismissDialog();
                BaseResponse baseResponse = JSON.parseObject(response.toString(), BaseResponse.class);
                // Codes 1 and 2 both count as success. For any other code the dialog has already
                // closed, and nothing is stored or shown.
                if (baseResponse.code == 1 || baseResponse.code == 2) {

                    // Storing OpenId is what later makes the ll_mine entry open UserInfosActivity
                    // instead of LoginActivity.
                    PrefsHelper.getInstance(getActivity()).put("OpenId", openId);
                    PrefsHelper.getInstance(getActivity()).put("sex", sex);
                    PrefsHelper.getInstance(getActivity()).put("nickname", nickname);
                    PrefsHelper.getInstance(getActivity()).put("image", headImageUrl);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserInfosActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onBackListenerSafeNetError(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(getActivity(), error.toString());
            }

            @Override
            public void onBackListenerFailer(Object error) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(getActivity(), error.toString());
            }
        });
    }
}
