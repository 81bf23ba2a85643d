// Stand-in for the Pangle/CSJ ad SDK app-download listener (com.bytedance.sdk.openadsdk.TTAppDownloadListener),
// which is not rebuilt. No ad, hence no download, is ever delivered by the stand-in loaders.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
