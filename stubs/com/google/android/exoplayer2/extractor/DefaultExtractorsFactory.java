// Stand-in for ExoPlayer 2.5's DefaultExtractorsFactory: no container is parsed, so it makes no extractors.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        // ExoPlayer's factory returns one extractor for each container format it supports.
        return new Extractor[0];
    }
}
