/*
 * Bundles what a DRM-protected DASH stream needs: the manifest location and its data source, the
 * chunk source factory, the event handler and listener, and the licence callback. Of these, only
 * the manifest URI and the manifest data-source factory are read back, through the two overridden
 * methods.
 */
package net.dravavan.android.imsmediaplayer.omniplay.dbdrm;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * DASH source of the DB DRM streams: the manifest URI and its DataSource.Factory, with the DRM
 * callback that fetches the licence for the media. The player opens the manifest through
 * {@link #standInUri()} / {@link #standInDataSourceFactory()}.
 */
public class DBDashMediaSource implements MediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    /**
     * Stored as given; no method of this class reads it.
     */
    private final DashChunkSource.Factory chunkSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;
    /**
     * Licence callback kept with the stream it belongs to; this class does not read it.
     */
    private final DBHttpMediaDrmCallback drmCallback;

    public DBDashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                             DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                             AdaptiveMediaSourceEventListener eventListener, DBHttpMediaDrmCallback drmCallback) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.drmCallback = drmCallback;
    }

    @Override
    public Uri standInUri() {
        // Returns the constructor argument unchanged, so a null URI passes straight through.
        return manifestUri;
    }

    @Override
    public DataSource.Factory standInDataSourceFactory() {
        // Same factory instance the constructor received.
        return manifestDataSourceFactory;
    }
}
