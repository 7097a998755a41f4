// Stand-in for ExoPlayer 2.5's ExtractorsFactory: makes the extractors for a media source.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
