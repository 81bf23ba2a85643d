/*
 * Starts the TTAdSdk at most once with a fixed configuration and hands out its ad manager. init
 * must run before getAdManager, which throws until the flag is set.
 */
package com.pridatra.npc.egpullhair.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pridatra.npc.egpullhair.R;

public class TTAdHelper {

    /**
     * Becomes true right after TTAdSdk.init returns, so later init calls do nothing.
     */
    private static boolean initialized;

    /**
     * The app name shown by the SDK is read from the app_name string resource of the given
     * context.
     */
    private static TTAdConfig buildConfig(Context context) {

        String appid = "YOUR_TT_APP_ID";

        return new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(true)
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }

    private static void initSdk(Context context){
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    /**
     * Throws a RuntimeException instead of returning a manager when init has not run yet.
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {

        TTAdHelper.initSdk(context);
    }

}
