// Stand-in for ExoPlayer 2.5's TimestampAdjuster: a constructor argument only (nothing is parsed).
package com.google.android.exoplayer2.util;

public final class TimestampAdjuster {
    public TimestampAdjuster(long firstSampleTimestampUs) {
    }
}
