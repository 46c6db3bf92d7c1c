// Stand-in for org.videolan.libvlc.interfaces.IVLCObject (libVLC for Android 3.x): a
// reference-counted libVLC object.
package org.videolan.libvlc.interfaces;

public interface IVLCObject<T extends AbstractVLCEvent> {
    boolean retain();

    void release();

    boolean isReleased();

    ILibVLC getLibVLC();
}
