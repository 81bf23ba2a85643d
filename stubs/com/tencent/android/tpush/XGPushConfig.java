// Stand-in for the Tencent XG/TPNS push SDK settings (com.tencent.android.tpush.XGPushConfig), which is not
// rebuilt. The debug switch and the device token live in this machine's SharedPreferences (see XGPushManager).
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {

    private XGPushConfig() {
    }

    /** When on, XGPushManager logs what it does. */
    public static void enableDebug(Context context, boolean debug) {
        XGPushManager.prefs(context).edit().putBoolean(XGPushManager.KEY_DEBUG, debug).apply();
    }

    /** The device token made by registerPush, or null before the first registration. */
    public static String getToken(Context context) {
        return XGPushManager.prefs(context).getString(XGPushManager.KEY_TOKEN, null);
    }
}
