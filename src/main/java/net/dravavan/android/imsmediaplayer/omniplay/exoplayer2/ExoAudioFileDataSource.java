/*
 * Serves ExoPlayer reads from a local file through BufferedRandomAccessFile, keeping the open
 * file, its URI and the remaining byte count in static fields shared by all instances. open reuses
 * the file when the URI matches and reopens it otherwise; read draws from it within the remaining
 * count; close leaves it open and starts a thread that closes it after 5 seconds idle.
 */
package net.dravavan.android.imsmediaplayer.omniplay.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import net.dravavan.android.imsmediaplayer.common.utils.L;

import org.joda.time.DateTime;

public final class ExoAudioFileDataSource implements DataSource {
    private static boolean opened;

    private final TransferListener<? super ExoAudioFileDataSource> listener;

    private OutputStream outputStream;

    private static String uriString;

    private static BufferedRandomAccessFile file;
    /**
     * Bytes still allowed for the current DataSpec; read returns -1 once this reaches 0.
     */
    private static long bytesRemaining;

    private static Thread closeThread;
    private static volatile boolean canCloseFile;
    private static volatile DateTime lastAccessTime;

    /**
     * Thrown when IOException is encountered when reading a file.
     */
    public static class FileDataSourceException extends IOException {

        public FileDataSourceException(IOException cause) {
            super(cause);
        }

    }

    public static class FileDataSourceEOFException extends EOFException {

        public FileDataSourceEOFException(EOFException cause) {
            super(cause.getMessage());
        }
    }

    public ExoAudioFileDataSource() {
        this(null);
    }

    /**
     * @param listener An optional listener.
     */
    public ExoAudioFileDataSource(TransferListener<? super ExoAudioFileDataSource> listener) {
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        synchronized (ExoAudioFileDataSource.class) {
            lastAccessTime = DateTime.now();
            canCloseFile = false;
        }
        try {
            // The URI comparison ignores case; a different URI closes the current file first and
            // opens the new path read-only with a 64 KiB buffer.
            if (uriString == null || dataSpec.uri.toString().equalsIgnoreCase(uriString) == false) {
                closeFile();
                uriString = dataSpec.uri.toString();
                file = new BufferedRandomAccessFile(dataSpec.uri.getPath(), "r", 1024 * 64);
            }

            // The position is a caller offset, so on an encrypted file seek itself steps over the
            // header gap.
            file.seek(dataSpec.position);
            // An unset length (-1) means read to the end: length 10000 and position 4000 leave
            // 6000; a position past the end goes negative and fails as FileDataSourceException.
            bytesRemaining = dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            L.v("AudioFileDataSource: opening error: " + ((uriString == null) ? "NULL" : uriString));
            throw new FileDataSourceException(e);
        }

        opened = true;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }

        return bytesRemaining;
    }

    @Override
    public void close() throws FileDataSourceException {
        L.v("AudioFileDataSource: close");
        lastAccessTime = DateTime.now();
        canCloseFile = true;

        // The file is kept open and closed lazily once it has been idle for 5 seconds
        if ((closeThread == null) || (closeThread.isAlive() == false)) {
            // Starts a watcher only if none is alive; it polls once a second and exits after
            // closing the file.
            closeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (ExoAudioFileDataSource.class) {
                            // Checked under the class lock that open also takes, so an open that
                            // clears canCloseFile stops the pending close; open, close and read
                            // each refresh lastAccessTime.
                            if ((canCloseFile == true) && ((DateTime.now().getMillis() - lastAccessTime.getMillis()) >= 1000 * 5)) {
                                closeFile();
                                break;
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            closeThread.start();
        }

        // The shared opened flag makes onTransferEnd follow a successful open only once.
        if (opened) {
            opened = false;
            if (listener != null) {
                listener.onTransferEnd(this);
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
        lastAccessTime = DateTime.now();

        if (bytesRemaining == 0) {
            return -1;
        }
        int bytesRead = 0;
        try {
            // Asks for no more than bytesRemaining; the file may return fewer bytes, bounded by
            // its buffer, or -1 at the stored end, and only positive counts are subtracted.
            bytesRead = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }

        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
            if (listener != null) {
                listener.onBytesTransferred(this, bytesRead);
            }
        }

        return bytesRead;
    }

    public static String getUriString() {
        return uriString;
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uriString);
    }

    private void closeFile() {
        try {
            // Close errors are swallowed; finally always clears file and uriString so the next
            // open reopens the path.
            if (file != null) file.close();
        } catch (IOException e) {
        } finally {
            file = null;
            uriString = null;
        }
    }
}
