// Stand-in for the Facebook SDK (sharing through Facebook's servers): what is shared, as text.
package com.facebook.share.model;

public abstract class ShareContent {
    ShareHashtag hashtag;

    public abstract String getText();

    String withHashtag(String text) {
        return hashtag == null ? text : text + " " + hashtag.getHashtag();
    }
}
