/*
 * Carries whether to show the ID and for how long, as a long duration.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class ShowIdEvent {

	private boolean mShowId;
    private long mDuration;

	public ShowIdEvent(boolean showId, long duration) {
		mShowId = showId;
        mDuration = duration;

	}

	public boolean isShowId() {
		return mShowId;
	}

    public long getDuration() {return mDuration;}
}
