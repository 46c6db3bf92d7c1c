// Stand-in for org.videolan.libvlc.LibVLC (libVLC for Android 3.x, whose native library cannot
// load on the JVM): the libVLC instance. It keeps the context and the options it was made with.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibVLC extends VLCObject<ILibVLC.Event> implements ILibVLC {
    private final Context appContext;
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        super(null);
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options == null ? Collections.<String>emptyList() : new ArrayList<>(options);
    }

    public LibVLC(Context context) {
        this(context, null);
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    /** The options given to the constructor (not part of libVLC's API; for tests). */
    public List<String> getOptionsForTest() {
        return Collections.unmodifiableList(options);
    }

    @Override
    public ILibVLC getLibVLC() {
        return this;
    }
}
