// Stand-in for org.videolan.libvlc.MediaPlayer (libVLC for Android 3.x; native code and a video
// renderer, neither of which runs on the JVM). It decodes and draws nothing; it keeps the state
// the app sets and reads, and posts the events libVLC would send, on the main looper.
//  - play() on a media: state changes at once (isPlaying() true), then the events Opening,
//    Buffering(100), Playing, LengthChanged, and ESAdded for each track are posted. A media made
//    with the ":stub-error" option posts Opening then EncounteredError instead.
//  - tracks: once opened, audio tracks are {-1 "Disable", 1 "Track 1"} (libVLC lists a "Disable"
//    entry first) with track 1 selected; there is no subtitle track (getSpuTracks() null) until
//    addSlave(Subtitle, ...) adds one ("Track N"). A slave added before play() is kept on the
//    media and shows up when it opens. stop() drops the tracks.
//  - time advances with SystemClock.uptimeMillis() (Robolectric's clock) times the rate while
//    playing. A media that is not live has a nominal length (see Media) and is seekable: setTime
//    is clamped to [0, length] and posts TimeChanged and PositionChanged; EndReached is posted
//    when the time reaches the length (one delayed task, no ticking). A live media has length 0,
//    is not seekable and ignores setTime. No periodic TimeChanged events are sent.
//  - pause() and stop() post Paused and Stopped; release() drops the listener and pending events.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates a libVLC player on the main looper. play and setMedia drive a single state field,
 * openInput fills the audio and subtitle track lists, and closeInput empties them. Time is
 * computed from baseTime, startedAt and rate instead of from decoding. Every event goes through
 * post, which reads the listener only when the queued task runs: a listener set before the main
 * looper runs those tasks still receives them, and nothing is delivered once the player is
 * released.
 */
public class MediaPlayer extends VLCObject<MediaPlayer.Event> {

    public static class Event extends AbstractVLCEvent {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;
        public static final int RecordChanged = 0x11e;

        protected Event(int type) {
            super(type);
        }

        protected Event(int type, long arg1) {
            super(type, arg1);
        }

        protected Event(int type, long arg1, long arg2) {
            super(type, arg1, arg2);
        }

        protected Event(int type, float argf) {
            super(type, argf);
        }

        public long getTimeChanged() {
            return arg1;
        }

        public long getLengthChanged() {
            return arg1;
        }

        public float getPositionChanged() {
            return argf1;
        }

        public int getVoutCount() {
            return (int) arg1;
        }

        public int getEsChangedType() {
            return (int) arg1;
        }

        public int getEsChangedID() {
            return (int) arg2;
        }

        public boolean getPausable() {
            return arg1 != 0;
        }

        public boolean getSeekable() {
            return arg1 != 0;
        }

        public float getBuffering() {
            return argf1;
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<MediaPlayer.Event> {
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        private TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public enum ScaleType {
        SURFACE_BEST_FIT,
        SURFACE_FIT_SCREEN,
        SURFACE_FILL,
        SURFACE_16_9,
        SURFACE_4_3,
        SURFACE_16_10,
        SURFACE_221_1,
        SURFACE_235_1,
        SURFACE_239_1,
        SURFACE_5_4,
        SURFACE_ORIGINAL
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int DISABLE_ID = -1;

    private IMedia media;
    private EventListener listener;
    private int state = IMedia.State.NothingSpecial;
    private boolean opened;
    private boolean live;
    private long length;
    private long baseTime;
    private long startedAt;
    private float rate = 1f;
    private int volume = 100;
    private ScaleType videoScale = ScaleType.SURFACE_BEST_FIT;
    private String aspectRatio;
    private float scale;
    private final List<TrackDescription> audioTracks = new ArrayList<>();
    private final List<TrackDescription> spuTracks = new ArrayList<>();
    private int audioTrack = DISABLE_ID;
    private int spuTrack = DISABLE_ID;
    private int nextTrackId = 1;
    private final Vout vout = new Vout();
    private final Runnable endTask = this::onEndReached;

    public MediaPlayer(ILibVLC libVLC) {
        super(libVLC);
    }

    public MediaPlayer(IMedia media) {
        super(media.getLibVLC());
        setMedia(media);
    }

    // Media

    public synchronized void setMedia(IMedia newMedia) {
        if (newMedia != null) newMedia.retain();
        closeInput();
        if (media != null) media.release();
        media = newMedia;
        state = IMedia.State.NothingSpecial;
        baseTime = 0;
        post(new Event(Event.MediaChanged));
    }

    public synchronized boolean hasMedia() {
        return media != null;
    }

    public synchronized IMedia getMedia() {
        if (media != null) media.retain();
        return media;
    }

    // Playback

    public synchronized void play() {
        if (media == null || isReleased()) return;
        if (state == IMedia.State.Playing) return;
        if (state == IMedia.State.Paused && opened) {
            startClock();
            post(new Event(Event.Playing));
            return;
        }
        if (opened) closeInput(); // replay after EndReached
        openInput();
    }

    public void play(Uri uri) {
        Media m = new Media(getLibVLC(), uri);
        setMedia(m);
        m.release();
        play();
    }

    public void play(String path) {
        Media m = new Media(getLibVLC(), path);
        setMedia(m);
        m.release();
        play();
    }

    public void play(IMedia newMedia) {
        setMedia(newMedia);
        play();
    }

    public synchronized void pause() {
        if (state != IMedia.State.Playing) return;
        baseTime = currentTime();
        state = IMedia.State.Paused;
        MAIN.removeCallbacks(endTask);
        post(new Event(Event.Paused));
    }

    public synchronized void stop() {
        if (media == null) return;
        boolean wasActive = opened || state == IMedia.State.Error || state == IMedia.State.Ended;
        closeInput();
        state = IMedia.State.Stopped;
        baseTime = 0;
        if (wasActive) post(new Event(Event.Stopped));
    }

    public synchronized boolean isPlaying() {
        return state == IMedia.State.Playing;
    }

    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized boolean isSeekable() {
        return opened && !live;
    }

    // Time

    public synchronized long getTime() {
        if (media == null) return -1;
        return currentTime();
    }

    public synchronized long setTime(long time) {
        return setTime(time, false);
    }

    public synchronized long setTime(long time, boolean fast) {
        if (!isSeekable()) return -1;
        baseTime = Math.max(0, Math.min(length, time));
        startedAt = SystemClock.uptimeMillis();
        post(new Event(Event.TimeChanged, baseTime));
        post(new Event(Event.PositionChanged, positionOf(baseTime)));
        scheduleEnd();
        return baseTime;
    }

    public synchronized long getLength() {
        return opened && !live ? length : 0;
    }

    public synchronized float getPosition() {
        return opened && !live ? positionOf(currentTime()) : 0f;
    }

    public synchronized void setPosition(float position) {
        setPosition(position, false);
    }

    public synchronized void setPosition(float position, boolean fast) {
        if (!isSeekable()) return;
        setTime((long) (Math.max(0f, Math.min(1f, position)) * length), fast);
    }

    public synchronized float getRate() {
        return rate;
    }

    public synchronized void setRate(float rate) {
        if (rate <= 0f) return;
        baseTime = currentTime();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
        scheduleEnd();
    }

    // Audio, scale

    public synchronized int getVolume() {
        return volume;
    }

    /** Returns 0, or -1 when the volume is outside 0..200 (then it is left unchanged). */
    public synchronized int setVolume(int volume) {
        if (volume < 0 || volume > 200) return -1;
        this.volume = volume;
        return 0;
    }

    public synchronized ScaleType getVideoScale() {
        return videoScale;
    }

    public synchronized void setVideoScale(ScaleType type) {
        // Scale type, aspect ratio and scale are only stored here so that their getters return
        // them. libVLC applies these values to the video it draws.
        videoScale = type;
    }

    public synchronized String getAspectRatio() {
        return aspectRatio;
    }

    public synchronized void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    public synchronized float getScale() {
        return scale;
    }

    public synchronized void setScale(float scale) {
        this.scale = scale;
    }

    // Tracks

    public synchronized TrackDescription[] getAudioTracks() {
        return withDisable(audioTracks);
    }

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized boolean setAudioTrack(int index) {
        if (index != DISABLE_ID && !contains(audioTracks, index)) return false;
        if (!opened) return false;
        audioTrack = index;
        post(new Event(Event.ESSelected, IMedia.Track.Type.Audio, index));
        return true;
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return withDisable(spuTracks);
    }

    public synchronized int getSpuTrack() {
        return spuTrack;
    }

    public synchronized boolean setSpuTrack(int index) {
        if (index != DISABLE_ID && !contains(spuTracks, index)) return false;
        if (!opened) return false;
        spuTrack = index;
        post(new Event(Event.ESSelected, IMedia.Track.Type.Text, index));
        return true;
    }

    /** No video is decoded, so there is no video track. */
    public IMedia.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public boolean addSlave(int type, Uri uri, boolean select) {
        return uri != null && addSlave(type, uri.toString(), select);
    }

    /** Adds a subtitle or audio track; before play() it is kept on the media for the next play. */
    public synchronized boolean addSlave(int type, String uri, boolean select) {
        if (media == null || uri == null) return false;
        if (type != IMedia.Slave.Type.Subtitle && type != IMedia.Slave.Type.Audio) return false;
        if (!opened) {
            media.addSlave(new IMedia.Slave(type, select ? 4 : 0, uri));
            return true;
        }
        addTrack(type, select);
        return true;
    }

    // Views

    public void attachViews(VLCVideoLayout surfaceFrame, DisplayManager dm, boolean subtitles,
                            boolean textureView) {
        // Only the layout is kept and the views are marked attached. The DisplayManager, subtitles
        // and textureView arguments are ignored, and no view is added to the layout, whereas
        // libVLC creates its video and subtitle surfaces inside the given layout.
        vout.layout = surfaceFrame;
        vout.attached = true;
    }

    public void detachViews() {
        vout.layout = null;
        vout.attached = false;
    }

    /**
     * Does nothing here. In libVLC this call fits the video output to the current size of the
     * attached layout.
     */
    public void updateVideoSurfaces() {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    // Events

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    void onReleased() {
        synchronized (this) {
            listener = null;
            closeInput();
            state = IMedia.State.Stopped;
            if (media != null) {
                media.release();
                media = null;
            }
        }
    }

    // Inner workings

    private void openInput() {
        Media stubMedia = media instanceof Media ? (Media) media : null;
        post(new Event(Event.Opening));
        if (stubMedia != null && stubMedia.failsForStub()) {
            closeInput();
            state = IMedia.State.Error;
            post(new Event(Event.EncounteredError));
            return;
        }
        opened = true;
        live = stubMedia != null ? stubMedia.isLiveForStub() : false;
        length = live ? 0 : Math.max(0, media.getDuration());
        baseTime = stubMedia != null ? Math.min(length, stubMedia.startTimeForStub()) : 0;
        if (live) baseTime = 0;
        post(new Event(Event.Buffering, 100f));
        startClock();
        post(new Event(Event.Playing));
        post(new Event(Event.LengthChanged, getLength()));
        post(new Event(Event.SeekableChanged, live ? 0 : 1));
        post(new Event(Event.PausableChanged, 1));
        addTrack(IMedia.Slave.Type.Audio, true);
        IMedia.Slave[] slaves = media.getSlaves();
        if (slaves != null) {
            for (IMedia.Slave slave : slaves) addTrack(slave.type, slave.priority >= 4);
        }
    }

    private void closeInput() {
        MAIN.removeCallbacks(endTask);
        for (TrackDescription t : audioTracks) post(new Event(Event.ESDeleted, IMedia.Track.Type.Audio, t.id));
        for (TrackDescription t : spuTracks) post(new Event(Event.ESDeleted, IMedia.Track.Type.Text, t.id));
        opened = false;
        audioTracks.clear();
        spuTracks.clear();
        audioTrack = DISABLE_ID;
        spuTrack = DISABLE_ID;
        nextTrackId = 1;
    }

    private void addTrack(int slaveType, boolean select) {
        boolean audio = slaveType == IMedia.Slave.Type.Audio;
        List<TrackDescription> list = audio ? audioTracks : spuTracks;
        int id = nextTrackId++;
        list.add(new TrackDescription(id, "Track " + (list.size() + 1)));
        int esType = audio ? IMedia.Track.Type.Audio : IMedia.Track.Type.Text;
        post(new Event(Event.ESAdded, esType, id));
        if (select || (audio && audioTrack == DISABLE_ID)) {
            if (audio) audioTrack = id;
            else spuTrack = id;
            post(new Event(Event.ESSelected, esType, id));
        }
    }

    private void startClock() {
        state = IMedia.State.Playing;
        startedAt = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    private long currentTime() {
        if (state != IMedia.State.Playing) return baseTime;
        long t = baseTime + (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        return live ? t : Math.min(length, t);
    }

    private float positionOf(long time) {
        return length > 0 ? (float) time / length : 0f;
    }

    private void scheduleEnd() {
        MAIN.removeCallbacks(endTask);
        if (state != IMedia.State.Playing || live) return;
        long remaining = (long) Math.ceil((length - currentTime()) / rate);
        MAIN.postDelayed(endTask, Math.max(0, remaining));
    }

    private synchronized void onEndReached() {
        if (state != IMedia.State.Playing || live) return;
        if (currentTime() < length) {
            scheduleEnd();
            return;
        }
        baseTime = length;
        state = IMedia.State.Ended;
        post(new Event(Event.PositionChanged, 1f));
        post(new Event(Event.EndReached));
    }

    private void post(Event event) {
        MAIN.post(() -> {
            EventListener l;
            synchronized (MediaPlayer.this) {
                l = listener;
            }
            if (l != null && !isReleased()) l.onEvent(event);
        });
    }

    private static TrackDescription[] withDisable(List<TrackDescription> tracks) {
        if (tracks.isEmpty()) return null;
        TrackDescription[] result = new TrackDescription[tracks.size() + 1];
        result[0] = new TrackDescription(DISABLE_ID, "Disable");
        for (int i = 0; i < tracks.size(); i++) result[i + 1] = tracks.get(i);
        return result;
    }

    private static boolean contains(List<TrackDescription> tracks, int id) {
        for (TrackDescription t : tracks) if (t.id == id) return true;
        return false;
    }

    private static final class Vout implements IVLCVout {
        VLCVideoLayout layout;
        boolean attached;

        /**
         * This Vout drops the view given to every setVideoView and setSubtitlesView call, and
         * setWindowSize below drops its size. Only the attached flag is kept. libVLC instead
         * renders into these views once they are attached.
         */
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void setSubtitlesView(TextureView subtitlesTextureView) {
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
