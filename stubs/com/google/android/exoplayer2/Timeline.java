// Stand-in for ExoPlayer 2.5's Timeline: a parameter type only (the player reports no timeline).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
