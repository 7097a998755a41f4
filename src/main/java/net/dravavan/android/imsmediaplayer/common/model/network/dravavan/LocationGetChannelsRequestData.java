/*
 * Request body with an auth token plus location, member, group and customer ids held as int,
 * unlike the long ids in LocationChannelsRequestData.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationGetChannelsRequestData implements Serializable {

    @SerializedName("authToken")
    private double mAuthToken;
    @SerializedName("locationId")
    private int mLocationId;
    @SerializedName("memberId")
    private int mMemberId;
    @SerializedName("groupId")
    private int mGroupId;
    @SerializedName("customerId")
    private int mCustomerId;

    /**
     * The argument order is token, location, member, group, customer; all the ids are int, so a
     * swap compiles without error.
     */
    public LocationGetChannelsRequestData(double mAuthToken, int mLocationId, int mMemberId, int mGroupId, int mCustomerId) {
        this.mAuthToken = mAuthToken;
        this.mLocationId = mLocationId;
        this.mMemberId = mMemberId;
        this.mGroupId = mGroupId;
        this.mCustomerId = mCustomerId;
    }

}
