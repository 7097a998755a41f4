// Stand-in for ExoPlayer 2.5's AdaptiveMediaSourceEventListener: a parameter type only.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
