// Stand-in for the Pangle/CSJ ad SDK configuration (com.bytedance.sdk.openadsdk.TTAdConfig and its Builder),
// which is not rebuilt. It only carries the values the app sets; no ad is ever fetched with them.
package com.bytedance.sdk.openadsdk;

/**
 * Holds the values set through Builder; this stub reads back only the app id, through getAppId for
 * a log line, and uses none of the rest, while the real SDK configures ad loading with them.
 */
public final class TTAdConfig {

    private final String appId;
    private final String appName;
    private final boolean useTextureView;
    private final int titleBarTheme;
    private final boolean allowShowNotify;
    private final boolean allowShowPageWhenScreenLock;
    private final int[] directDownloadNetworkType;
    private final boolean supportMultiProcess;
    private final String[] needClearTaskReset;

    private TTAdConfig(Builder b) {
        this.appId = b.appId;
        this.appName = b.appName;
        this.useTextureView = b.useTextureView;
        this.titleBarTheme = b.titleBarTheme;
        this.allowShowNotify = b.allowShowNotify;
        this.allowShowPageWhenScreenLock = b.allowShowPageWhenScreenLock;
        this.directDownloadNetworkType = b.directDownloadNetworkType;
        this.supportMultiProcess = b.supportMultiProcess;
        this.needClearTaskReset = b.needClearTaskReset;
    }

    String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean useTextureView;
        private int titleBarTheme;
        private boolean allowShowNotify = true;
        private boolean allowShowPageWhenScreenLock;
        private int[] directDownloadNetworkType = new int[0];
        private boolean supportMultiProcess;
        private String[] needClearTaskReset = new String[0];

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            this.titleBarTheme = theme;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            this.allowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            this.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            this.directDownloadNetworkType = networkTypes;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            this.supportMultiProcess = support;
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            this.needClearTaskReset = activities;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
