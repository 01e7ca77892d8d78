// Stand-in for the Facebook SDK (sharing through Facebook's servers): photos to share; their
// captions are its text.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

    @Override
    public String getText() {
        String text = "";
        for (SharePhoto photo : photos) {
            // The Facebook SDK has no getText; here captions join without separators, and an unset
            // caption adds "null".
            text += photo.caption;
        }
        return withHashtag(text);
    }

    public static class Builder {
        private final SharePhotoContent built = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            built.photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            built.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return built;
        }
    }
}
