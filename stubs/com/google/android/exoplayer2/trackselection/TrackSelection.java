// Stand-in for ExoPlayer 2.5's TrackSelection: its Factory is a parameter type only.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
