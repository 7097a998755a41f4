// Stand-in for ExoPlayer 2.5's ExoPlaybackException: a source, renderer or unexpected error; the
// wrapped exception is the cause, so getMessage() is the cause's toString().
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /**
     * The renderer index is dropped here, while ExoPlayer keeps it in the exception's public
     * rendererIndex field.
     */
    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }

    static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException("Not a source error");
        }
        return (IOException) getCause();
    }

    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException("Not a renderer error");
        }
        return (Exception) getCause();
    }
}
