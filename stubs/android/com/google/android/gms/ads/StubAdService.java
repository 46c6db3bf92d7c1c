// Not part of the Google Mobile Ads SDK: the stand-in's ad service, shared by the load methods of
// AdView, InterstitialAd, RewardedAd and RewardedInterstitialAd. It serves no ads: every load
// fails with code 3 (ERROR_CODE_NO_FILL), reported later on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StubAdService {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubAdService() {
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN, null,
                new ResponseInfo(null, null));
    }

    /** Posts the no-fill failure to the callback on the main looper. */
    public static void failLoad(AdLoadCallback<?> callback) {
        if (callback == null) return;
        MAIN.post(() -> callback.onAdFailedToLoad(noFill()));
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }
}
