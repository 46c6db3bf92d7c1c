// Stand-in for com.google.android.gms.cast.framework.CastButtonFactory (Google Cast framework).
// It makes sure the shared CastContext exists and leaves the button as it is: with no cast route
// provider here, the MediaRouteButton finds no device.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        CastContext.getSharedInstance(context);
    }
}
