package net.dravavan.android.imsmediaplayer.common.appenum;

/**
 * Enumeration of possible playback states.
 */
public enum PlaybackState {
    /**
     * Declaration order fixes each value's ordinal(), so reordering changes any ordinal-based
     * comparison.
     */
    PLAYING, PAUSED, BUFFERING, IDLE;
}
