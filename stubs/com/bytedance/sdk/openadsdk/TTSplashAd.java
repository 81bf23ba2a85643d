// Stand-in for the Pangle/CSJ ad SDK splash ad (com.bytedance.sdk.openadsdk.TTSplashAd), which is not rebuilt.
// The stand-in loader never delivers one (every load answers "no ad"); only the type and its listener exist.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    View getSplashView();

    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
