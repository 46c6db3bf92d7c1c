// Stand-in for com.google.android.gms.cast.framework.SessionProvider (Google Cast framework): the
// type of an OptionsProvider's additional session providers, which the app does not make.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
