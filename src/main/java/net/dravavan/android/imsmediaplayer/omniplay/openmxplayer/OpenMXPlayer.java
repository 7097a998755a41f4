/*
 * Wraps one MediaPlayer at a time around a stored path. play() creates the player and prepares it
 * asynchronously; onPrepared then starts playback, and a self-rescheduling tick reports progress
 * each second. Completion, stop, errors and a new source all end in release(), which discards the
 * player and resets the prepared and preparing flags. The path and volume outlive each player, so
 * play() after a stop or completion opens the same source again at the same volume.
 */
package net.dravavan.android.imsmediaplayer.omniplay.openmxplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Small audio player over the platform MediaPlayer: setDataSource, then play() prepares
 * asynchronously and starts. Events go to the PlayerEvents listener, which may be replaced or
 * cleared at any time.
 */
public class OpenMXPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final long UPDATE_INTERVAL_MS = 1000;

    private PlayerEvents events;
    private MediaPlayer mediaPlayer;
    private String path;
    private boolean prepared;
    private boolean preparing;
    private float leftVolume = 1f, rightVolume = 1f;
    private Handler handler;

    /**
     * Example: 45,000 ms of 180,000 ms reports 25 percent, and a duration of 0 or less reports 0.
     * The tick reschedules itself while a player exists, paused or not, but reports only while
     * playing.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                long current = mediaPlayer.getCurrentPosition();
                long total = mediaPlayer.getDuration();
                if (events != null) {
                    events.onPlayUpdate(total > 0 ? (int) (current * 100 / total) : 0, current, total);
                }
            }
            if (mediaPlayer != null) handler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public OpenMXPlayer(PlayerEvents events) {
        this.events = events;
    }

    public void setEventsListener(PlayerEvents events) {
        this.events = events;
    }

    /**
     * A file path or URL; takes effect at the next play() and drops any current source.
     */
    public void setDataSource(Context context, String path) {
        release();
        this.path = path;
    }

    public void play() {
        // A prepared, paused player just resumes; onStart is not sent again.
        if (prepared) {
            mediaPlayer.start();
            if (events != null) events.onPlay();
            return;
        }
        // A second play() during preparation, or one without a source, does nothing.
        if (preparing || path == null) return;
        try {
            Looper looper = Looper.myLooper();
            // Bound to the calling thread's looper when it has one, else to the main looper.
            // MediaPlayer likewise posts its callbacks to the looper of the thread that creates
            // it.
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setVolume(leftVolume, rightVolume);
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e("OpenMXPlayer: cannot open " + path, e);
            fail();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void stop() {
        // onStop fires only if a player existed, so stopping twice or before play() stays silent.
        boolean wasActive = mediaPlayer != null;
        release();
        if (wasActive && events != null) events.onStop();
    }

    public void seek(int positionMs) {
        if (prepared) mediaPlayer.seekTo(positionMs);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        if (events != null) events.onStart(path, mp.getVideoWidth(), mp.getVideoHeight(), mp.getDuration());
        mp.start();
        if (events != null) events.onPlay();
        // Removing first keeps a single tick running.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.w("OpenMXPlayer: error " + what + "/" + extra + " playing " + path);
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void fail() {
        release();
        if (events != null) events.onError();
    }

    private void release() {
        if (handler != null) handler.removeCallbacks(updateRunnable);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                L.v("OpenMXPlayer: release: " + e.getMessage());
            }
        }
        mediaPlayer = null;
        prepared = false;
        preparing = false;
    }
}
