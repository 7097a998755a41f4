// Stand-in for libVLC VLCObject: the release bookkeeping shared by LibVLC, Media and MediaPlayer.
package org.videolan.libvlc;

public abstract class VLCObject {
    private volatile boolean mReleased;

    public boolean isReleased() {
        return mReleased;
    }

    /**
     * Releases at the first call with no reference count, unlike libVLC's retain and release.
     */
    public final void release() {
        synchronized (this) {
            if (mReleased) {
                return;
            }
            mReleased = true;
        }
        onReleased();
    }

    /** Called once, by the first release(). */
    protected void onReleased() {
    }
}
