// Stand-in for ExoPlayer 2.5's PlaybackParameters: a parameter type only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
