// Stand-in for ExoPlayer 2.5's DefaultSsChunkSource: only its Factory is used, and it loads nothing.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource {
    private DefaultSsChunkSource() {
    }

    public static final class Factory implements SsChunkSource.Factory {
        /**
         * The data source factory is ignored here; ExoPlayer's Factory keeps it to load chunks.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
