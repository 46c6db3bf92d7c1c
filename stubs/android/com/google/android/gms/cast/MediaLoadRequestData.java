// Stand-in for com.google.android.gms.cast.MediaLoadRequestData (Google Cast SDK): a load request
// for RemoteMediaClient.load, built with MediaLoadRequestData.Builder.
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaLoadRequestData {
    public static final long PLAY_POSITION_UNASSIGNED = -1L;

    private final MediaInfo mediaInfo;
    private final Boolean autoplay;
    private final long currentTime;
    private final double playbackRate;
    private final JSONObject customData;

    private MediaLoadRequestData(Builder b) {
        mediaInfo = b.mediaInfo;
        autoplay = b.autoplay;
        currentTime = b.currentTime;
        playbackRate = b.playbackRate;
        customData = b.customData;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {
        private MediaInfo mediaInfo;
        private Boolean autoplay = Boolean.TRUE;
        private long currentTime = PLAY_POSITION_UNASSIGNED;
        private double playbackRate = 1.0;
        private JSONObject customData;

        public Builder() {
        }

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public Builder setPlaybackRate(double playbackRate) {
            this.playbackRate = playbackRate;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /**
         * This stub builds even when setMediaInfo was never called, leaving getMediaInfo null; the
         * SDK's builder throws IllegalArgumentException unless media info or queue data was set.
         */
        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(this);
        }
    }
}
