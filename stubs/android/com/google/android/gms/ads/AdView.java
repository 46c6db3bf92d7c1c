// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a banner view that shows
// nothing. loadAd needs the ad size and unit id set first (as the real one), then reports
// onAdFailedToLoad (code 3, no fill) to the AdListener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) throw new IllegalStateException("The ad size can only be set once on AdView.");
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    /**
     * Always false, even while the no-fill report from loadAd is still queued; the library reports
     * true until the load ends.
     */
    public boolean isLoading() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        StubAdService.post(() -> {
            AdListener listener = adListener;
            if (!destroyed && listener != null) listener.onAdFailedToLoad(StubAdService.noFill());
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Only keeps a queued failure report from reaching the listener; there is no ad to release.
     */
    public void destroy() {
        destroyed = true;
    }
}
