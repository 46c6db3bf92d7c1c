// Stand-in for com.google.android.gms.cast.framework.CastSession (Google Cast framework): a Cast
// session. Its RemoteMediaClient (null unless connected) records what the app loads.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = RemoteMediaClient.newForStandIn();

    CastSession(String category, String sessionId) {
        super(category, sessionId);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }
}
