// Stand-in for ExoPlayer 2.5's TsPayloadReader: its Factory is a parameter type only.
package com.google.android.exoplayer2.extractor.ts;

public interface TsPayloadReader {
    interface Factory {
    }
}
