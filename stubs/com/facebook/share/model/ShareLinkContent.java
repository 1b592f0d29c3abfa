// Stands in for the Facebook SDK's shared link, built with its content URL.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent(Uri contentUrl) { super(contentUrl); }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) { this.contentUrl = contentUrl; return this; }

        public ShareLinkContent build() { return new ShareLinkContent(contentUrl); }
    }
}
