// Stand-in for ExoPlayer 2.5's TrackSelector: a parameter type only.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
