// Stand-in for org.videolan.libvlc.util.DisplayManager (libVLC for Android 3.x): chooses the
// display (phone, secondary screen or renderer) video goes to. The stand-in always uses the
// primary display; the renderer LiveData is accepted and ignored.
package org.videolan.libvlc.util;

import android.app.Activity;

import androidx.lifecycle.LiveData;

public class DisplayManager {
    public DisplayManager(Activity activity, LiveData<?> selectedRender, boolean cloneMode,
                          boolean isBenchmark, boolean forceTextureView) {
    }

    public boolean isPrimary() {
        return true;
    }

    public boolean isSecondary() {
        return false;
    }

    public boolean isOnRenderer() {
        return false;
    }

    public void release() {
    }
}
