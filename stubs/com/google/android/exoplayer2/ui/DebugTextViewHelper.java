// Stand-in for ExoPlayer 2.5's DebugTextViewHelper: the project only ever stops it.
package com.google.android.exoplayer2.ui;

public final class DebugTextViewHelper {
    // Never started, so there is nothing to stop.
    public void stop() {
    }
}
