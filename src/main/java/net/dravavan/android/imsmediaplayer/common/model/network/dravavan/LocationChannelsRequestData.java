/*
 * Immutable request body with an auth token plus location, customer, group and member ids, written
 * under the annotated keys; Gson reflection still reads the final fields.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationChannelsRequestData implements Serializable {

    @SerializedName("customerId") private final long mCustomerId;
    @SerializedName("groupId") private final long    mGroupId;
    @SerializedName("memberId") private final long   mMemberId;
    @SerializedName("authToken") protected final double mAuthToken;
    @SerializedName("locationId") private final long mLocationId;

    /**
     * The order here is token, location, customer, group, member, unlike
     * LocationGetChannelsRequestData. All the ids are long, so a call with the arguments in the
     * wrong order still compiles.
     */
    public LocationChannelsRequestData(double authToken, long locationId, long customerId, long groupId, long memberId) {
        this.mCustomerId = customerId;
        this.mGroupId = groupId;
        this.mMemberId = memberId;
        this.mAuthToken = authToken;
        this.mLocationId = locationId;
    }


}
