package com.pridatra.npc.egpullhair.ui;

import android.os.Message;

import com.tencent.tauth.c_2;
import com.tencent.tauth.e_2;

class LoginMessageListener implements c_2 {
    final LoginActivity loginActivity;

    LoginMessageListener(LoginActivity activity) {
        this.loginActivity = activity;
    }

    @Override
    public void c(Object arg0) {
        Message msg = new Message();
        msg.obj = arg0;
        msg.what = 0;
        loginActivity.handler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void a(e_2 arg0) {
    }

    @Override
    public void b(int arg0) {
    }
}
