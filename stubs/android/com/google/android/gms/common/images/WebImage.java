// Stand-in for com.google.android.gms.common.images.WebImage (Google Play services base; stubbed
// with the Cast framework, which cannot run without Play services): an image URL with an
// optional size.
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Play services' WebImage is Parcelable, but this stub is not, so it cannot be put into a Bundle
 * or an Intent.
 */
public final class WebImage {
    private final Uri url;
    private final int width;
    private final int height;

    public WebImage(Uri url) {
        this(url, 0, 0);
    }

    public WebImage(Uri url, int width, int height) {
        if (url == null) throw new IllegalArgumentException("url cannot be null");
        if (width < 0 || height < 0) throw new IllegalArgumentException("width and height must not be negative");
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Uri getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WebImage)) return false;
        WebImage o = (WebImage) other;
        return url.equals(o.url) && width == o.width && height == o.height;
    }

    @Override
    public int hashCode() {
        return (url.hashCode() * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "Image %dx%d %s", width, height, url);
    }
}
