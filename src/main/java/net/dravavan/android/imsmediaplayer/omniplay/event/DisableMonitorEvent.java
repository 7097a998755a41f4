/*
 * Event carrying a single long duration, fixed at construction and read back through getDuration.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class DisableMonitorEvent {

    private final long mDuration;

    public DisableMonitorEvent(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

}
