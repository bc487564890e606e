package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's AppInviteContent.
 */
public final class AppInviteContent {
    /**
     * Public fields stand in for the SDK's getApplinkUrl and getPreviewImageUrl, and the builder
     * has no promotion text or code.
     */
    public final String applinkUrl;
    public final String previewImageUrl;

    private AppInviteContent(String applinkUrl, String previewImageUrl) {
        this.applinkUrl = applinkUrl;
        this.previewImageUrl = previewImageUrl;
    }

    public static class Builder {
        private String applinkUrl;
        private String previewImageUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            this.previewImageUrl = previewImageUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(applinkUrl, previewImageUrl);
        }
    }
}
