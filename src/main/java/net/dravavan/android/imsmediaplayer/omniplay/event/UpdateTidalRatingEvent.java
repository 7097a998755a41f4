/*
 * Carries one integer stream rating, stored unchecked and read back through getRating.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class UpdateTidalRatingEvent {
    private int mRating;

    public UpdateTidalRatingEvent(int streamRating) {
        this.mRating = streamRating;
    }

    public int getRating() {
        return mRating;
    }

}
