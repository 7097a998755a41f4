/*
 * Event holding one final flag, set at construction and returned unchanged by isPlayNext.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class EnableMonitorEvent {

    private final boolean mIsPlayNext;

    public EnableMonitorEvent(boolean isPlayNext) {
        mIsPlayNext = isPlayNext;
    }

    public boolean isPlayNext() {
        return mIsPlayNext;
    }

}
