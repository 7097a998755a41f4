/*
 * Callbacks by which OpenMXPlayer reports preparation, start, progress, stop and failure.
 */
package net.dravavan.android.imsmediaplayer.omniplay.openmxplayer;

/**
 * Playback events of OpenMXPlayer, delivered on the thread that called play().
 */
public interface PlayerEvents {

    /** The source is prepared; width and height are 0 for audio, duration is in ms. */
    void onStart(String path, int width, int height, long duration);

    /**
     * Sent both when prepared playback starts and when play() resumes a prepared source.
     */
    void onPlay();

    /** About once a second while playing; times in ms. */
    void onPlayUpdate(int percent, long currentTime, long duration);

    /** Playback reached the end or was stopped. */
    void onStop();

    void onError();
}
