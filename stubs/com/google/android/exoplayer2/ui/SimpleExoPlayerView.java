// Stand-in for ExoPlayer 2.5's SimpleExoPlayerView: a FrameLayout (inflatable from XML) holding a
// TextureView that nothing draws into. It shows no controller, so the controller calls, the
// resize mode and the player change nothing on screen.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {
    private final TextureView surfaceView;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new TextureView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener is stored nowhere and never called; ExoPlayer calls it as its controller shows
     * and hides.
     */
    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    }

    public void setUseController(boolean useController) {
    }

    public void hideController() {
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setPlayer(SimpleExoPlayer player) {
    }

    /**
     * Always a TextureView here; ExoPlayer's view gives a SurfaceView unless its layout asks for a
     * texture view.
     */
    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
