// Stand-in for ExoPlayer 2.5's BandwidthMeter: a parameter type only.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
