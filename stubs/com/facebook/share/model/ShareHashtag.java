// Stand-in for the Facebook SDK (sharing through Facebook's servers): a hashtag added to a share.
package com.facebook.share.model;

public class ShareHashtag {
    private String hashtag;

    public String getHashtag() {
        return hashtag;
    }

    public static class Builder {
        private final ShareHashtag built = new ShareHashtag();

        public Builder setHashtag(String hashtag) {
            built.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return built;
        }
    }
}
