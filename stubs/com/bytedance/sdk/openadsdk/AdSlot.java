// Stand-in for the Pangle/CSJ ad SDK request description (com.bytedance.sdk.openadsdk.AdSlot and its Builder),
// which is not rebuilt. It carries what the app asks for; the stand-in loaders answer "no ad" for every slot.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    private final String codeId;
    private final boolean supportDeepLink;
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;
    private final int adCount;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;

    private AdSlot(Builder b) {
        this.codeId = b.codeId;
        this.supportDeepLink = b.supportDeepLink;
        this.imgAcceptedWidth = b.imgAcceptedWidth;
        this.imgAcceptedHeight = b.imgAcceptedHeight;
        this.adCount = b.adCount;
        this.expressViewAcceptedWidth = b.expressViewAcceptedWidth;
        this.expressViewAcceptedHeight = b.expressViewAcceptedHeight;
    }

    /**
     * Package-private in this stub and the only getter it has, unlike the SDK's AdSlot, whose
     * getters such as getCodeId and getImgAcceptedWidth are public.
     */
    String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink = true;
        private int imgAcceptedWidth = 640;
        private int imgAcceptedHeight = 320;
        private int adCount = 1;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
