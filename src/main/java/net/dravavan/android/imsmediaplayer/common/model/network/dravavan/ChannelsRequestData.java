/*
 * Request body that extends GroupMembersRequestData, passing authToken, customerId and groupId to
 * its constructor and adding a memberId key.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChannelsRequestData extends GroupMembersRequestData implements Serializable {

    @SerializedName("memberId")
    private long mMemberId;

    public ChannelsRequestData(double authToken, long customerId, long groupId, long memberId) {
        super(authToken, customerId, groupId);
        this.mMemberId = memberId;
    }

    public long getMemberId() {
        return mMemberId;
    }
}
