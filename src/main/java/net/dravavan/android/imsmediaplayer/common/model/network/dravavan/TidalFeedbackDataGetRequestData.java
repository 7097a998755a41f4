/*
 * Builds the request body for fetching track feedback, and Gson writes its seven private fields
 * under the camel-case keys in their annotations. Getters expose only the token, user and
 * reference type. The on-demand flag, track IDs, timestamp and user name are set once in the
 * constructor and reach the output through serialization.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TidalFeedbackDataGetRequestData implements Serializable {
    /**
     * Fixed Java serialization version. Changing it stops copies serialized earlier from reading
     * back.
     */
    private static final long serialVersionUID = 6230898454267482763L;

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("userId")
    private int    mUserId;

    @SerializedName("refType")
    private String mRefType;

    @SerializedName("isOnDemand")
    private boolean mIsOnDemand;

    /**
     * All requested track IDs travel in this one string. This class neither builds nor checks its
     * format.
     */
    @SerializedName("trackIDs")
    private String  mTrackIDs;

    @SerializedName("lastTimestamp")
    private DateTime mLastTimestamp;

    @SerializedName("tidalUserName")
    private String mTidalUserName;

    public TidalFeedbackDataGetRequestData(final double authToken, final int userId, final String refType, final boolean isOnDemand, final String trackIDs, final DateTime lastTimestamp) {
        this(authToken, userId, refType, isOnDemand, trackIDs, lastTimestamp, null);
    }

    public TidalFeedbackDataGetRequestData(final double authToken, final int userId, final String refType, final boolean isOnDemand, final String trackIDs, final DateTime lastTimestamp, final String tidalUserName) {
        this.mAuthToken = authToken;
        this.mUserId = userId;
        this.mRefType = refType;
        this.mIsOnDemand = isOnDemand;
        this.mTrackIDs = trackIDs;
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
