// Stand-in for ExoPlayer 2.5's DefaultTsPayloadReaderFactory: makes no readers (nothing is parsed).
package com.google.android.exoplayer2.extractor.ts;

public final class DefaultTsPayloadReaderFactory implements TsPayloadReader.Factory {
}
