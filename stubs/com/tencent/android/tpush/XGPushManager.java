// Stand-in for the Tencent XG/TPNS push SDK (com.tencent.android.tpush.XGPushManager), which is not rebuilt.
// No push server is contacted: registerPush reports success with a device token made on this machine
// (derived from a random UUID kept in SharedPreferences, so it stays the same across launches), and
// bindAccount records the account in the same SharedPreferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class XGPushManager {

    static final String PREFS_NAME = "tpush_local";
    static final String KEY_TOKEN = "token";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_DEBUG = "debug";
    private static final String TAG = "XGPushManager";

    private XGPushManager() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Makes (once) and returns this device's token, then reports it to the callback on the main looper. */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        if (prefs.getBoolean(KEY_DEBUG, false)) {
            Log.d(TAG, "registerPush token=" + token);
        }
        final String result = token;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result, 0);
                }
            });
        }
    }

    /** Binds this device to the app's account name (here: records it). */
    public static void bindAccount(Context context, String account) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putString(KEY_ACCOUNT, account).apply();
        if (prefs.getBoolean(KEY_DEBUG, false)) {
            Log.d(TAG, "bindAccount account=" + account);
        }
    }
}
