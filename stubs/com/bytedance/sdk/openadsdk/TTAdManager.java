// Stand-in for the Pangle/CSJ ad SDK manager (com.bytedance.sdk.openadsdk.TTAdManager), which is not rebuilt.
// It creates ad loaders that always answer "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdManager {

    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /**
     * The real SDK asks for phone-state and location permissions here to target ads. This
     * stand-in fetches no ads, so it needs no permission and asks for none.
     */
    public void requestPermissionIfNecessary(Context context) {
        Log.d("TTAdManager", "no permission needed: ads are not served (app id " + config.getAppId() + ")");
    }
}
