// Stand-in for the Tencent XG/TPNS push SDK operation callback (com.tencent.android.tpush.XGIOperateCallback),
// which is not rebuilt.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
