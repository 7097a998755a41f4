// Stand-in for libVLC LibVLC: the library instance. The real core is native and can't load here;
// this one only keeps its options.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.interfaces.ILibVLC;

public class LibVLC extends VLCObject implements ILibVLC {
    private final Context mContext;
    private final List<String> mOptions;

    public LibVLC(Context context, List<String> options) {
        mContext = context;
        mOptions = options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    public Context getAppContext() {
        return mContext;
    }

    public List<String> getOptions() {
        return mOptions;
    }
}
