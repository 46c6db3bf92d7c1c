// Stand-in for com.google.android.gms.cast.CastMediaControlIntent (Google Cast SDK): the id of
// the default media receiver, which plays plain media URLs.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    private CastMediaControlIntent() {
    }
}
