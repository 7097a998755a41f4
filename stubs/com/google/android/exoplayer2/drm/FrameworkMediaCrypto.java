// Stand-in for ExoPlayer 2.5's FrameworkMediaCrypto: a type argument only.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private FrameworkMediaCrypto() {
    }
}
