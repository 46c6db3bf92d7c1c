// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
// (Google Mobile Ads SDK; not in the served 19.0.1). With the stand-in service only
// onAdFailedToLoad is ever called.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
