// Stand-in for ExoPlayer 2.5's DataSource: a readable source of bytes opened with a DataSpec.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    // Returns the number of bytes that can be read, or C.LENGTH_UNSET if unknown.
    long open(DataSpec dataSpec) throws IOException;

    // Returns the number of bytes read, or -1 at the end of the input.
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
