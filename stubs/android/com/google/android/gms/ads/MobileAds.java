// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): initialization
// completes at once (on the main looper) with no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // A null listener makes this stub do nothing at all; the SDK still initializes without
        // one.
        if (listener == null) return;
        InitializationStatus status = new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                // Always empty in this stub; the SDK lists a status for each adapter it starts.
                return Collections.emptyMap();
            }
        };
        StubAdService.post(() -> listener.onInitializationComplete(status));
    }
}
