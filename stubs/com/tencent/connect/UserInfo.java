// Stand-in for the QQ Connect SDK user-info request (com.tencent.connect.UserInfo), which is not rebuilt.
// getUserInfo answers (on the main looper) with the local test account's nickname, gender and avatar URL
// (system properties qq.nickname / qq.gender / qq.avatar, see com.tencent.tauth.LocalQqAccount).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.LocalQqAccount;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers onComplete with get_user_info's JSON, or onError when there is no valid session. */
    public void getUserInfo(final IUiListener listener) {
        final boolean valid = token != null && token.isSessionValid();
        final JSONObject response = valid ? LocalQqAccount.userInfoResponse() : null;
        LocalQqAccount.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete(response);
                } else {
                    listener.onError(new UiError(100030, "no valid QQ session", null));
                }
            }
        });
    }
}
