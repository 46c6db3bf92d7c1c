// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads SDK): the response of
// an ad request. The stand-in service never gets a response, so both ids are null.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;

    ResponseInfo(String responseId, String mediationAdapterClassName) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "{ \"Response ID\": " + quoted(responseId) + ", \"Mediation Adapter Class Name\": "
                + quoted(mediationAdapterClassName) + " }";
    }

    private static String quoted(String value) {
        return value == null ? "null" : "\"" + value + "\"";
    }
}
