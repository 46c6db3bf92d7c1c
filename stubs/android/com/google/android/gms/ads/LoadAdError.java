// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK; not in the served
// 19.0.1): the error every load of the stand-in ad service reports.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain, cause);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 2) + ", \"Response Info\": "
                + (responseInfo == null ? "null" : responseInfo.toString()) + " }";
    }
}
