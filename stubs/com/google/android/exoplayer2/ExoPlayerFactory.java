// Stand-in for ExoPlayer 2.5's ExoPlayerFactory: every overload returns a stand-in SimpleExoPlayer,
// given the DRM session manager if any (track selector, load control and renderer mode are not used:
// nothing is decoded).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(null);
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer(null);
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            int extensionRendererMode) {
        return new SimpleExoPlayer(drmSessionManager);
    }
}
