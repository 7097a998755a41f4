// Stand-in for ExoPlayer 2.5's SimpleExoPlayer: decodes and shows nothing. prepare() reports
// BUFFERING, opens the source's DataSource on a background thread, reports READY, reads the
// source to its end while playWhenReady (at bytesPerSecond when a test sets it) and then reports
// ENDED; a failed open or read is reported through onPlayerError. A source with no DataSource (e.g. DASH) counts as opened and
// stays READY. A DRM session manager is handed the start of the source before READY (it may ask
// for a key); what it throws is a renderer error. Listener calls are posted on the main looper.
// The position is wall-clock time counted while READY and playWhenReady; the duration is unknown
// (C.TIME_UNSET).
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    // Renderer order: video, audio, text, metadata (4).
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, 4};

    /** Bytes read per second of wall clock while playing; 0 reads as fast as the source gives. */
    public static volatile int bytesPerSecond;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final DrmSessionManager<?> drmSessionManager;
    // Bumped by prepare() and release(); stale loaders stop and their pending events are dropped.
    private volatile int generation;
    private volatile float volume = 1f;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private boolean seekable;
    private long positionMs;
    private long clockStartMs = -1; // wall clock when the position started counting, -1 if not

    SimpleExoPlayer(DrmSessionManager<?> drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    // Nothing is decoded, so these listeners would never hear anything.
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        restartClock();
        notifyAll();
        if (state != STATE_IDLE) {
            postStateChange(generation, state);
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int gen;
        synchronized (this) {
            gen = ++generation;
            notifyAll();
            if (resetPosition) {
                positionMs = 0;
                clockStartMs = -1;
            }
            seekable = false;
        }
        setState(gen, STATE_BUFFERING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                load(gen, mediaSource);
            }
        }, "ExoPlayer stand-in loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(int gen, MediaSource source) {
        Uri uri = source.standInUri();
        DataSource.Factory factory = source.standInDataSourceFactory();
        if (uri == null || factory == null) {
            setState(gen, STATE_READY);
            return;
        }
        DataSource dataSource = factory.createDataSource();
        try {
            long length = dataSource.open(new DataSpec(uri, null, 0, 0, C.LENGTH_UNSET, null, 0));
            byte[] buffer = new byte[64 * 1024];
            if (drmSessionManager != null) {
                int start = 0;
                for (int n; start < buffer.length && (n = dataSource.read(buffer, start, buffer.length - start)) != -1; ) {
                    start += n;
                }
                try {
                    drmSessionManager.acquireKeys(new String(buffer, 0, start, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    fail(gen, ExoPlaybackException.createForRenderer(e, 0));
                    return;
                }
            }
            synchronized (this) {
                seekable = length != C.LENGTH_UNSET;
            }
            setState(gen, STATE_READY);
            for (int n; waitUntilPlaying(gen) && (n = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                // Read and drop: nothing is decoded.
                if (bytesPerSecond > 0) Thread.sleep(1000L * n / bytesPerSecond);
            }
            setState(gen, STATE_ENDED);
        } catch (InterruptedException e) {
            // Stopped while pacing: nothing more to report.
        } catch (IOException e) {
            fail(gen, ExoPlaybackException.createForSource(e));
        } catch (RuntimeException e) {
            fail(gen, ExoPlaybackException.createForUnexpected(e));
        } finally {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized boolean waitUntilPlaying(int gen) {
        while (gen == generation && !playWhenReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return gen == generation;
    }

    private synchronized void setState(int gen, int newState) {
        if (gen != generation) {
            return;
        }
        positionMs = getCurrentPosition();
        state = newState;
        restartClock();
        postStateChange(gen, newState);
    }

    private synchronized void fail(final int gen, final ExoPlaybackException error) {
        if (gen != generation) {
            return;
        }
        positionMs = getCurrentPosition();
        state = STATE_IDLE;
        restartClock();
        post(gen, new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    // Called holding the lock, so events are posted in the order the state changed.
    private void postStateChange(int gen, final int newState) {
        final boolean ready = playWhenReady;
        post(gen, new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(ready, newState);
                }
            }
        });
    }

    private void post(final int gen, final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    event.run();
                }
            }
        });
    }

    private void restartClock() {
        clockStartMs = playWhenReady && state == STATE_READY ? now() : -1;
    }

    private static long now() {
        return System.nanoTime() / 1000000L;
    }

    public void seekTo(long positionMs) {
        synchronized (this) {
            this.positionMs = Math.max(0, positionMs);
            restartClock();
        }
    }

    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    public synchronized long getCurrentPosition() {
        return clockStartMs < 0 ? positionMs : positionMs + now() - clockStartMs;
    }

    public long getDuration() {
        return C.TIME_UNSET;
    }

    public synchronized int getPlaybackState() {
        return state;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public synchronized boolean isCurrentWindowSeekable() {
        return seekable;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public synchronized void release() {
        generation++;
        positionMs = getCurrentPosition();
        state = STATE_IDLE;
        clockStartMs = -1;
        notifyAll();
    }
}
