// Stand-in for libVLC MediaPlayer: decodes and shows nothing. play() opens its media's stream on a
// background thread (HTTP(S) connection, UDP bind, file, or a TCP connect for rtsp and other
// schemes), reports Playing once it is open, reads it to its end and reports EndReached, or
// reports EncounteredError when it can't be opened. Events arrive on the main looper.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer extends VLCObject {

    /**
     * Carries only its type, while libVLC's events also carry values such as time, position and
     * buffering percent; Buffering, Paused and Stopped are declared but this player never posts
     * them, since it has no pause or stop.
     */
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final int TIMEOUT_MS = 10000;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private volatile EventListener mListener;
    private volatile Uri mUri;
    private volatile Thread mThread;
    private volatile Closeable mSource;
    private volatile boolean mPlaying;
    private volatile long mStartedAt;

    /**
     * Ignores the library instance; libVLC's MediaPlayer creates its native player from it.
     */
    public MediaPlayer(ILibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    /** Keeps the media's address, so the media itself may be released afterwards. */
    public void setMedia(IMedia media) {
        mUri = media == null ? null : media.getUri();
    }

    public void play() {
        final Uri uri = mUri;
        if (isReleased() || uri == null || (mThread != null && mThread.isAlive())) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stream(uri);
            }
        }, "vlc-stand-in");
        mThread.setDaemon(true);
        mThread.start();
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Milliseconds since it reported Playing, while it plays; 0 otherwise. */
    public long getTime() {
        // libVLC's getTime reports the position in the media instead, so the two differ after
        // seeking or buffering.
        return mPlaying ? SystemClock.elapsedRealtime() - mStartedAt : 0;
    }

    @Override
    protected void onReleased() {
        mPlaying = false;
        closeQuietly(mSource);
        Thread t = mThread;
        if (t != null) {
            t.interrupt();
        }
    }

    private void stream(Uri uri) {
        post(Event.Opening);
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase(Locale.ROOT);
        try {
            if (scheme.equals("http") || scheme.equals("https")) {
                URLConnection c = new URL(uri.toString()).openConnection();
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
                    throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode());
                }
                readToEnd(c.getInputStream());
            } else if (scheme.equals("udp") || scheme.equals("rtp")) {
                receive(uri);
            } else if (scheme.equals("file")) {
                File f = new File(uri.getPath());
                readToEnd(new FileInputStream(f));
            } else {
                String[] hostPort = hostPort(uri);
                if (hostPort[0].isEmpty()) {
                    throw new IOException("No host in " + uri);
                }
                int port = hostPort[1].isEmpty() ? defaultPort(scheme) : Integer.parseInt(hostPort[1]);
                Socket s = new Socket();
                mSource = s;
                s.connect(new InetSocketAddress(hostPort[0], port), TIMEOUT_MS);
                readToEnd(s.getInputStream());
            }
            if (!isReleased()) {
                mPlaying = false;
                post(Event.EndReached);
            }
        } catch (Exception e) {
            mPlaying = false;
            if (!isReleased()) {
                post(Event.EncounteredError);
            }
        } finally {
            closeQuietly(mSource);
        }
    }

    private void readToEnd(InputStream in) throws IOException {
        mSource = in;
        if (isReleased()) {
            throw new IOException("released");
        }
        started();
        byte[] buf = new byte[8192];
        while (!isReleased() && in.read(buf) >= 0) {
            // the stream is only drained
        }
    }

    /** udp://@:port binds the port; udp://@group:port also joins a multicast group. Never ends. */
    private void receive(Uri uri) throws IOException {
        String[] hostPort = hostPort(uri);
        int port = Integer.parseInt(hostPort[1]);
        DatagramSocket socket;
        if (!hostPort[0].isEmpty() && InetAddress.getByName(hostPort[0]).isMulticastAddress()) {
            MulticastSocket ms = new MulticastSocket(port);
            ms.joinGroup(InetAddress.getByName(hostPort[0]));
            socket = ms;
        } else {
            socket = new DatagramSocket(hostPort[0].isEmpty()
                    ? new InetSocketAddress(port) : new InetSocketAddress(hostPort[0], port));
        }
        mSource = socket;
        if (isReleased()) {
            throw new IOException("released");
        }
        started();
        DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
        while (!isReleased()) {
            socket.receive(p);
        }
    }

    private void started() {
        mStartedAt = SystemClock.elapsedRealtime();
        mPlaying = true;
        post(Event.Playing);
    }

    /** Host (possibly empty) and port (possibly empty) of the authority, after any "user@". */
    private static String[] hostPort(Uri uri) {
        String auth = uri.getEncodedAuthority() == null ? "" : uri.getEncodedAuthority();
        auth = auth.substring(auth.lastIndexOf('@') + 1);
        int colon = auth.lastIndexOf(':');
        if (colon < 0 || auth.endsWith("]")) {
            return new String[] {auth, ""};
        }
        return new String[] {auth.substring(0, colon), auth.substring(colon + 1)};
    }

    private static int defaultPort(String scheme) {
        switch (scheme) {
            case "rtsp":
                return 554;
            case "rtmp":
                return 1935;
            case "mms":
            case "mmsh":
                return 1755;
            default:
                throw new IllegalArgumentException("No port for " + scheme);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private void post(final int type) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = mListener;
                if (l != null && !isReleased()) {
                    l.onEvent(new Event(type));
                }
            }
        });
    }

    /** The video output: draws nothing; reports its surfaces created and destroyed. */
    private final class Vout implements IVLCVout {
        private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();

        /**
         * This and the TextureView overload ignore the view, unlike libVLC's output, which renders
         * video into it.
         */
        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void setVideoView(TextureView videoView) {
        }

        /**
         * Ignores the size, which libVLC's output uses to scale its video.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback c : mCallbacks) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            // The listener is never called, so no video layout is reported, unlike libVLC's.
            attachViews();
        }

        @Override
        public void detachViews() {
            for (Callback c : mCallbacks) {
                c.onSurfacesDestroyed(this);
            }
        }
    }
}
