/*
 * Adds memberId to the inherited authToken, customerId and groupId, so Gson writes all four keys
 * for a request by group member.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

public class LocationsRequestData extends GroupMembersRequestData {
    
    @SerializedName("memberId")
    private long mMemberId;

    public LocationsRequestData(double authToken, long customerId, long groupId, long memberId) {
        super(authToken, customerId, groupId);
        this.mMemberId = memberId;
    }

    public long getMemberId() {
        return mMemberId;
    }
}
