// Stand-in for ExoPlayer 2.5's DefaultHttpDataSourceFactory: makes HttpDataSources over
// HttpURLConnection (8 s timeouts, redirects followed). The DataSpec's position and length go in
// a Range header, a non-null post body makes the request a POST, and a failed connection throws
// HttpDataSourceException("Unable to connect to <uri>").
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new Source(userAgent, listener);
    }

    private static final class Source implements HttpDataSource {
        private final String userAgent;
        private final TransferListener<? super DataSource> listener;
        private final Map<String, String> requestProperties = new HashMap<>();
        private Uri uri;
        private HttpURLConnection connection;
        private InputStream input;
        private long bytesRemaining;

        Source(String userAgent, TransferListener<? super DataSource> listener) {
            this.userAgent = userAgent;
            this.listener = listener;
        }

        @Override
        public synchronized void setRequestProperty(String name, String value) {
            requestProperties.put(name, value);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            int code;
            try {
                URLConnection urlConnection = new URL(uri.toString()).openConnection();
                if (!(urlConnection instanceof HttpURLConnection)) {
                    throw new IOException("Not an HTTP URI");
                }
                connection = (HttpURLConnection) urlConnection;
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                synchronized (this) {
                    for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                        connection.setRequestProperty(property.getKey(), property.getValue());
                    }
                }
                connection.setRequestProperty("User-Agent", userAgent);
                if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                    String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                    connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
                }
                if ((dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) == 0) {
                    connection.setRequestProperty("Accept-Encoding", "identity");
                }
                if (dataSpec.postBody != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(dataSpec.postBody.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(dataSpec.postBody);
                    }
                }
                code = connection.getResponseCode();
            } catch (IOException e) {
                disconnect();
                throw new HttpDataSourceException("Unable to connect to " + uri, e);
            }
            if (code < 200 || code > 299) {
                disconnect();
                // Any status outside 200 to 299 throws a plain HttpDataSourceException here;
                // ExoPlayer throws its InvalidResponseCodeException subclass, which carries the
                // response code and headers.
                throw new HttpDataSourceException("Response code: " + code, null);
            }
            input = connection.getInputStream();
            // A 200 answer ignored the Range header, so skip to the position here.
            long skip = code == 200 ? dataSpec.position : 0;
            long contentLength = connection.getContentLengthLong();
            byte[] scratch = new byte[4096];
            // The skip runs inside open, so a body shorter than the position fails open with
            // EOFException; for a 200 answer to position 5000 with a 3000-byte body, open throws
            // after reading those 3000 bytes, where ExoPlayer skips on the first read instead.
            for (long left = skip; left > 0; ) {
                int read = input.read(scratch, 0, (int) Math.min(left, scratch.length));
                if (read == -1) {
                    disconnect();
                    throw new EOFException();
                }
                left -= read;
            }
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            if (listener != null) {
                listener.onTransferStart(this, dataSpec);
            }
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return -1;
            }
            int max = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
            int read;
            try {
                read = input.read(buffer, offset, max);
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to read from " + uri, e);
            }
            // A body that ends early just reports end of input here, even when bytesRemaining is
            // known; ExoPlayer throws EOFException when the length was known.
            if (read == -1) {
                return -1;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            if (listener != null) {
                listener.onBytesTransferred(this, read);
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            boolean wasOpen = input != null;
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                input = null;
                disconnect();
                if (wasOpen && listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }

        private void disconnect() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
