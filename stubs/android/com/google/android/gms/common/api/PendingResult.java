// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): the
// pending result of a call. The stand-in Cast framework returns results that are already known.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    public PendingResult() {
    }

    public abstract R await();

    public abstract R await(long time, TimeUnit units);

    public abstract void cancel();

    public abstract boolean isCanceled();

    public abstract void setResultCallback(ResultCallback<? super R> callback);

    public abstract void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units);
}
