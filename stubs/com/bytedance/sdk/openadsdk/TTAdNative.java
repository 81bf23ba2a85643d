// Stand-in for the Pangle/CSJ ad SDK loader (com.bytedance.sdk.openadsdk.TTAdNative and its listener
// interfaces), which is not rebuilt. Every load answers "no ad": the listener's onError is called
// later on the main looper, so the app goes on as it does when no ad is available.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class TTAdNative {

    /** The SDK's "no ad to fill this slot" error code. */
    static final int ERROR_NO_AD = 20001;
    static final String MESSAGE_NO_AD = "no ad";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    /** The answer comes before the timeout runs out, so onTimeout is never called. */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
            }
        });
    }

    private static String noAdMessage(AdSlot adSlot) {
        return MESSAGE_NO_AD + " for code id " + adSlot.getCodeId();
    }
}
