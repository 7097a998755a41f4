// Stand-in for ExoPlayer 2.5's SsMediaSource: the stand-in player reads its manifest URI through
// the manifest DataSource.Factory; no chunks are loaded.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;

    /**
     * chunkSourceFactory, eventHandler and eventListener are ignored here; ExoPlayer loads chunks
     * through the first and reports load events to the listener on the handler.
     */
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public Uri standInUri() {
        return manifestUri;
    }

    @Override
    public DataSource.Factory standInDataSourceFactory() {
        return manifestDataSourceFactory;
    }
}
