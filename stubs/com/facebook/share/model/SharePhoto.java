package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's SharePhoto.
 */
public final class SharePhoto {
    public final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder readFrom(SharePhoto photo) {
            // A null photo throws here, while the SDK's readFrom leaves the builder unchanged.
            return setBitmap(photo.bitmap);
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
