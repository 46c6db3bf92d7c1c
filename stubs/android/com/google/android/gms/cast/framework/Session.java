// Stand-in for com.google.android.gms.cast.framework.Session (Google Cast framework): a session
// with a receiver device and its connection state. Sessions exist only when a test makes one
// (see SessionManager).
package com.google.android.gms.cast.framework;

public abstract class Session {
    static final int CONNECTING = 1;
    static final int CONNECTED = 2;
    static final int DISCONNECTING = 3;
    static final int DISCONNECTED = 4;

    private final String category;
    private final String sessionId;
    private int connectionState = DISCONNECTED;

    Session(String category, String sessionId) {
        this.category = category;
        this.sessionId = sessionId;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public boolean isConnecting() {
        return connectionState == CONNECTING;
    }

    public boolean isDisconnecting() {
        return connectionState == DISCONNECTING;
    }

    public boolean isDisconnected() {
        return connectionState == DISCONNECTED;
    }

    public boolean isResuming() {
        return false;
    }

    public boolean isSuspended() {
        return false;
    }

    void setConnectionState(int state) {
        connectionState = state;
    }
}
