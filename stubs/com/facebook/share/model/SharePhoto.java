// Stand-in for the Facebook SDK (sharing through Facebook's servers): a photo with its caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
    String caption;

    public static class Builder {
        private final SharePhoto built = new SharePhoto();

        public Builder setCaption(String caption) {
            built.caption = caption;
            return this;
        }

        /** Only the caption is handed on: the photo itself goes nowhere here. */
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        /**
         * Ignored here; Facebook's keeps the flag.
         */
        public Builder setUserGenerated(boolean userGenerated) {
            return this;
        }

        public SharePhoto build() {
            return built;
        }
    }
}
