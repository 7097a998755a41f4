// Stand-in for ExoPlayer 2.5's DrmSessionManager. acquireKeys is this stand-in's own plumbing, not
// ExoPlayer API: the stand-in player hands it the start of each source it opens, before it is ready.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
    default void acquireKeys(String sourceStart) throws Exception {
    }
}
