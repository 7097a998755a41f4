/*
 * Holds a subscriber's account record as Gson binds it from JSON. Each public field takes the
 * value of the key named in its @SerializedName, and each getter returns its field unchanged.
 * Nothing is validated or derived. A key missing from the payload leaves its field at the Java
 * default: null for strings, 0 for the numeric IDs and false for the flags.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class layout.
 * Adding, removing or retyping a field changes that value, and copies serialized earlier no longer
 * read back.
 */
public class SubscriberInfo implements Serializable {

    @SerializedName("SubscriberID")
    public int     mSubscriberID;

    @SerializedName("CRMID")
    public String  mCRMID;

    @SerializedName("ExternalGuidID")
    public String  mExternalGuidID;

    /**
     * ERPID is read as a long here, while SubscriptionPlan binds its ERPID key to a String, so the
     * two models do not share a type for that key.
     */
    @SerializedName("ERPID")
    public long    mERPID;

    @SerializedName("HubSpotID")
    public long    mHubSpotID;

    @SerializedName("Name")
    public String  mName;

    @SerializedName("FirstName")
    public String  mFirstName;

    @SerializedName("LastName")
    public String  mLastName;

    @SerializedName("Cell")
    public String  mCell;

    @SerializedName("Street")
    public String  mStreet;

    @SerializedName("City")
    public String  mCity;

    @SerializedName("Zip")
    public String  mZip;

    @SerializedName("Country")
    public String  mCountry;

    @SerializedName("CountryCode")
    public String  mCountryCode;

    @SerializedName("Email")
    public String  mEmail;

    /**
     * Public and mutable like every field here, so any code holding the object can overwrite the
     * token directly instead of going through a getter.
     */
    @SerializedName("AccessToken")
    public String  mAccessToken;

    @SerializedName("AccessedAt")
    public String  mAccessedAt;

    /**
     * Both flags stay false when the JSON omits them, which reads the same as an explicit false.
     */
    @SerializedName("IsActive")
    public boolean mIsActive;

    @SerializedName("IsDeleted")
    public boolean mIsDeleted;

    @SerializedName("UpdatedBy")
    public int     mUpdatedBy;

    @SerializedName("AuthenticationSource")
    public String  mAuthenticationSource;

    @SerializedName("SocialType")
    public int     mSocialType;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessedAt() {
        return mAccessedAt;
    }

    public String getAuthenticationSource() {
        return mAuthenticationSource;
    }

    public String getCRMID() {
        return mCRMID;
    }

    public String getCell() {
        return mCell;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public long getERPID() {
        return mERPID;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getExternalGuidID() {
        return mExternalGuidID;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public long getHubSpotID() {
        return mHubSpotID;
    }

    public boolean ismIsActive() {
        return mIsActive;
    }

    public boolean ismIsDeleted() {
        return mIsDeleted;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getName() {
        return mName;
    }

    public int getSocialType() {
        return mSocialType;
    }

    public String getStreet() {
        return mStreet;
    }

    public int getSubscriberID() {
        return mSubscriberID;
    }

    public int getUpdatedBy() {
        return mUpdatedBy;
    }

    public String getZip() {
        return mZip;
    }
}
