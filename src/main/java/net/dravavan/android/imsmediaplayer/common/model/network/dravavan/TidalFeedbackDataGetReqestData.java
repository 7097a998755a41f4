/*
 * Holds the query for fetching track feedback: user, reference type, on-demand flag, a string of
 * track IDs, a timestamp and an optional user name. Gson writes it to JSON under the same keys as
 * TidalFeedbackDataGetRequestData. Only three values have getters; the rest are read when Gson
 * serializes the object.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TidalFeedbackDataGetReqestData implements Serializable {

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("userId")
    private int    mUserId;

    @SerializedName("refType")
    private String mRefType;

    @SerializedName("isOnDemand")
    private boolean mIsOnDemand;

    @SerializedName("trackIDs")
    private String  mTrackIDs;

    @SerializedName("lastTimestamp")
    private DateTime mLastTimestamp;

    @SerializedName("tidalUserName")
    private String mTidalUserName;

    private static final long serialVersionUID = 6913073767212557196L;

    /**
     * Passes null for the user name, so under Gson's default settings that key is omitted.
     */
    public TidalFeedbackDataGetReqestData(final double mAuthToken, final int mUserId, final String mRefType, final boolean mIsOnDemand, final String mTrackIds, final DateTime lastTimestamp) {
        this(mAuthToken, mUserId, mRefType, mIsOnDemand, mTrackIds, lastTimestamp, null);
    }

    public TidalFeedbackDataGetReqestData(final double mAuthToken, final int mUserId, final String mRefType, final boolean mIsOnDemand, final String mTrackIds, final DateTime lastTimestamp,
            final String tidalUserName) {
        // The parameters carry the same names as the fields, so each assignment needs the this
        // qualifier. Without it the parameter would be assigned to itself and the field would keep
        // its default.
        this.mAuthToken = mAuthToken;
        this.mUserId = mUserId;
        this.mRefType = mRefType;
        this.mIsOnDemand = mIsOnDemand;
        this.mTrackIDs = mTrackIds;
        this.mLastTimestamp = lastTimestamp;
        this.mTidalUserName = tidalUserName;
    }

    public double getAuthToken() {
        return mAuthToken;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getRefType() {
        return mRefType;
    }

}
