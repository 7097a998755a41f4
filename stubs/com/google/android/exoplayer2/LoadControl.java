// Stand-in for ExoPlayer 2.5's LoadControl: a parameter type only.
package com.google.android.exoplayer2;

public interface LoadControl {
}
