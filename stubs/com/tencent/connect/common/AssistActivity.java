// Stand-in for the QQ Connect SDK sign-in screen (com.tencent.connect.common.AssistActivity), which is not
// rebuilt: no QQ app is involved. It signs in the local test account (com.tencent.tauth.LocalQqAccount) and
// hands the answer back to the calling screen as its activity result, in the "key_response" extra.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.LocalQqAccount;
import com.tencent.tauth.Tencent;

public class AssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, LocalQqAccount.loginResponse().toString()));
        finish();
    }
}
