// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (Google Cast
// framework): the media channel of a connected CastSession. It sends nothing anywhere: load()
// records the request (getMediaInfo() gives the last MediaInfo, getLoadRequestsForTest() all of
// them) and answers with a successful result; play/pause/stop only change isPlaying().
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RemoteMediaClient {

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    private final List<MediaLoadRequestData> loads = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;

    private RemoteMediaClient() {
    }

    /** Used by the stand-in CastSession to make its client; not part of the Cast API. */
    public static RemoteMediaClient newForStandIn() {
        return new RemoteMediaClient();
    }

    /**
     * Unlike the Cast framework's client, which sends the request to the receiver and takes its
     * state from the receiver's replies, this records the request, sets the media and playing
     * state at once and reports success.
     */
    public PendingResult<MediaChannelResult> load(MediaLoadRequestData loadRequestData) {
        synchronized (this) {
            loads.add(loadRequestData);
            mediaInfo = loadRequestData.getMediaInfo();
            playing = mediaInfo != null && !Boolean.FALSE.equals(loadRequestData.getAutoplay());
        }
        return done();
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo) {
        return load(mediaInfo, true, 0L);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay) {
        return load(mediaInfo, autoplay, 0L);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        return load(new MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(autoplay)
                .setCurrentTime(playPosition)
                .build());
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public synchronized boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isPaused() {
        return mediaInfo != null && !playing;
    }

    public synchronized boolean isLiveStream() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public synchronized long getStreamDuration() {
        return mediaInfo == null ? 0L : mediaInfo.getStreamDuration();
    }

    public PendingResult<MediaChannelResult> play() {
        synchronized (this) {
            playing = mediaInfo != null;
        }
        return done();
    }

    public PendingResult<MediaChannelResult> pause() {
        synchronized (this) {
            playing = false;
        }
        return done();
    }

    public PendingResult<MediaChannelResult> stop() {
        synchronized (this) {
            playing = false;
            mediaInfo = null;
        }
        return done();
    }

    /** Every load request so far, oldest first (not part of the Cast API; for tests). */
    public synchronized List<MediaLoadRequestData> getLoadRequestsForTest() {
        return Collections.unmodifiableList(new ArrayList<>(loads));
    }

    private static PendingResult<MediaChannelResult> done() {
        return new DoneResult();
    }

    /** A result that is already there: success; callbacks run on the main looper. */
    private static final class DoneResult extends PendingResult<MediaChannelResult> {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        /**
         * Custom data is always null and the status code always 0 (success), where the Cast
         * framework takes both from the receiver's reply.
         */
        private final MediaChannelResult result = new MediaChannelResult() {
            @Override
            public JSONObject getCustomData() {
                return null;
            }

            @Override
            public Status getStatus() {
                return new Status(0);
            }
        };
        private boolean canceled;

        @Override
        public MediaChannelResult await() {
            return result;
        }

        @Override
        public MediaChannelResult await(long time, TimeUnit units) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
            MAIN.post(() -> {
                if (!canceled) callback.onResult(result);
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit units) {
            setResultCallback(callback);
        }
    }
}
