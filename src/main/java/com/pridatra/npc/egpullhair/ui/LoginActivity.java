/*
 * Signs the user in through QQ or WeChat, then registers the account with the app's server. For
 * QQ, loginQq starts the SDK login and onActivityResult forwards its result to qqListener.
 * QqAuthListener then stores the token and calls requestQqUserInfo, whose LoginMessageListener
 * posts the profile to handler, and handleQqUserInfo passes it on to loginToServer. For WeChat,
 * loginWechat sends an auth request, and onPostResume exchanges any code found in the static
 * pendingAuthCode for a token, then a profile, then calls loginToServer. A successful server reply
 * saves the user's fields through PrefsHelper and closes the screen.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created on the first onCreate in the process and reused by later instances and by the static
     * saveQqToken.
     */
    public static Tencent tencent;
    public static String tencentAppId = "";
    /**
     * Checked in onPostResume; a non-empty value there starts the WeChat token exchange and is
     * then cleared.
     */
    public static String pendingAuthCode = "";
    /**
     * Receives the what==0 messages sent by LoginMessageListener, which carry the QQ profile as a
     * JSONObject. A null payload is ignored. Built with no Looper argument, so it runs messages on
     * the thread that constructs the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject response = (JSONObject) msg.obj;
                    if (response == null) {
                        return;
                    }
                    handleQqUserInfo(response.toString());
                    break;
            }
        }
    };
    private IWXAPI wxApi;
    /**
     * Passed both to tencent.login and to Tencent.onActivityResultData, so the login result
     * reaches QqAuthListener either way.
     */
    IUiListener qqListener = new QqAuthListener(this);
    private com.tencent.connect.UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("");

        findViewById(R.id.activity_my_orders_li_qq).setOnClickListener(this);
        findViewById(R.id.activity_my_orders_li_weixin).setOnClickListener(this);
        if (tencent == null) {
            tencent = Tencent.createInstance(tencentAppId, this);
        }
        LinearLayout rootView = findViewById(R.id.linea_root);
        TextView agreementBtn = findViewById(R.id.tv_agreement);
        // Builds a grey prefix and a green underlined agreement title as HTML, which Html.fromHtml
        // turns into styled text; tapping login_agreement opens the rules page.
        String agreementTxt = "<font color=#8d8d8d>" + "你已同意" + "</font>";
        agreementTxt = agreementTxt + "<font color=#00cc18><u>";
        agreementTxt = agreementTxt + "《用户协议》";
        agreementTxt = agreementTxt + "</u></font>";
        agreementBtn.setText(Html.fromHtml(agreementTxt));
        findViewById(R.id.login_agreement).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen finishes here instead of going
        // through onBackPressed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LoginActivity.this.finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exchanges the auth code for access_token and openid and passes both straight to
     * requestWechatUserInfo. Both failure callbacks only show a toast.
     */
    private void requestWechatToken(String authCode) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + "YOUR_WECHAT_APP_ID"
                + "&secret=" + "YOUR_WECHAT_APP_SECRET"
                + "&code="
                + authCode
                + "&grant_type=authorization_code";
        HttpMannanger.getSafeHttp(this, url, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object o) {
                ToastShowUtil.toast(LoginActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                ToastShowUtil.toast(LoginActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object o) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(o.toString());
                String accessToken = jsonObject.getString("access_token");
                String openId = jsonObject.getString("openid");
                requestWechatUserInfo(accessToken, openId);
            }
        });
    }

    private void requestWechatUserInfo(String accessToken, String openId) {
        // Uses the token and openid from the exchange to fetch the WeChat profile; the openid in
        // this reply is the one sent to the server.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        HttpMannanger.getSafeHttp(this, url, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object o) {
                ToastShowUtil.toast(LoginActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                ToastShowUtil.toast(LoginActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object o) {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(o.toString());
                String openId = jsonObject.getString("openid");
                Integer sex = jsonObject.getInteger("sex");
                String gender = ("" + sex).equals("1") ? "" : "";
                String nickname = jsonObject.getString("nickname");
                String imageUri = jsonObject.getString("headimgurl");

                Log.i("aa", openId + "====" + gender + "===========" + nickname + "==========imagePath=====" + imageUri);
                // The WeChat path sends an empty loadType, whereas the QQ path sends "qq".
                loginToServer(openId, gender, nickname, imageUri, "");
            }
        });
    }

    /**
     * Base for QQ SDK callbacks. onComplete casts the response to a JSONObject and hands it to
     * handleResult, which QqAuthListener overrides. onError shows the SDK's error detail, and
     * warnings and cancels are ignored.
     */
    class QqBaseListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            handleResult(jsonResponse);
            Log.i("aa", "<<<<<<<<<<<<");
        }

        // only subclasses handle the response
        protected void handleResult(JSONObject json) {
            throw null;
        }

        @Override
        public void onError(com.tencent.tauth.UiError error) {
            ToastUtil.show(LoginActivity.this, "onError: " + error.errorDetail, Integer.MIN_VALUE);
        }

        @Override
        public void onWarning(int code) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Applies the login token to the shared tencent only when access_token, expires_in and openid
     * are all non-empty. A missing key makes getString throw, and that exception is swallowed, so
     * the session stays as it was.
     */
    public static void saveQqToken(JSONObject json) {
        try {
            String token = json.getString("access_token");
            String expires = json.getString("expires_in");
            String openId = json.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registers the app id with the WeChat SDK on every call and stops with a toast when WeChat is
     * not installed. Otherwise it requests the snsapi_userinfo scope, which the later userinfo
     * call needs.
     */
    private void loginWechat() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    /**
     * With no valid session, it starts the SDK login using qqListener. With a valid session, it
     * logs out and then calls requestQqUserInfo, which only proceeds if the session still reports
     * valid.
     */
    private void loginQq() {
        if (!tencent.isSessionValid()) {
            tencent.login(this, "all", qqListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
            tencent.logout(this);
            requestQqUserInfo();
        }
    }

    /**
     * Shows the loading dialog, which the loginToServer callbacks dismiss. Nickname, avatar and
     * openid are written to PrefsHelper before the server answers. A missing JSON key is only
     * printed, and loginToServer is then not called.
     */
    private void handleQqUserInfo(String response) {
        LoadingDialogHelper.showDialog(LoginActivity.this, "");
        try {
            final JSONObject json = new JSONObject(response);
            String url = json.getString("figureurl_qq_2");
            Log.i("aa", "image_uri:" + url);
            PrefsHelper.getInstance(LoginActivity.this).putString("nickname", json.getString("nickname"));
            PrefsHelper.getInstance(LoginActivity.this).putString("figureurl_qq_2", url);
            PrefsHelper.getInstance(LoginActivity.this).putString("openid", tencent.getOpenId());
            String gender = json.getString("gender");
            final String nickname = json.getString("nickname");
            loginToServer(tencent.getOpenId(), gender, nickname, url, "qq");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the profile as form fields; a null or empty nickname is sent as "". On success the
     * reply is parsed into ApiResponse, and only J_return true together with code 1 counts as a
     * login; any other reply shows J_data.msg.
     */
    private void loginToServer(String openId, String sex, String nickname, String image, String loadType) {
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("nickname", TextUtils.isEmpty(nickname) ? "" : nickname);
        params.put("image", image);
        params.put("loadType", loadType);
        params.put("sex", sex);
        Log.i("aa", openId + "======" + nickname + "======" + image + "=========" + sex);
        HttpMannanger.getSafeFromPost(this, "http://app.example//egpull/user_load.php?", params, new HttpCallBack() {

            @Override
            public void onBackListenerFailer(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(LoginActivity.this, o.toString(), 2000);
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(LoginActivity.this, o.toString(), 2000);
            }

            @Override
            public void onBackListenerSuceesse(Object o) {
                LoadingDialogHelper.dismissDialog();
                Log.i("aa", o + "============reback");
                if (!TextUtils.isEmpty(o.toString())) {
                    ApiResponse response = com.alibaba.fastjson.JSON.parseObject(o.toString(), ApiResponse.class);
                    if (response.J_return) {
                        if (response.J_data.code == 1) {
                            // Binds the push account to the server's openId so pushes can target
                            // this user.
                            XGPushManager.bindAccount(getApplicationContext(), response.J_data.user.openId);
                            PrefsHelper.getInstance(LoginActivity.this).putString("OpenId", response.J_data.user.openId);
                            PrefsHelper.getInstance(LoginActivity.this).putString("User_image", response.J_data.user.image);
                            PrefsHelper.getInstance(LoginActivity.this).putString("nickname", response.J_data.user.nickname);
                            // parseInt throws on a non-numeric monye, which skips the remaining
                            // saves and finish.
                            PrefsHelper.getInstance(LoginActivity.this).putInt("User_Monye", Integer.parseInt(response.J_data.user.monye));
                            PrefsHelper.getInstance(LoginActivity.this).putString("User_King", response.J_data.user.king);
                            PrefsHelper.getInstance(LoginActivity.this).putString("sex", response.J_data.user.sex);
                            ToastUtil.show(LoginActivity.this, "", 2000);
                            finish();
                        } else {
                            ToastUtil.show(LoginActivity.this, response.J_data.msg, 2000);
                        }
                    } else {
                        ToastUtil.show(LoginActivity.this, response.J_data.msg, 2000);
                    }

                } else {
                    ToastUtil.show(LoginActivity.this, "", 2000);
                }

            }
        });
    }

    /**
     * Does nothing without a valid session. Otherwise the profile reply goes to
     * LoginMessageListener, which forwards it to handler.
     */
    final void requestQqUserInfo() {
        if (tencent != null && tencent.isSessionValid()) {
            LoginMessageListener requestListener = new LoginMessageListener(this);
            userInfo = new com.tencent.connect.UserInfo(this, tencent.getQQToken());
            userInfo.getUserInfo(requestListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("aa", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only these two request codes are forwarded to the QQ SDK, so the result can reach
        // qqListener; all others go straight to the superclass.
        if (requestCode == 11101
                || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_my_orders_li_weixin:
                loginWechat();
                break;
            case R.id.activity_my_orders_li_qq:
                loginQq();
                break;
            case R.id.login_back_btn:
                finish();
                break;
            case R.id.login_agreement:
                Intent intent = new Intent();
                intent.putExtra("intenttitlekey", "");
                intent.putExtra("intenturlkey", "http://app.example//web/about_egpull_rule.html");
                intent.setClass(LoginActivity.this, WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.i("aa", "====onResume");
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("aa", "====onPostResume");
        // Runs each time the screen resumes, so an auth code left in pendingAuthCode starts the
        // token exchange behind a loading dialog, and the code is then cleared so it is used once.
        if (!TextUtils.isEmpty(pendingAuthCode)) {
            LoadingDialogHelper.showDialog(this, "");
            requestWechatToken(pendingAuthCode);
            pendingAuthCode = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide-out animation when leaving through onBackPressed.
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
