// Part of the QQ Connect SDK stand-in (com.tencent.tauth / com.tencent.connect), which is not rebuilt:
// the local test account that sign-in and the user-info request answer with. Its values come from Java
// system properties, with fixed local defaults when a property is unset:
//   qq.openid (local-openid), qq.token (local-token), qq.nickname (local-user),
//   qq.gender (男), qq.avatar (http://qq-avatar.example/local-openid/100).
package com.tencent.tauth;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalQqAccount {

    /** Lifetime of the local token in seconds (90 days, as QQ Connect grants). */
    static final String EXPIRES_IN = "7776000";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LocalQqAccount() {
    }

    static String openId() {
        return System.getProperty("qq.openid", "local-openid");
    }

    static String accessToken() {
        return System.getProperty("qq.token", "local-token");
    }

    /** The answer QQ sign-in delivers to the login listener. */
    public static JSONObject loginResponse() {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("msg", "");
            json.put("openid", openId());
            json.put("access_token", accessToken());
            json.put("expires_in", EXPIRES_IN);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer get_user_info delivers for the local account. */
    public static JSONObject userInfoResponse() {
        String avatar = System.getProperty("qq.avatar", "http://qq-avatar.example/local-openid/100");
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("msg", "");
            json.put("nickname", System.getProperty("qq.nickname", "local-user"));
            json.put("gender", System.getProperty("qq.gender", "男"));
            json.put("figureurl_qq_2", avatar);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listeners hear back later on the main looper, as from the real SDK. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
