// Stand-in for ExoPlayer 2.5's MetadataRenderer: only its Output type is used, and it gets nothing.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {
    private MetadataRenderer() {
    }

    /**
     * This Output has no onMetadata method, while ExoPlayer's Output is told each decoded metadata
     * item.
     */
    public interface Output {
    }
}
