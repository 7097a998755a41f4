// Stand-in for ExoPlayer 2.5's DataSourceInputStream: an InputStream over a DataSource, opened
// with its DataSpec on the first read; close() closes the DataSource.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class DataSourceInputStream extends InputStream {
    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private final byte[] single = new byte[1];
    private boolean opened;
    private boolean closed;

    public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    @Override
    public int read() throws IOException {
        int n;
        do {
            n = read(single, 0, 1);
        } while (n == 0);
        return n == -1 ? -1 : single[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A read after close throws IOException here; ExoPlayer's version fails an assertion,
        // which throws IllegalStateException.
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
        return length == 0 ? 0 : dataSource.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            closed = true;
            dataSource.close();
        }
    }
}
