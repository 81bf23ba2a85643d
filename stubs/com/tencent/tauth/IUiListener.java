// Stand-in for the QQ Connect SDK result listener (com.tencent.tauth.IUiListener), which is not rebuilt.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onWarning(int code);

    void onCancel();
}
