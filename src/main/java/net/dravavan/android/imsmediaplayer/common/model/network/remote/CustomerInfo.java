/*
 * Customer and placement details for a device, read and written by Gson under snake_case keys.
 * Every field has a plain getter and setter with no checks, so any value, including a negative id
 * or a null name, is accepted. Numeric ids default to 0 when their key is absent, which cannot be
 * told apart from a real id of 0.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerInfo implements Serializable {

    private static final long serialVersionUID = 4060015148634135780L;

    /**
     * Ids are kept as long, so values beyond the int range survive parsing.
     */
    @SerializedName("customer_id")
    private long mCustomerId;
    @SerializedName("customer_name")
    private String mCustomerName;
    @SerializedName("group_id")
    private long mGroupId;
    @SerializedName("group_member_id")
    private long mGroupMemberId;
    @SerializedName("location_id")
    private long mLocationId;
    @SerializedName("channel_id")
    private long mChannelId;
    /**
     * Null unless a JSON value or the setter supplies it.
     */
    @SerializedName("generated_device_name")
    private String mGeneratedDeviceName;

    public long getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public long getGroupMemberId() {
        return mGroupMemberId;
    }

    public void setGroupMemberId(long groupMemberId) {
        mGroupMemberId = groupMemberId;
    }

    public long getLocationId() {
        return mLocationId;
    }

    public void setLocationId(long locationId) {
        mLocationId = locationId;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        mChannelId = channelId;
    }

    public String getGeneratedDeviceName() {
        return mGeneratedDeviceName;
    }

    public void setGeneratedDeviceName(String generatedDeviceName) {
        mGeneratedDeviceName = generatedDeviceName;
    }
}
