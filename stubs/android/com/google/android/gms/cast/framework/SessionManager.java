// Stand-in for com.google.android.gms.cast.framework.SessionManager (Google Cast framework). No
// device is ever found, so there is no session unless a test makes one with the hooks below
// (not part of the Cast API). Listeners are called at once, on the caller's thread.
//   CastSession s = CastContext.getSharedInstance(context).getSessionManager().connectForTest();
//   s.getRemoteMediaClient().getMediaInfo()           // what the app loaded last
//   ...getSessionManager().startConnectingForTest()  // a session that stays "connecting"
//   ...getSessionManager().endCurrentSession(true)   // disconnect
// CastContext.resetForTest() forgets the shared instance and its session between tests.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final String CAST_CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST";

    private final CastContext castContext;
    private final List<Registration> listeners = new ArrayList<>();
    private CastSession current;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    public Session getCurrentSession() {
        return current;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        addSessionManagerListener(listener, Session.class);
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) throw new NullPointerException("SessionManagerListener can't be null");
        listeners.add(new Registration(listener, sessionClass));
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        removeSessionManagerListener(listener, Session.class);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).listener == listener) listeners.remove(i);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        session.setConnectionState(Session.DISCONNECTING);
        for (Registration r : snapshot()) if (r.accepts(session)) r.listener.onSessionEnding(session);
        session.setConnectionState(Session.DISCONNECTED);
        current = null;
        for (Registration r : snapshot()) if (r.accepts(session)) r.listener.onSessionEnded(session, 0);
        castContext.notifyCastState();
    }

    /** Test hook: a session that is connecting and stays so until connectForTest() or endCurrentSession(). */
    public CastSession startConnectingForTest() {
        if (current != null && current.isConnecting()) return current;
        endCurrentSession(true);
        CastSession session = new CastSession(CAST_CATEGORY, "stub-session-" + (++sessionCount));
        session.setConnectionState(Session.CONNECTING);
        current = session;
        for (Registration r : snapshot()) if (r.accepts(session)) r.listener.onSessionStarting(session);
        castContext.notifyCastState();
        return session;
    }

    /** Test hook: a connected session (completing a connecting one); its RemoteMediaClient records loads. */
    public CastSession connectForTest() {
        if (current != null && current.isConnected()) return current;
        CastSession session = startConnectingForTest();
        session.setConnectionState(Session.CONNECTED);
        for (Registration r : snapshot()) {
            if (r.accepts(session)) r.listener.onSessionStarted(session, session.getSessionId());
        }
        castContext.notifyCastState();
        return session;
    }

    private List<Registration> snapshot() {
        return new ArrayList<>(listeners);
    }

    @SuppressWarnings({"rawtypes"})
    private static final class Registration {
        final SessionManagerListener listener;
        final Class<?> sessionClass;

        Registration(SessionManagerListener<?> listener, Class<?> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }

        boolean accepts(Session session) {
            return sessionClass.isInstance(session);
        }
    }
}
