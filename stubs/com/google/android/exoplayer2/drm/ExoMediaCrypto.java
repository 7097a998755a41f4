// Stand-in for ExoPlayer 2.5's ExoMediaCrypto: a type bound only.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
