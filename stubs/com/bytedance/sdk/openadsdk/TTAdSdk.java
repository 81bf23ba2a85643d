// Stand-in for the Pangle/CSJ ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which is not rebuilt.
// It keeps the configuration and hands out one manager whose loads always answer "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        synchronized (TTAdSdk.class) {
            if (adManager == null) {
                adManager = new TTAdManager(config);
            }
            return adManager;
        }
    }

    public static TTAdManager getAdManager() {
        synchronized (TTAdSdk.class) {
            return adManager;
        }
    }
}
