// Stand-in for ExoPlayer 2.5's TrackGroupArray: nothing is decoded, so no track groups are found.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length = 0;
}
