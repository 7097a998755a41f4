// Stand-in for ExoPlayer 2.5's DefaultDashChunkSource: only its Factory is used, and it loads nothing.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    private DefaultDashChunkSource() {
    }

    public static final class Factory implements DashChunkSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
