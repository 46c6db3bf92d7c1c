// Stand-in for org.videolan.libvlc.interfaces.IVLCVout (libVLC for Android 3.x): the video
// output of a MediaPlayer. The stand-in only records the views it is given; it draws nothing.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void setSubtitlesView(TextureView subtitlesTextureView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();

    void setWindowSize(int width, int height);
}
