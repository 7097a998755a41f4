// Stand-in for ExoPlayer 2.5's HttpDataSource: a DataSource over HTTP with request properties.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    class HttpDataSourceException extends IOException {
        /**
         * Holds no DataSpec or type, unlike ExoPlayer's, whose constructors take both.
         */
        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }

    void setRequestProperty(String name, String value);
}
