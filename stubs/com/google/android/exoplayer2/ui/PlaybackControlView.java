// Stand-in for ExoPlayer 2.5's PlaybackControlView: only its VisibilityListener is used.
package com.google.android.exoplayer2.ui;

/**
 * Not a View here, unlike ExoPlayer's, which is a FrameLayout.
 */
public final class PlaybackControlView {
    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
