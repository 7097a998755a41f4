// Stand-in for ExoPlayer 2.5's UnsupportedDrmException: why a DRM scheme can't be used.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
