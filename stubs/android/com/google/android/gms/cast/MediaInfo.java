// Stand-in for com.google.android.gms.cast.MediaInfo (Google Cast SDK; the Cast framework cannot
// run without Play services): what to cast, built with MediaInfo.Builder.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {
    public static final int STREAM_TYPE_INVALID = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private final String contentUrl;
    private final int streamType;
    private final String contentType;
    private final MediaMetadata metadata;
    private final long streamDuration;
    private final JSONObject customData;

    private MediaInfo(Builder b) {
        contentId = b.contentId;
        contentUrl = b.contentUrl;
        streamType = b.streamType;
        contentType = b.contentType;
        metadata = b.metadata;
        streamDuration = b.streamDuration;
        customData = b.customData;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        return "MediaInfo{contentId=" + contentId + ", contentUrl=" + contentUrl + ", streamType=" + streamType
                + ", contentType=" + contentType + ", streamDuration=" + streamDuration + "}";
    }

    public static class Builder {
        private String contentId;
        private String contentUrl;
        private int streamType = STREAM_TYPE_BUFFERED;
        private String contentType;
        private MediaMetadata metadata;
        private long streamDuration = UNKNOWN_DURATION;
        private JSONObject customData;

        public Builder() {
        }

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setStreamType(int streamType) {
            // Any int is kept here, such as 7; the SDK's setter throws IllegalArgumentException
            // for a value that is not one of the STREAM_TYPE constants.
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            this.streamDuration = duration;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
