// Stand-in for ExoPlayer 2.5's Assertions: the null check the project uses.
package com.google.android.exoplayer2.util;

public final class Assertions {
    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
