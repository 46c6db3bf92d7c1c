// Stand-in for com.google.android.gms.common.api.Result (Google Play services; stubbed with the
// Cast framework): the result of a Play services call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
