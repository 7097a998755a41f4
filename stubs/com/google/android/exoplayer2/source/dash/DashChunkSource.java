// Stand-in for ExoPlayer 2.5's DashChunkSource: its Factory is a parameter type only.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    interface Factory {
    }
}
