/*
 * Group record mapped from JSON by the annotated keys and offered as a SpinnerItem entry. Nothing
 * in this class assigns its fields, so their values come only from deserialization or reflection.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 群组
 */
public class DbGroup implements Serializable, SpinnerItem {


    private static final long serialVersionUID = -1574624919289267041L;

    @SerializedName("Active")
    private boolean mIsActive;
    @SerializedName("CustomerId")
    private long mCustomerId;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("GroupId")
    private long mGroupId;
    @SerializedName("IsSystem")
    private boolean mIsSystem;
    @SerializedName("LastUpdatedBy")
    private long mLastUpdatedBy;
    @SerializedName("MembersCount")
    private long mMembersCount;
    @SerializedName("Name")
    private String mName;

    public boolean isActive() {
        return mIsActive;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public long getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public long getMembersCount() {
        return mMembersCount;
    }


    /**
     * The spinner id is the GroupId, so it always equals getGroupId(); a missing key gives 0.
     */
    @Override
    public long getId() {
        return mGroupId;
    }

    /**
     * Returns the raw Name, which is null when the JSON lacks it.
     */
    @Override
    public String getName() {
        return mName;
    }
}
