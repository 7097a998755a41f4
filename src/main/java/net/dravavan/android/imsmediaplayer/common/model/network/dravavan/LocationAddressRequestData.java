/*
 * Request body carrying an auth token plus customer, group, member and location ids, written as
 * authToken, customerId, groupId, memberId and locationId.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationAddressRequestData implements Serializable {

    @SerializedName("authToken") private double mAuthToken;
    @SerializedName("customerId") private long   mCustomerID;
    @SerializedName("groupId") private long      mGroupID;
    @SerializedName("memberId") private long     mMemberID;
    @SerializedName("locationId") private long   mLocationID;

    /**
     * All four ids share the type long, so swapping constructor arguments still compiles; keep the
     * order customer, group, member, location.
     */
    public LocationAddressRequestData(double authToken,long customerID,long groupID,long memberID,long locationID) {
        this.mAuthToken = authToken;
        this.mCustomerID = customerID;
        this.mGroupID = groupID;
        this.mMemberID = memberID;
        this.mLocationID = locationID;
    }
}
