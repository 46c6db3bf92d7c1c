// Stand-in for com.google.android.gms.cast.framework.CastContext (Google Cast framework, which
// needs Google Play services and so cannot run here). getSharedInstance(context) makes the shared
// instance, as the real one does from the app's OptionsProvider, named by the manifest meta-data
// OPTIONS_PROVIDER_CLASS_NAME (it throws when that or its CastOptions is missing);
// getSharedInstance() returns it, or null before that. No cast device is ever found:
// the state is NO_DEVICES_AVAILABLE unless a test connects a session through
// getSessionManager().connectForTest() (see SessionManager). resetForTest() drops the shared
// instance, so a test's session does not leak into the next test.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CastContext {
    static final String OPTIONS_PROVIDER_CLASS_NAME = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext sharedInstance;

    private final Context appContext;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int lastCastState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        this.sessionManager = new SessionManager(this);
    }

    public static synchronized CastContext getSharedInstance() {
        return sharedInstance;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context app = context.getApplicationContext();
            app = app != null ? app : context;
            CastOptions options = optionsProvider(app).getCastOptions(app);
            if (options == null) throw new IllegalStateException("the OptionsProvider gave no CastOptions");
            sharedInstance = new CastContext(app);
        }
        return sharedInstance;
    }

    private static OptionsProvider optionsProvider(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME);
            if (name == null) {
                throw new IllegalStateException("no " + OPTIONS_PROVIDER_CLASS_NAME + " meta-data in the manifest");
            }
            return (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("the OptionsProvider can't be made", e);
        }
    }

    /** Test hook (not part of the Cast API): forgets the shared instance and its session. */
    public static synchronized void resetForTest() {
        sharedInstance = null;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session == null) return CastState.NO_DEVICES_AVAILABLE;
        if (session.isConnected()) return CastState.CONNECTED;
        if (session.isConnecting()) return CastState.CONNECTING;
        return CastState.NOT_CONNECTED;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener == null) throw new NullPointerException("CastStateListener can't be null");
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    public void setReceiverApplicationId(String applicationId) {
    }

    void notifyCastState() {
        int state = getCastState();
        if (state == lastCastState) return;
        lastCastState = state;
        for (CastStateListener l : new ArrayList<>(castStateListeners)) l.onCastStateChanged(state);
    }
}
