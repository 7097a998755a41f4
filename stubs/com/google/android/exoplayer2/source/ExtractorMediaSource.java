// Stand-in for ExoPlayer 2.5's ExtractorMediaSource: the stand-in player reads its URI through
// its DataSource.Factory; nothing is extracted.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors factory, the handler and the listener are ignored, while ExoPlayer parses
     * with those extractors and tells the listener of load errors.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri standInUri() {
        return uri;
    }

    @Override
    public DataSource.Factory standInDataSourceFactory() {
        return dataSourceFactory;
    }
}
