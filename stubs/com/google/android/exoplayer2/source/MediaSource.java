// Stand-in for ExoPlayer 2.5's MediaSource: what a player prepares. The two default methods are
// this stand-in's own plumbing, not ExoPlayer API: the URI and DataSource.Factory the stand-in
// player reads; a source that gives none (e.g. a DASH source) counts as opened and never ends.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
    default Uri standInUri() {
        return null;
    }

    default DataSource.Factory standInDataSourceFactory() {
        return null;
    }
}
