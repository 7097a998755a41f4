// Stand-in for ExoPlayer 2.5's DataSpec: which bytes of which URI to open, with an optional POST body.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    public final byte[] postBody;
    public final long position;
    public final long length;
    public final int flags;

    /**
     * absoluteStreamPosition and key are dropped here, though ExoPlayer's DataSpec keeps both as
     * fields.
     */
    public DataSpec(Uri uri, byte[] postBody, long absoluteStreamPosition, long position, long length,
            String key, int flags) {
        this.uri = uri;
        this.postBody = postBody;
        this.position = position;
        this.length = length;
        this.flags = flags;
    }
}
