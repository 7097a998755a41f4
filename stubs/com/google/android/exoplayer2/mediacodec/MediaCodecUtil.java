// Stand-in for ExoPlayer 2.5's MediaCodecUtil: only its DecoderQueryException is used.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
