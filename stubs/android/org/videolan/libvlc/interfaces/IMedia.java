// Stand-in for org.videolan.libvlc.interfaces.IMedia (libVLC for Android 3.x): the part of the
// media interface the app uses, with the nested Slave, Track, VideoTrack, State and Event types
// and their constant values as libVLC 3 has them.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia extends IVLCObject<IMedia.Event> {

    class Event extends AbstractVLCEvent {
        public static final int MetaChanged = 0;
        public static final int SubItemAdded = 1;
        public static final int DurationChanged = 2;
        public static final int ParsedChanged = 3;
        public static final int StateChanged = 5;
        public static final int SubItemTreeAdded = 6;

        public Event(int type) {
            super(type);
        }

        public Event(int type, long arg1) {
            super(type, arg1);
        }
    }

    /** Player and media states, as MediaPlayer.getPlayerState() returns them. */
    class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
        public static final int Error = 7;
        public static final int MAX = 8;
    }

    /** An extra input (subtitle or audio file) played along with the media. */
    class Slave {
        public static class Type {
            public static final int Subtitle = 0;
            public static final int Audio = 1;
        }

        public final int type;
        public final int priority;
        public final String uri;

        public Slave(int type, int priority, String uri) {
            this.type = type;
            this.priority = priority;
            this.uri = uri;
        }
    }

    abstract class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;
        public final String codec;
        public final String originalCodec;
        public final int fourcc;
        public final int id;
        public final int profile;
        public final int level;
        public final int bitrate;
        public final String language;
        public final String description;

        protected Track(int type, String codec, String originalCodec, int fourcc, int id, int profile,
                        int level, int bitrate, String language, String description) {
            this.type = type;
            this.codec = codec;
            this.originalCodec = originalCodec;
            this.fourcc = fourcc;
            this.id = id;
            this.profile = profile;
            this.level = level;
            this.bitrate = bitrate;
            this.language = language;
            this.description = description;
        }
    }

    class VideoTrack extends Track {
        public final int height;
        public final int width;
        public final int sarNum;
        public final int sarDen;
        public final int frameRateNum;
        public final int frameRateDen;
        public final int orientation;
        public final int projection;

        public VideoTrack(String codec, String originalCodec, int fourcc, int id, int profile, int level,
                          int bitrate, String language, String description, int height, int width,
                          int sarNum, int sarDen, int frameRateNum, int frameRateDen, int orientation,
                          int projection) {
            super(Track.Type.Video, codec, originalCodec, fourcc, id, profile, level, bitrate, language,
                    description);
            this.height = height;
            this.width = width;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.frameRateNum = frameRateNum;
            this.frameRateDen = frameRateDen;
            this.orientation = orientation;
            this.projection = projection;
        }
    }

    Uri getUri();

    long getDuration();

    void addOption(String option);

    void addSlave(Slave slave);

    void clearSlaves();

    Slave[] getSlaves();

    void setHWDecoderEnabled(boolean enabled, boolean force);
}
