// Stand-in for ExoPlayer 2.5's DrmSessionManager: a parameter type only.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
