// Stands in for the Facebook SDK's shared content base: a content URL.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    private final Uri contentUrl;

    ShareContent(Uri contentUrl) { this.contentUrl = contentUrl; }

    public Uri getContentUrl() { return contentUrl; }
}
