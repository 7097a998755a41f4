/*
 * Location record mapped from JSON by the annotated keys, offered as a SpinnerItem and
 * Serializable. A nested TimeInfoDTO carries the location's time data, and a transient thumbnail
 * can be attached after loading. Several string getters turn null into "" so display code can use
 * them directly, but the others, and getName, return the raw value. The getter and the field it
 * reads are sometimes declared far apart, as with mTimeInfo, mTo and mZip.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class DbMachineLocation implements Serializable, SpinnerItem {

    private static final long serialVersionUID = 1310957048827471485L;

    /**
     * The String "Active" key and the boolean "IsActive" key below are separate fields, read
     * through getActive() and isActive() respectively.
     */
    @SerializedName("Active")
    private String mActive;
    @SerializedName("Address")
    private String mAddress;
    @SerializedName("City")
    private String mCity;
    @SerializedName("Country")
    private String mCountry;
    @SerializedName("CustProfileID")
    private long mCustProfileID;
    @SerializedName("CustomerID")
    private long mCustomerID;
    @SerializedName("CustomerName")
    private String mCustomerName;
    @SerializedName("CustomerProfileID")
    private long mCustomerProfileID;
    @SerializedName("CustomerProfileName")
    private String mCustomerProfileName;
    @SerializedName("From")
    private String mFrom;
    @SerializedName("GroupMemberId")
    private long mGroupMemberId;
    @SerializedName("IsActive")
    private boolean mIsActive;
    @SerializedName("IsLinked")
    private boolean mIsLinked;
    /**
     * Primitive doubles read 0.0 when the key is missing, which cannot be told apart from a real
     * coordinate of 0.0.
     */
    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("LocationDescription")
    private String mLocationDescription;
    @SerializedName("LocationID")
    private long mLocationID;
    @SerializedName("LocationName")
    private String mLocationName;
    @SerializedName("LocationTypeID")
    private long mLocationTypeID;
    @SerializedName("Longitude")
    private double mLongitude;

    /**
     * Being transient, the thumbnail is kept out of Java serialization and Gson's default mapping,
     * so it is null after loading until setThumbnail is called.
     */
    @SerializedName("Thumbnail")
    private transient Bitmap mThumbnail;

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.mThumbnail = thumbnail;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public TimeInfoDTO getTimeInfo() {
        return mTimeInfo;
    }

    @SerializedName("TimeInfo")
    private TimeInfoDTO mTimeInfo;

    /**
     * Time data nested under the TimeInfo key. The offsets are doubles read as given, and the
     * sunrise, sunset and time are Joda DateTime values that are null when absent. Only the time
     * zone id has a setter.
     */
    public static class TimeInfoDTO implements Serializable {

        private static final long serialVersionUID = 8672738244545189089L;

        @SerializedName("DSTOffset")
        private double mDSTOffset;
        @SerializedName("RawOffset")
        private double mRawOffset;
        @SerializedName("Sunrise")
        private DateTime mSunrise;
        @SerializedName("Sunset")
        private DateTime mSunset;
        @SerializedName("Time")
        private DateTime mTime;
        @SerializedName("TimeZoneID")
        private String mTimeZoneID;

        public DateTime getTime() {
            return mTime;
        }

        public double getDSTOffset() {
            return mDSTOffset;
        }

        public DateTime getSunrise() {
            return mSunrise;
        }

        public String getTimeZoneID() {
            return mTimeZoneID;
        }

        public void setTimeZoneID(String timeZoneID) {
            this.mTimeZoneID = timeZoneID;
        }

        public DateTime getSunset() {
            return mSunset;
        }

        public double getRawOffset() {
            return mRawOffset;
        }

    }

    /**
     * null and "" both return ""; for example, a record without an Active key yields "" here.
     */
    public String getActive() {
        return TextUtils.isEmpty(mActive) ? "" : mActive;
    }

    public String getAddress() {
        return TextUtils.isEmpty(mAddress) ? "" : mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public long getCustProfileID() {
        return mCustProfileID;
    }

    public long getCustomerID() {
        return mCustomerID;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public long getCustomerProfileID() {
        return mCustomerProfileID;
    }

    public String getCustomerProfileName() {
        return mCustomerProfileName;
    }

    public String getFrom() {
        return TextUtils.isEmpty(mFrom) ? "" : mFrom;
    }

    public long getGroupMemberId() {
        return mGroupMemberId;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    public String getLocationDescription() {
        return mLocationDescription;
    }

    public long getLocationID() {
        return mLocationID;
    }

    /**
     * Only null is checked here, but an empty name returns "" anyway, so the result matches the
     * TextUtils guards on the other getters.
     */
    public String getLocationName() {
        return mLocationName == null ? "" : mLocationName;
    }

    public long getLocationTypeID() {
        return mLocationTypeID;
    }

    public String getTo() {
        return TextUtils.isEmpty(mTo) ? "" : mTo;
    }

    public String getZip() {
        return TextUtils.isEmpty(mZip) ? "" : mZip;
    }

    @SerializedName("To")
    private String mTo;
    @SerializedName("Zip")
    private String mZip;


    @Override
    public long getId() {
        return mLocationID;
    }

    /**
     * Unlike getLocationName(), this returns the raw field, so a spinner entry gets null rather
     * than "" when LocationName is missing.
     */
    @Override
    public String getName() {
        return mLocationName;
    }
}
