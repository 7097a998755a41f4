// Stand-in for ExoPlayer 2.5's DefaultLoadControl: the stand-in player buffers nothing, so it holds no settings.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
