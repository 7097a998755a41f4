// Stand-in for ExoPlayer 2.5's HlsMediaSource: the stand-in player reads its playlist URI through
// its DataSource.Factory; no segments are loaded.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The event handler and listener are ignored here, so no load events are ever reported;
     * ExoPlayer's HlsMediaSource sends them to the listener on that handler.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri standInUri() {
        return manifestUri;
    }

    @Override
    public DataSource.Factory standInDataSourceFactory() {
        return dataSourceFactory;
    }
}
