// Stand-in for the Facebook SDK (sharing through Facebook's servers): a photo with its caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    String caption;
    Bitmap bitmap;
    boolean userGenerated;

    public static class Builder {
        private final SharePhoto built = new SharePhoto();

        public Builder setCaption(String caption) {
            built.caption = caption;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            built.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            built.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return built;
        }
    }
}
