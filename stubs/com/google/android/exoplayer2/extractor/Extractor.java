// Stand-in for ExoPlayer 2.5's Extractor: a type only (the stand-in player extracts nothing).
package com.google.android.exoplayer2.extractor;

public interface Extractor {
}
