package net.dravavan.android.imsmediaplayer.common.appenum;

/**
 * Enumeration of possible playback locations (i.e. whether playback is occurring locally on the
 * device or remotely).
 */
public enum PlaybackLocation {
    /**
     * Only two locations exist, so a switch over this enum covers every case with LOCAL and
     * REMOTE.
     */
    LOCAL, REMOTE,
}
