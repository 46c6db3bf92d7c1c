// Stand-in for org.videolan.libvlc.Media (libVLC for Android 3.x; native code, cannot run on the
// JVM): a media location with its options and slaves. Nothing is opened or parsed.
// Stand-in rules, read by the stand-in MediaPlayer:
//  - live: a network URL (http, https, rtsp, rtmp, rtp, udp, mms) whose path has no extension or
//    ends in .m3u8, .m3u or .ts. A live media has no length and cannot seek.
//  - any other media (a file path, file:// or content:// Uri, a URL of a .mp4/.mkv/...) has a
//    nominal length of STUB_DEFAULT_LENGTH_MS, or the one given with the option
//    ":stub-length-ms=<ms>" (not a VLC option).
//  - the VLC option ":start-time=<seconds>" is where playback starts.
//  - the option ":stub-error" (not a VLC option) makes playing it fail with EncounteredError.
// Media(libVLC, String) takes a local path; a string with "://" is read as a URL.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Media extends VLCObject<IMedia.Event> implements IMedia {
    /** Nominal length of a media that is not live, unless ":stub-length-ms=" says otherwise. */
    public static final long STUB_DEFAULT_LENGTH_MS = 7_200_000L;

    private static final List<String> NETWORK_SCHEMES =
            Arrays.asList("http", "https", "rtsp", "rtmp", "rtp", "udp", "mms");
    private static final List<String> LIVE_EXTENSIONS = Arrays.asList("", "m3u8", "m3u", "ts");

    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private final List<Slave> slaves = new ArrayList<>();
    private long lengthMs = STUB_DEFAULT_LENGTH_MS;
    private long startTimeMs;
    private boolean failing;

    public Media(ILibVLC libVLC, String path) {
        this(libVLC, path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
    }

    public Media(ILibVLC libVLC, Uri uri) {
        super(libVLC);
        this.uri = uri;
    }

    @Override
    public synchronized Uri getUri() {
        return uri;
    }

    /** Nominal length in ms, or -1 for a live media. */
    @Override
    public synchronized long getDuration() {
        return isLiveForStub() ? -1L : lengthMs;
    }

    @Override
    public synchronized void addOption(String option) {
        if (option == null) return;
        options.add(option);
        String opt = option.startsWith(":") ? option.substring(1) : option;
        try {
            if (opt.startsWith("stub-length-ms=")) {
                lengthMs = Math.max(0L, Long.parseLong(opt.substring("stub-length-ms=".length()).trim()));
            } else if (opt.startsWith("start-time=")) {
                startTimeMs = Math.max(0L,
                        (long) (Double.parseDouble(opt.substring("start-time=".length()).trim()) * 1000));
            } else if (opt.equals("stub-error")) {
                failing = true;
            }
        } catch (NumberFormatException ignored) {
            // A malformed value is ignored, as VLC ignores a bad option.
        }
    }

    @Override
    public synchronized void addSlave(Slave slave) {
        slaves.add(slave);
    }

    @Override
    public synchronized void clearSlaves() {
        slaves.clear();
    }

    @Override
    public synchronized Slave[] getSlaves() {
        return slaves.isEmpty() ? null : slaves.toArray(new Slave[0]);
    }

    @Override
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    /** The options added so far (not part of libVLC's API; for tests). */
    public synchronized List<String> getOptionsForTest() {
        return Collections.unmodifiableList(new ArrayList<>(options));
    }

    boolean isLiveForStub() {
        if (uri == null || uri.getScheme() == null) return false;
        if (!NETWORK_SCHEMES.contains(uri.getScheme().toLowerCase(Locale.ROOT))) return false;
        String last = uri.getLastPathSegment();
        String ext = "";
        if (last != null && last.lastIndexOf('.') >= 0) {
            ext = last.substring(last.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
        return LIVE_EXTENSIONS.contains(ext);
    }

    synchronized long startTimeForStub() {
        return startTimeMs;
    }

    synchronized boolean failsForStub() {
        return failing;
    }
}
