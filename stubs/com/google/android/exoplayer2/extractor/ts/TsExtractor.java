// Stand-in for ExoPlayer 2.5's TsExtractor: an MPEG-TS extractor that parses nothing.
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.util.TimestampAdjuster;

public final class TsExtractor implements Extractor {
    public static final int MODE_SINGLE_PMT = 1;

    public TsExtractor(int mode, TimestampAdjuster timestampAdjuster, TsPayloadReader.Factory payloadReaderFactory) {
    }
}
