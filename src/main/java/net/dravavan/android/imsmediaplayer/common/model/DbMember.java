/*
 * Group member record mapped from JSON by the annotated keys and offered as a SpinnerItem. Each
 * field has only a getter and nothing in this class assigns them, so values come from
 * deserialization or reflection. Boolean flags read false and counts read 0 when their keys are
 * absent.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DbMember implements Serializable, SpinnerItem {

    private static final long serialVersionUID = -8286749062184407645L;

    @SerializedName("Active")
    private boolean mIsActive;
    /**
     * Counts are taken as given from ChannelsCount and LocationsCount; nothing here recomputes
     * them from other data.
     */
    @SerializedName("ChannelsCount")
    private long mChannelsCount;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("FullName")
    private String mFullName;
    /**
     * mGroupId links the member to a DbGroup, while mGroupMemberId identifies the member itself.
     */
    @SerializedName("GroupId")
    private long mGroupId;
    @SerializedName("GroupMemberId")
    private long mGroupMemberId;
    @SerializedName("IsMainOffice")
    private boolean mIsMainOffice;
    @SerializedName("IsNormal")
    private boolean mIsNormal;
    @SerializedName("IsRemoved")
    private boolean mIsRemoved;
    @SerializedName("IsSystem")
    private boolean mIsSystem;
    @SerializedName("IsTemplate")
    private boolean mIsTemplate;
    @SerializedName("LastUpdatedBy")
    private long mLastUpdatedBy;
    @SerializedName("LocationsCount")
    private long mLocationsCount;
    @SerializedName("Logo")
    private String mLogo;
    /**
     * The LogoBase64 string is returned as stored; no decoding happens in this class.
     */
    @SerializedName("LogoBase64")
    private String mLogoBase64;
    @SerializedName("LogoId")
    private long mLogoId;
    @SerializedName("Name")
    private String mName;

    public boolean isActive() {
        return mIsActive;
    }

    public long getChannelsCount() {
        return mChannelsCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFullName() {
        return mFullName;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public long getGroupMemberId() {
        return mGroupMemberId;
    }

    public boolean isMainOffice() {
        return mIsMainOffice;
    }

    public boolean isNormal() {
        return mIsNormal;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public boolean isTemplate() {
        return mIsTemplate;
    }

    public long getLastUpdatedBy() {
        return mLastUpdatedBy;
    }

    public long getLocationsCount() {
        return mLocationsCount;
    }

    public String getLogo() {
        return mLogo;
    }

    public String getLogoBase64() {
        return mLogoBase64;
    }

    public long getLogoId() {
        return mLogoId;
    }

    /**
     * The spinner id is GroupMemberId, not GroupId, so two members of the same group still get
     * different ids.
     */
    @Override
    public long getId() {
        return mGroupMemberId;
    }

    @Override
    public String getName() {
        return mName;
    }
}
