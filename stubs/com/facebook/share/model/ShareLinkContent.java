// Stand-in for the Facebook SDK (sharing through Facebook's servers): a link with a title, a
// description and a quote.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    private String description;
    private String title;
    private Uri url;
    private String quote;

    @Override
    public String getText() {
        // The Facebook SDK has no getText; here title, description, quote and URL join into one
        // string, and an unset one prints as "null".
        return withHashtag(title + ": " + description + "\n" + quote + "\n" + url);
    }

    public static class Builder {
        private final ShareLinkContent built = new ShareLinkContent();

        public Builder setContentDescription(String description) {
            built.description = description;
            return this;
        }

        public Builder setContentTitle(String title) {
            built.title = title;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            built.url = url;
            return this;
        }

        public Builder setQuote(String quote) {
            built.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            built.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return built;
        }
    }
}
