/*
 * Receives the QQ user-info reply and forwards it unchanged to LoginActivity's handler as a
 * what==0 message, where handleQqUserInfo reads it; cancel, error and warning do nothing.
 */
package com.pridatra.npc.egpullhair.ui;

import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class LoginMessageListener implements IUiListener {
    final LoginActivity loginActivity;

    LoginMessageListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public void onComplete(Object response) {
        Message msg = new Message();
        msg.obj = response;
        msg.what = 0;
        loginActivity.handler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onWarning(int code) {
    }
}
