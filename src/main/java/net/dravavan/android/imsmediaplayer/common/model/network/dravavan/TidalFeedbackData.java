/*
 * Carries one track's feedback record: the current rating, dance rating and defect number
 * alongside their previous values. It is sent to and read from a JSON service through Gson.
 * Callers build it with one of two constructors, the shorter of which passes null for the user
 * name. Values are read back only through getters; with no setters, an instance is not changed
 * through this class after construction. Gson fills instances from a response straight into the
 * private fields by their @SerializedName keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TidalFeedbackData implements Serializable {
    @SerializedName("UserId")
    private int mUserId;

    @SerializedName("TrackId")
    private int mTrackId;

    @SerializedName("Rating")
    private int mRating;

    @SerializedName("DanceRating")
    private int mDanceRating;

    @SerializedName("DefectNumber")
    private int mDefectNumber;

    /**
     * Joda-Time DateTime. The annotation names only the key, so the JSON form of this value
     * depends on how the Gson instance in use handles that type.
     */
    @SerializedName("LastUpdatedAt")
    private DateTime mLastUpdatedAt;

    @SerializedName("PreviousRating")
    private int mPreviousRating;

    @SerializedName("PreviousDance")
    private int mPreviousDance;

    @SerializedName("PreviousDefect")
    private int mPreviousDefect;

    @SerializedName("ChannelId")
    private int mChannelId;

    @SerializedName("Source")
    private String mSource;

    @SerializedName("RefID")
    private String mRefID;

    @SerializedName("RefType")
    private String mRefType;

    @SerializedName("TidalUserName")
    private String mTidalUserName;

    /**
     * Many adjacent parameters are ints. Swapping two arguments, for example rating and
     * danceRating, still compiles and silently stores the values in the wrong fields.
     */
    public TidalFeedbackData(final int userId, final int trackId, final int rating, final int danceRating, final int defectNumber, final DateTime lastUpdatedAt, final int previousRating, final int previousDance, final int previousDefect, final int channelId,
            final String source, final String refID, final String refType) {
        // Delegates with a null user name. Under Gson's default settings a null field is left out
        // of the output, so the TidalUserName key is simply absent.
        this(userId, trackId, rating, danceRating, defectNumber, lastUpdatedAt, previousRating, previousDance, previousDefect, channelId, source, refID, refType, null);
    }

    public TidalFeedbackData(final int userId, final int trackId, final int rating, final int danceRating, final int defectNumber, final DateTime lastUpdatedAt, final int previousRating, final int previousDance, final int previousDefect, final int channelId,
            final String source, final String refID, final String refType, final String tidalUserName) {
        // Fields are assigned in a different order from the parameters, but each is set exactly
        // once, so the order has no effect.
        this.mUserId = userId;
        this.mRating = rating;
        this.mDanceRating = danceRating;
        this.mDefectNumber = defectNumber;
        this.mLastUpdatedAt = lastUpdatedAt;
        this.mPreviousRating = previousRating;
        this.mPreviousDance = previousDance;
        this.mPreviousDefect = previousDefect;
        this.mRefID = refID;
        this.mRefType = refType;
        this.mSource = source;
        this.mChannelId = channelId;
        this.mTrackId = trackId;
        this.mTidalUserName = tidalUserName;
    }

    public int getUserId() {
        return mUserId;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public int getRating() {
        return mRating;
    }

    public int getDanceRating() {
        return mDanceRating;
    }

    public int getDefectNumber() {
        return mDefectNumber;
    }

    public DateTime getLastUpdatedAt() {
        return mLastUpdatedAt;
    }

    public int getPreviousRating() {
        return mPreviousRating;
    }

    public int getPreviousDance() {
        return mPreviousDance;
    }

    public int getPreviousDefect() {
        return mPreviousDefect;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public String getSource() {
        return mSource;
    }

    public String getRefID() {
        return mRefID;
    }

    public String getRefType() {
        return mRefType;
    }

    public String getTidalUserName() {
        return mTidalUserName;
    }

}
