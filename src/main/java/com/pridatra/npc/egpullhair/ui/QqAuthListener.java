/*
 * Handles a finished QQ login by saving the returned token into LoginActivity's shared tencent and
 * then asking the activity to fetch the user profile.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

class QqAuthListener extends LoginActivity.QqBaseListener {
    final LoginActivity loginActivity;

    QqAuthListener(LoginActivity activity) {
        // QqBaseListener is an inner class, so its constructor needs this enclosing LoginActivity
        // instance.
        activity.super();
        loginActivity = activity;
    }

    @Override
    protected void handleResult(JSONObject json) {
        Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        LoginActivity.saveQqToken(json);
        loginActivity.requestQqUserInfo();
    }
}
