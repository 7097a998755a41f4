/*
 * Adds groupId to the authToken and customerId inherited from GroupsRequestData. Gson also writes
 * inherited fields, so the JSON carries all three keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

public class GroupMembersRequestData extends GroupsRequestData {

    @SerializedName("groupId")
    private long mGroupId;

    public GroupMembersRequestData(double authToken, long customerId, long groupId) {
        super(authToken, customerId);
        this.mGroupId = groupId;
    }

    public long getGroupId() {
        return mGroupId;
    }
}
