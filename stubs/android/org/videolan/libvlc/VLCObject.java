// Stand-in for org.videolan.libvlc.VLCObject (libVLC for Android 3.x): reference counting shared
// by LibVLC, Media and MediaPlayer. retain() adds a reference, release() drops one, and the object
// is released when none is left.
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IVLCObject;

abstract class VLCObject<T extends AbstractVLCEvent> implements IVLCObject<T> {
    private final ILibVLC libVLC;
    private int references = 1;

    VLCObject(ILibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public synchronized boolean isReleased() {
        return references == 0;
    }

    public final synchronized boolean retain() {
        if (references == 0) return false;
        references++;
        return true;
    }

    public final void release() {
        boolean last;
        synchronized (this) {
            if (references == 0) return;
            references--;
            last = references == 0;
        }
        if (last) onReleased();
    }

    public ILibVLC getLibVLC() {
        return libVLC;
    }

    /** Called once, when the last reference is dropped. */
    void onReleased() {
    }
}
