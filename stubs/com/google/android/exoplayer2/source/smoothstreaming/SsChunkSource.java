// Stand-in for ExoPlayer 2.5's SsChunkSource: its Factory is a parameter type only.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    /**
     * Declares no createChunkSource, unlike ExoPlayer's Factory.
     */
    interface Factory {
    }
}
