// Stand-in for the QQ Connect SDK entry point (com.tencent.tauth.Tencent), which is not rebuilt.
// No QQ app or server is involved: login opens the sign-in screen (the AssistActivity stand-in), which
// answers the calling screen, as the SDK does, with an activity result of request code 11101 for the local
// test account described in LocalQqAccount (system properties qq.openid / qq.token); onActivityResultData /
// handleResultData hand that answer to the listener they are given. shareToQQ reports completion.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Extra of a QQ result intent that holds the answer as JSON text. */
    public static final String KEY_RESPONSE = "key_response";

    /** Request code of the sign-in screen's activity result. */
    public static final int REQUEST_LOGIN = 11101;

    private static Tencent instance;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    /** One instance per app id; a later call with the same id gets the same instance (and session). */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !String.valueOf(appId).equals(String.valueOf(instance.token.getAppId()))) {
            instance = new Tencent(appId);
        }
        return instance;
    }

    /** Opens the sign-in screen for activity; its answer comes back as activity's result with REQUEST_LOGIN. */
    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class), REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** Nothing is sent anywhere; the share is reported as done ({"ret":0}). */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        LocalQqAccount.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Passes a QQ activity result to the listener: the JSON answer in the data's "key_response"
     * extra goes to onComplete, a cancelled result to onCancel. Returns false when data holds no answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        return handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null || data.getStringExtra(KEY_RESPONSE) == null) {
            return false;
        }
        try {
            JSONObject response = new JSONObject(data.getStringExtra(KEY_RESPONSE));
            if (instance != null && response.has("access_token")) { // a sign-in's session is kept, as by the SDK
                instance.setAccessToken(response.getString("access_token"), response.getString("expires_in"));
                instance.setOpenId(response.getString("openid"));
            }
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "json error", e.getMessage()));
        }
        return true;
    }
}
