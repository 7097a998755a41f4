// Stand-in for ExoPlayer 2.5's VideoRendererEventListener: nothing is decoded, so it hears nothing.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
